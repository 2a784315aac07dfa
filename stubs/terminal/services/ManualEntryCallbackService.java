/*
 * Stand-in for the terminal's manual-entry callback service "android.binder.emvextmanualentrycallback"
 * (see README, "Stand-ins"): it keeps the app's callback, and the EMV stand-in raises the entry
 * events through it.
 */
package terminal.services;

import android.binder.aidl.IEMVManualEntryCallback;
import android.binder.aidl.IEMVManualEntryCallbackService;
import android.os.RemoteException;

public class ManualEntryCallbackService extends IEMVManualEntryCallbackService.Stub {
	private IEMVManualEntryCallback callback;

	@Override
	public int setCallback(IEMVManualEntryCallback callback) {
		this.callback = callback;
		return 0;
	}

	/** Raises the event of a key-in type (0 PAN, 1 EXP, 2 CSC, 4 ADR, 5 ZIP) with the count keyed in. */
	void raise(int type, int count) throws RemoteException {
		if (callback == null)
			return;
		byte[] event = { 0, 0, 0, 1, (byte) count };
		switch (type) {
		case 0: callback.eventShowPAN(event); break;
		case 1: callback.eventShowEXP(event); break;
		case 2: callback.eventShowCSC(event); break;
		case 4: callback.eventShowADR(event); break;
		case 5: callback.eventShowZIP(event); break;
		}
	}
}
