package CTOS;

import android.util.Log;

/**
 * Version of the secure MSR and manual entry (CtEMVMSR, CtEMVManualEntry) module, logged once when its classes load.
 */
public class CTOS_CtEMV_VERSION {
	static final String VERSION = "1.0";

	public static void showVersion() {
		Log.d("CTOS_CtEMV_VERSION", "CtEMV " + VERSION);
	}
}
