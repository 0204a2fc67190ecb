package com.aldelin.messagecenter.api;

/**
 * Operations on a chat channel (CallChatChannelData.operate); 0, the unset value, names none.
 */
public class ChatMessageConstant {

    public static final int OPERATE_ADD = 1;
    public static final int OPERATE_DELETE = 2;
}
