/*
 * Reads magnetic stripe tracks through a system binder service and keeps the per-track lengths and
 * error bytes from the latest calls for the getters to return. The constructor waits up to about
 * 20 seconds for the service to be registered. read and getLastErr forward to the service; on a
 * RemoteException they try one immediate rebind and return the disconnect code. The remote
 * interface is static, so all instances share it, and a rebind by one instance affects the others.
 */
package CTOS;

import android.binder.aidl.IMSRAPI;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

public class CtMSR{
	private static final String _VERSION = "0.0.2";
    private static final String TAG = "MSR Class";
    private static final String SERVICE_NAME = "android.binder.msr";
    private static IMSRAPI mService ;
    private static final int ERR_DISCONNECT = 0x0201;
    private static final int ERR_SUCCESS = 0x00;
    private int Tk1Len = 0;
    private int Tk2Len = 0;
    private int Tk3Len = 0;
    private byte Tk1Err = 0x00;
    private byte Tk2Err = 0x00;
    private byte Tk3Err = 0x00;

    public CtMSR() {
        Log.d(TAG, "version : " + _VERSION);
        init(20);
    }

    /**
     * The timeout is doubled because each retry sleeps 500 ms. init(20) allows 40 retries after
     * the first attempt, about 20 seconds in all, while init(0) makes a single attempt with no
     * wait. On timeout, mService keeps whatever value it had.
     */
    private void init(int timeout) {
        timeout *= 2;
        int count = 0;
        while(getAPIService() != 0){
            if(!(count < timeout)){
                Log.d(TAG, "init timeout");
                break;
            }
            count++;
            SystemClock.sleep(500);
        }
    }




    /*
    * return : Tk1 length
    */
    public int getTk1Len(){
        return Tk1Len;
    }
    
    /*
    * return : Tk2 length
    */
    public int getTk2Len(){
        return Tk2Len;
    }
    
    /*
    * return : Tk3 length
    */
    public int getTk3Len(){
        return Tk3Len;
    }
   
    /*
    * return : TRACK1 Error
    */
    public byte getTk1Err(){
        return Tk1Err;
    }
    
    /*
    * return : TRACK2 Error
    */
    public byte getTk2Err(){
        return Tk2Err;
    }
    
    /*
    * return : TRACK3 Error
    */
    public byte getTk3Err(){
        return Tk3Err;
    }

    /*
    * Input : TRACK1 , TRACK2 , TRACK3
    */
    public int read(final byte[] Track1 ,final byte[] Track2 ,final byte[] Track3) {
    	// Each entry starts at 256 and is copied into the track length fields after the call. The
    	// lengths are reset to 0 first, so a call that throws leaves them at 0.
    	int[] len = new int[3];
    	len[0] = 256;
    	len[1] = 256;
    	len[2] = 256;
    	Tk1Len = 0 ;
        Tk2Len = 0;
        Tk3Len = 0;
        try {
        	int ret = mService.read(Track1, Track2, Track3 , len);
            Tk1Len = len[0] ;
            Tk2Len = len[1];
            Tk3Len = len[2];
            return ret;  
        } catch (RemoteException exception) {
        	// Only RemoteException is caught here. Other exceptions, such as those from a call
        	// made while mService is null, reach the caller.
        	Log.d(TAG, exception.toString());
        	init(0);
        	return ERR_DISCONNECT;
        }
    }	

    public int getLastErr() {
        // The error bytes are cleared first, then filled from the three array entries after the
        // call, one per track.
        byte[] err = new byte[3];
        Tk1Err = 0x00;
        Tk2Err = 0x00;
        Tk3Err = 0x00;
    	try {
    		int ret = mService.getLastErr(err);
    		Tk1Err = err[0];
    		Tk2Err = err[1];
    		Tk3Err = err[2];
            return ret;
        } catch (RemoteException exception) {
        	Log.d(TAG, exception.toString());
        	init(0);
        	return ERR_DISCONNECT;
        }
    }
    
    private int getAPIService() {
        IBinder binder = null;
        Log.d(TAG,"getMSRAPIService");
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = 
            		ServiceManager.getMethod("getService", String.class);	
            Object ob_ServiceManager = new Object();
            
            binder = (IBinder) getServiceMethod.invoke(ob_ServiceManager, new String(SERVICE_NAME));
        } catch (Exception exception) {
        	Log.d(TAG, exception.toString());
        }
        
        if(binder != null) {
        	mService = IMSRAPI.Stub.asInterface(binder);
        	Log.d(TAG,"Find MSR binder");
        	return 0;
        }else{
        	Log.d(TAG,"Service is null.");
        	return -1;
        }
    }
   
}
