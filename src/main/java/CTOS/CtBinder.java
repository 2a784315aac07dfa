package CTOS;

import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Looks up one terminal service by name through the hidden android.os.ServiceManager, as CtMSR and
 * CtCertificate do inline, and keeps the binder of the last lookup that found it.
 */
public class CtBinder {
    private static final String TAG = "CtBinder";
    private IBinder binder = null;

    /**
     * Returns 0 when the service is found and -1 otherwise. mode 0 makes one lookup; mode 1, used
     * by the retry loop of CtSystem.initCheck, also waits 500 ms after a miss before returning.
     * A miss leaves the binder of an earlier lookup in place.
     */
    public int getAPIService(String serviceName, int mode) {
        IBinder found = null;
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = ServiceManager.getMethod("getService", String.class);
            found = (IBinder) getServiceMethod.invoke(null, serviceName);
        } catch (Exception exception) {
            Log.d(TAG, exception.toString());
        }
        if(found != null) {
            binder = found;
            return 0;
        }
        Log.d(TAG, serviceName + " is null.");
        if(mode == 1)
            SystemClock.sleep(500);
        return -1;
    }

    public IBinder getBinder() {
        return binder;
    }
}
