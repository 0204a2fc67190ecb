// Stand-in for JPush's Android SDK (cn.jpush.android.api.CustomMessage): a pushed custom message.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String contentType;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", contentType=" + contentType
                + ", message=" + message + "}";
    }
}
