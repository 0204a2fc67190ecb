// Stand-in for JPush's Android SDK (cn.jpush.android.api.NotificationMessage): the app only logs it.
package cn.jpush.android.api;

public class NotificationMessage {
}
