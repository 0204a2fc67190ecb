package com.aldelin.messagecenter.api;

/**
 * Status values of the video-call API.
 */
public class CallConstant {

    public static final Integer STATUS_OK = 200;
}
