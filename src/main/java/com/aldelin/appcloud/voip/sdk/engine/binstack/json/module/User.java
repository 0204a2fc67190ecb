/*
 * Plain holder for a user id and two numeric type fields.
 */
package com.aldelin.appcloud.voip.sdk.engine.binstack.json.module;

@SuppressWarnings("unused")
public class User {
    public String userId;
    public long type;
    public long talktype;// 0:voip，1：视频

}
