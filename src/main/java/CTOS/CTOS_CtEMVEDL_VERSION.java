package CTOS;

import android.util.Log;

/**
 * Version of the white list and P2PE (CtEMVEDL) module, logged once when its classes load.
 */
public class CTOS_CtEMVEDL_VERSION {
	static final String VERSION = "1.0";

	public static void showVersion() {
		Log.d("CTOS_CtEMVEDL_VERSION", "CtEMVEDL " + VERSION);
	}
}
