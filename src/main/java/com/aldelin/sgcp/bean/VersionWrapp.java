/*
 * Generic wrapper that decodes the server's update reply into a code, a message and a payload
 * whose type T is chosen by the caller.
 */
package com.aldelin.sgcp.bean;

/**
 * app服务端推送更新返回的解码
 */

public class VersionWrapp<T> {

    private String repCode;
    private String repMsg;
    private T repData;

    public String getRepCode() {
        return repCode;
    }

    public T getRepData() {
        return repData;
    }

    public String getRepMsg() {
        return repMsg;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    public void setRepData(T repData) {
        this.repData = repData;
    }

    public void setRepMsg(String repMsg) {
        this.repMsg = repMsg;
    }



    @Override
    public String toString() {
        // Output starts with the fixed text AppSpModel, repData is printed through its own
        // toString, and any null field shows as null.
        return "AppSpModel{" +
                "repCode='" + repCode + '\'' +
                ", repMsg='" + repMsg + '\'' +
                ", repData=" + repData +
                '}';
    }
}
