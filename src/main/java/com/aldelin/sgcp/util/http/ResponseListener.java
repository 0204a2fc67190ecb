/*
 * Callbacks for a string result on success or failure, with optional ids.
 */
package com.aldelin.sgcp.util.http;

public interface ResponseListener {
    void onReceive(String result, int... othersId);

    void onFail(String result, int... othersId);
}
