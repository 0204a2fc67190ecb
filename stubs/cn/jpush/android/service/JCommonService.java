// Stand-in for JPush's Android SDK (cn.jpush.android.service.JCommonService): the service the app
// subclasses to host the SDK; nothing binds to it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
