/* Stand-in for the JPush SDK (not served by any registry): the service apps subclass to host the
 * push connection; here there is no connection, so it does nothing. */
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
