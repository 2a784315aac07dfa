package CTOS;

import android.util.Log;

/**
 * Debug logging and byte conversion for CtEMVEDL. The other EMV tool classes print their hex dumps
 * through Converter here.
 */
public class EMVEDLTool {

	public static class Debugger {
		public static void c_addStr(String tag, String msg) {
			Log.d(tag, msg);
		}

		public static void addStr(String tag, String msg) {
			Log.d(tag, msg);
		}

		public static void addInt(String tag, String msg, int value) {
			Log.d(tag, msg + " : " + value + String.format(" (0x%X)", value));
		}

		/** Logs buf[offset .. offset+len), cut at the end of buf. */
		public static void addHex(String tag, String msg, byte[] buf, int offset, int len) {
			Log.d(tag, msg + " : " + Converter.hex(buf, offset, len));
		}
	}

	public static class UnsignedConverter {
		public static int unsignedByteToInt(byte b) {
			return b & 0xFF;
		}
	}

	public static class Converter {
		/** The first len bytes of buf in hex; a negative len (end of a stream) gives "". */
		public static String byteArray2HexString(byte[] buf, int len) {
			return hex(buf, 0, len);
		}

		/** 0 is false, any other value true. */
		public static boolean byte2Boolean(byte b) {
			return b != 0;
		}

		static String hex(byte[] buf, int offset, int len) {
			StringBuilder sb = new StringBuilder();
			if (buf != null)
				for (int i = Math.max(offset, 0); i < Math.min(offset + len, buf.length); i++)
					sb.append(String.format("%02X", buf[i]));
			return sb.toString();
		}
	}
}
