/*
 * Stand-in for the terminal's contactless callback service, registered as "android.binder.emvclcallback"
 * (IEMVCLCallbackService). It keeps the event receiver the app hands in and the debug setting; the
 * contactless kernel stand-in (EMVCLService) raises its events through it.
 */
package terminal.services;

import android.binder.aidl.IEMVCLCallback;
import android.binder.aidl.IEMVCLCallbackService;

public class EMVCLCallbackService extends IEMVCLCallbackService.Stub {
	private volatile IEMVCLCallback callback;
	private byte transLog, port;

	@Override
	public int setCallback(IEMVCLCallback callback) {
		this.callback = callback;
		return 0;
	}

	@Override
	public synchronized int setDebug(byte transLog, byte port) {
		this.transLog = transLog;
		this.port = port;
		return 0;
	}

	/** The app's event receiver, null until setCallback. */
	public IEMVCLCallback callback() {
		return callback;
	}

	/** True when the app asked for the transaction log on the debug port 0xF4 (its debug message event). */
	public synchronized boolean debugOn() {
		return transLog == 1 && port == (byte) 0xF4;
	}
}
