package CTOS;

import android.util.Log;

/**
 * Debug logging and byte conversion for CtEMVMSR.
 */
public class MSRTool {

	public static class Debugger {
		/** Logs the first len bytes of buf. */
		public static void addHex(String tag, String msg, byte[] buf, int len) {
			Log.d(tag, msg + EMVEDLTool.Converter.hex(buf, 0, len));
		}
	}

	public static class UnsignedConverter {
		public static int unsignedByteToInt(byte b) {
			return b & 0xFF;
		}
	}
}
