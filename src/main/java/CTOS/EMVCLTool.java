package CTOS;

import android.util.Log;

/**
 * Helpers of the contactless wrapper: the trace log, byte conversions, and the receiver of the
 * kernel's debug messages (registered for event 0x0F by CtEMVCL.setDebug).
 */
public class EMVCLTool implements CtEMVCL.IEventEMVCLDebugMsg {

	public EMVCLTool() {
	}

	/** Logs the kernel's debug text; len is the count of valid bytes in msg. */
	@Override
	public int eventEMVCLDebugMsg(byte[] msg, int len) {
		if (msg != null && len > 0)
			Debugger.addStr("EMVCL", new String(msg, 0, Math.min(len, msg.length)));
		return 0;
	}

	/**
	 * Trace log. It runs on binder threads and inside catch blocks with lengths taken from
	 * unchecked buffers, so it never throws.
	 */
	public static class Debugger {

		public static void addStr(String tag, String msg) {
			Log.d(tag, String.valueOf(msg));
		}

		/** Marks the entry of a call. */
		public static void c_addStr(String tag, String msg) {
			Log.d(tag, "call " + msg);
		}

		public static void addInt(String tag, String label, int value) {
			Log.d(tag, label + " : " + value + " (0x" + Integer.toHexString(value).toUpperCase() + ")");
		}

		/** Dumps the first len bytes of buf, or as many as it holds. */
		public static void addHex(String tag, String label, byte[] buf, int len) {
			if (buf == null || len < 0) {
				Log.d(tag, label + " : -");
				return;
			}
			Log.d(tag, label + " [" + len + "] : " + Converter.byteArray2HexString(buf, len));
		}
	}

	public static class UnsignedConverter {

		public static int unsignedByteToInt(byte b) {
			return b & 0xFF;
		}
	}

	public static class Converter {

		/** Upper-case hex of the first len bytes of b (at most b.length). */
		public static String byteArray2HexString(byte[] b, int len) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; b != null && i < len && i < b.length; i++)
				sb.append(String.format("%02X", b[i] & 0xFF));
			return sb.toString();
		}
	}
}
