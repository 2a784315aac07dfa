package CTOS;

import android.util.Log;

/**
 * Debug logging for CtEMVManualEntry's return codes.
 */
public class EMVTool {

	public static class Debugger {
		public static void addInt(String tag, String msg, int value) {
			Log.d(tag, msg + " : " + value + String.format(" (0x%X)", value));
		}
	}
}
