/*
 * Models one chat message and flattens it to a Parcel, including a polymorphic content object.
 * writeToParcel first records the content's class name, and the Parcel constructor resolves that
 * name with Class.forName so the matching MessageContent subclass can be read, using
 * UnknownMessage when the name is null or not found. The remaining fields follow in one fixed
 * order, with the nested enums and MessageFlags carried as ints. Equality and hashing rest only on
 * messageId.
 */
package com.aldelin.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldelin.appcloud.voip.sdk.engine.binstack.util.FinLog;

import app.parcel.ParcelUtils;

public class Message implements Parcelable {
    private String extra;
    private String objectName;
    private long receivedTime;
    private long sentTime;
    private MessageSentStatus callState;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private MessageDirection direction;
    private MessageFlags mediaType;
    private String pushData;
    private ReadReceiptInfo readReceiptInfo;
    private String targetId;
    private int messageId;
    private String uid;

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with the content class
     * name that sets the type used for the content further down.
     */
    public Message(Parcel in) {
        String className = ParcelUtils.readString(in);
        Class<? extends MessageContent> messageContent;
        if (className != null) {
            try {
                messageContent = (Class<? extends MessageContent>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                messageContent = UnknownMessage.class;
            }
        } else {
            // A null name means the writer had no content, since writeToParcel writes null then;
            // UnknownMessage is used and the case is logged.
            messageContent = UnknownMessage.class;
            FinLog.e("Message", "ClassName is null! Illegal messageContent");
        }

        setTargetId(ParcelUtils.readString(in));
        setMessageId(ParcelUtils.readInteger(in));
        setObjectName(ParcelUtils.readString(in));
        setSentTime(ParcelUtils.readLong(in));
        setReceivedTime(ParcelUtils.readLong(in));
        setExtra(ParcelUtils.readString(in));
        // The content is read after the scalar fields, matching its position in writeToParcel,
        // with the class resolved above passed as its type.
        setContent(ParcelUtils.readParcelable(in, messageContent));
        setUid(ParcelUtils.readString(in));
        setPushData(ParcelUtils.readString(in));
        setConversationType(Conversation.ConversationType.fromValue(ParcelUtils.readInteger(in)));
        setDirection(MessageDirection.fromValue(ParcelUtils.readInteger(in)));
        // The flags int is wrapped as is, so after reading a message always has a non-null
        // MessageFlags, holding 0 if the writer had none.
        setMediaType(new MessageFlags(ParcelUtils.readInteger(in)));
        setCallState(MessageSentStatus.fromValue(ParcelUtils.readInteger(in)));
        setReadReceiptInfo(ParcelUtils.readParcelable(in, ReadReceiptInfo.class));
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public Message() {

    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getUid() {
        return uid;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal when their messageId values match; any non-Message argument falls
        // to Object.equals, which compares identity.
        if (o == null) {
            return false;
        }
        if (o instanceof Message) {
            return messageId == ((Message) o).getMessageId();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return messageId;
    }

    public String getExtra() {
        return extra;
    }

    public ReadReceiptInfo getReadReceiptInfo() {
        return readReceiptInfo;
    }

    public MessageFlags getMediaType() {
        return mediaType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageSentStatus getCallState() {
        return callState;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushData() {
        return pushData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name goes first so the reader can pick the content type before reaching the
        // content; null content writes a null name.
        ParcelUtils.writeString(dest, getContent() != null ? getContent().getClass().getName() : null);
        ParcelUtils.writeString(dest, getTargetId());
        ParcelUtils.writeInteger(dest, getMessageId());
        ParcelUtils.writeString(dest, getObjectName());
        ParcelUtils.writeLong(dest, getSentTime());
        ParcelUtils.writeLong(dest, getReceivedTime());
        ParcelUtils.writeString(dest, getExtra());
        ParcelUtils.writeParcelable(dest, getContent());
        ParcelUtils.writeString(dest, getUid());
        ParcelUtils.writeString(dest, getPushData());
        // conversationType has no null guard, so it must be set before writing; the no-arg
        // constructor leaves it null.
        ParcelUtils.writeInteger(dest, getConversationType().getValue());
        // Null direction, flags and status are written as 0; on reading, those zeros come back as
        // SEND, MessageFlags(0) and SENDING rather than null.
        ParcelUtils.writeInteger(dest, getDirection() == null ? 0 : getDirection().getValue());
        ParcelUtils.writeInteger(dest, getMediaType() == null ? 0 : getMediaType().getFlags());
        ParcelUtils.writeInteger(dest, getCallState() != null ? getCallState().getValue() : 0);
        ParcelUtils.writeParcelable(dest, getReadReceiptInfo());

    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMediaType(MessageFlags mediaType) {
        this.mediaType = mediaType;
    }

    public void setCallState(MessageSentStatus callState) {
        this.callState = callState;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) {
        this.readReceiptInfo = readReceiptInfo;
    }

    /**
     * Direction of a message as codes 1 and 2; the field initializer of 1 is always replaced by
     * the constructor argument.
     */
    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        private int value = 1;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Falls back to SEND for any unmatched code, such as 0 or 3, so it never returns null.
         */
        public static MessageDirection fromValue(int value) {
            for (MessageDirection callState : values()) {
                if (value == callState.getValue()) {
                    return callState;
                }

            }
            return MessageDirection.SEND;
        }
    }

    /**
     * Send progress codes step by ten from 10 to 70; the initial 1 on value is always overwritten
     * in the constructor.
     */
    public enum MessageSentStatus {
        /**
         * 正在发送中
         */
        SENDING(10),
        /**
         * 发送失败
         */
        FAILED(20),
        /**
         * 发送成功
         */
        SENT(30),
        /**
         * 对方已接收该消息
         */
        RECEIVED(40),
        /**
         * 对方已阅读该消息
         */
        READ(50),
        /**
         * 对方销毁此消息
         */
        DESTROYED(60),
        /**
         * 消息已被取消发送
         */
        CANCELED(70);

        private int value = 1;

        MessageSentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unmatched codes such as 0 or 15 map to SENDING, so reading never yields a null status.
         */
        public static MessageSentStatus fromValue(int value) {
            for (MessageSentStatus callState : values()) {
                if (value == callState.getValue()) {
                    return callState;
                }

            }
            return MessageSentStatus.SENDING;
        }
    }


    /**
     * Wraps a raw int that is parcelled unchanged; no meanings for its bits are defined here.
     */
    public static class MessageFlags {
        private int flags = 0;

        public MessageFlags(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return this.flags;
        }
    }
}
