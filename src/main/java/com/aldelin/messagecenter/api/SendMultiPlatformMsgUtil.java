/*
 * Declares a public class with no fields or methods.
 */
package com.aldelin.messagecenter.api;

public class SendMultiPlatformMsgUtil {

}
