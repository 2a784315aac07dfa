/*
 * Gives callers access to a certificate store held by a system binder service. Each public method
 * first makes sure the remote interface is bound, then forwards its call and turns any failure
 * into null or false. The binder is looked up by name through android.os.ServiceManager using
 * reflection, and the result is cached in a field. Until a lookup succeeds, every call repeats it.
 * Certificate bytes returned by the service are parsed locally into an X509Certificate.
 */
package CTOS;

import android.binder.aidl.ICtCertificateRemote;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class CtCertificate{
	private static final String _VERSION = "0.0.3";
	private static final String TAG = "CtCertificate API";
	/**
	 * Cached remote interface. It stays null until a lookup finds the service and is never cleared
	 * afterwards.
	 */
	private ICtCertificateRemote mICtCertificateRemoteService = null;
	

	public CtCertificate() {
		Log.d(TAG, "version : " + _VERSION);
	}
	
	/**
	 * Returns 0 when the interface is already cached or has just been bound, and -1 when the
	 * lookup yields no binder. Reflection errors are logged and treated the same as finding no
	 * binder.
	 */
	private int getCtCertificateRemoteService() {
		if(mICtCertificateRemoteService != null) return 0;

		IBinder binder = null;
		try {
			Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = 
					ServiceManager.getMethod("getService", String.class);	
			// getService is static, so Method.invoke ignores this receiver object.
			Object ob_ServiceManager = new Object();
			
			binder = (IBinder) getServiceMethod.invoke(
					ob_ServiceManager, new String("android.binder.ctcertificate"));
			
		} catch (Exception exception) {
			Log.d(TAG, exception.toString());
		}
		if(binder!=null){
			mICtCertificateRemoteService = ICtCertificateRemote.Stub.asInterface(binder);
			Log.d(TAG, "Create mICtCertificateRemoteService successfully");
			return 0;
		}else{
			Log.d(TAG, "Create mICtCertificateRemoteService unsuccessfully");
			return -1;
		}
	}

	/*
    * input: key name in certificationstore.
    * return: success: return correct data(X509Certificate).
    *          unsuccess: return null.
    */

    public X509Certificate getEncodedCaCertificate(String alias)
    {
    	if(getCtCertificateRemoteService() != 0) {
    		return null;
    	}
    	try{
    		byte[] encoded = mICtCertificateRemoteService.getEncodedCaCertificate(alias,true);
    		// A null reply makes the stream constructor throw, and bytes that are not a valid
    		// X.509 certificate make generateCertificate throw. Both cases end in the catch and
    		// return null.
    		InputStream in = new ByteArrayInputStream(encoded);
    		CertificateFactory certFactory= CertificateFactory.getInstance("X.509");
    		return (X509Certificate)certFactory.generateCertificate(in);
    	}catch(Exception e){
    		Log.e(TAG, "e:"+e);
    		return null;
        }
    }

   /*
    * input: key name in certificationstore.
    * return: success: return true.
    *          unsuccess: return false.
    */
	
    public boolean deleteCaCertificate(String alias)
    {
    	if(getCtCertificateRemoteService() != 0) {
    		return false;
    	}
    	try{
    		return mICtCertificateRemoteService.deleteCaCertificate(alias);
    	}catch(Exception e){
    		Log.e(TAG, "e:"+e);
    		return false;
        }
    }

    /*
     * return: success: return All User Cert key name
     *            type: List<String>
     *            else: return null.
     */
    
    public List<String> getUserCaAliases()
    {
    	if(getCtCertificateRemoteService() != 0) {
    		return null;
    	}
    	try{
    		return mICtCertificateRemoteService.getUserCaAliases();
    	}catch(Exception e){
    		Log.e(TAG, "e:"+e);
    		return null;
        }
    }
   
    /*
     * input : X509 Certification
     * return : success : true
     *          failed : false
     * 
     */
    
    public boolean installCaCert(byte[] cert)
    {
    	if(getCtCertificateRemoteService() != 0) {
    		return false;
    	}
    	try{
    		return mICtCertificateRemoteService.installCaCert(cert);
    	}catch(Exception e){
    		Log.e(TAG, "e:"+e);
    		return false;
        }
    }
}
