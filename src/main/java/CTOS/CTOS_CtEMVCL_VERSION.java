package CTOS;

import android.util.Log;

/** Version of the contactless wrapper, logged when CtEMVCL is loaded. */
public class CTOS_CtEMVCL_VERSION {
	private static final String _VERSION = "1.0";

	public static void showVersion() {
		Log.d("CtEMVCL", "version : " + _VERSION);
	}
}
