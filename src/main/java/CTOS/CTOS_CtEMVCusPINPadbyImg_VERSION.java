package CTOS;

import android.util.Log;

/**
 * Version of the image PIN pad (CtEMVCusPINPadbyImg) module, logged once when its classes load.
 */
public class CTOS_CtEMVCusPINPadbyImg_VERSION {
	static final String VERSION = "1.0";

	public static void showVersion() {
		Log.d("CTOS_CtEMVCusPINPadbyImg_VERSION", "CtEMVCusPINPadbyImg " + VERSION);
	}
}
