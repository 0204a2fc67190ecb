// Stand-in for JPush's Android SDK (cn.jpush.android.api.JPushInterface) and, in deliver(), for the
// JPush cloud in front of it: this process is the one device; its registration id is made at the
// first init, and a message the push server delivers to it is broadcast to the app's
// JPushMessageReceiver, as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String KIND_REGISTRATION = "registration";
    public static final String KIND_MESSAGE = "message";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static Context appContext;
    private static String registrationId;
    private static boolean stopped;

    /**
     * Registers the device (once per process) and reports the registration id to the app's receiver.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
        appContext.sendBroadcast(intent(KIND_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    /**
     * The JPush cloud's side: hands a custom message to the device of that registration id.
     * False when no such device is up (not this process's id, not initialised, or push stopped).
     */
    public static synchronized boolean deliver(String toRegistrationId, String msgId, String title,
            String contentType, String message) {
        if (appContext == null || stopped || !toRegistrationId.equals(registrationId)) {
            return false;
        }
        appContext.sendBroadcast(intent(KIND_MESSAGE).putExtra(EXTRA_MSG_ID, msgId).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT_TYPE, contentType).putExtra(EXTRA_MESSAGE, message));
        return true;
    }

    private static Intent intent(String kind) {
        return new Intent(ACTION_RECEIVE_MESSAGE).setPackage(appContext.getPackageName()).putExtra(EXTRA_KIND, kind);
    }
}
