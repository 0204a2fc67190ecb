/*
 * Empty interface that declares no methods or constants.
 */
package com.aldelin.sgcp.util.http;

public interface Marker {

}
