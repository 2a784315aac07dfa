package CTOS;

import android.util.Log;

/**
 * Debug logging and byte conversion for CtEMVManualEntry.
 */
public class ManulEtyTool {

	public static class Debugger {
		/** Logs buf[offset .. offset+len), cut at the end of buf; a null buf logs nothing after msg. */
		public static void addHEX(String tag, String msg, byte[] buf, int offset, int len) {
			Log.d(tag, msg + EMVEDLTool.Converter.hex(buf, offset, len));
		}

		public static void addINT(String tag, String msg, int value) {
			Log.d(tag, msg + " : " + value);
		}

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
