package CTOS;

import android.util.Log;

/**
 * Debug logging and byte conversion for CtEMVInternal.
 */
public class EMVITool {

	public static class Debugger {
		public static void c_addStr(String tag, String msg) {
			Log.d(tag, msg);
		}
	}

	public static class UnsignedConverter {
		public static int unsignedByteToInt(byte b) {
			return b & 0xFF;
		}
	}
}
