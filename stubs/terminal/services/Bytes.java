/*
 * Part of the stand-ins for the terminal's binder services (see README, "Stand-ins"): reading and
 * writing the byte buffers the CTOS classes exchange with them, all fields big-endian.
 */
package terminal.services;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

final class Bytes {

	/** Reads fields from a position on, up to an end; reading past the end throws. */
	static final class In {
		final byte[] b;
		int p;
		final int end;

		In(byte[] b, int p) {
			this(b, p, b.length);
		}

		In(byte[] b, int p, int end) {
			this.b = b;
			this.p = p;
			this.end = Math.min(end, b.length);
		}

		int u8() {
			if (p >= end)
				throw new IndexOutOfBoundsException("request too short");
			return b[p++] & 0xFF;
		}

		int u16() {
			return u8() << 8 | u8();
		}

		int u32() {
			return u16() << 16 | u16();
		}

		byte[] take(int n) {
			if (n < 0 || p + n > end)
				throw new IndexOutOfBoundsException("request too short");
			p += n;
			return Arrays.copyOfRange(b, p - n, p);
		}

		boolean more() {
			return p < end;
		}

		int left() {
			return end - p;
		}
	}

	/** Builds fields. */
	static final class Out extends ByteArrayOutputStream {
		Out u8(int v) {
			write(v);
			return this;
		}

		Out u16(int v) {
			return u8(v >> 8).u8(v);
		}

		Out u32(int v) {
			return u16(v >> 16).u16(v);
		}

		Out add(byte[] d) {
			write(d, 0, d.length);
			return this;
		}

		/** d behind its 2-byte length. */
		Out lv16(byte[] d) {
			return u16(d.length).add(d);
		}

		/** A BER-TLV object: tag of 1 to 3 bytes, length in short or long form. */
		Out tlv(int tag, byte[] v) {
			if (tag > 0xFFFF)
				u8(tag >> 16);
			if (tag > 0xFF)
				u8(tag >> 8);
			u8(tag);
			if (v.length > 0xFF)
				u8(0x82).u16(v.length);
			else if (v.length > 0x7F)
				u8(0x81).u8(v.length);
			else
				u8(v.length);
			return add(v);
		}

		/** d behind its 4-byte length. */
		Out lv32(byte[] d) {
			return u32(d.length).add(d);
		}
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	static int u32(byte[] b, int off) {
		return new In(b, off).u32();
	}

	static void put32(byte[] b, int off, int v) {
		System.arraycopy(new Out().u32(v).toByteArray(), 0, b, off, 4);
	}

	/** Command id of a dispatch request [len 4][cmd 4][data len 4][data]. */
	static int command(byte[] buf) {
		return u32(buf, 4);
	}

	/** Data of a dispatch request. */
	static In data(byte[] buf) {
		return new In(Arrays.copyOfRange(buf, 12, 12 + u32(buf, 8)), 0);
	}

	/**
	 * Writes a dispatch reply into buf: [T 4][R = T-4 4][00 00][rc length 1 = 2][rc 2][data].
	 * Returns 0, the transport's result.
	 */
	static int reply(byte[] buf, int rc, byte[] data) {
		byte[] r = new Out().u32(9 + data.length).u32(5 + data.length).u16(0).u8(2).u16(rc).add(data).toByteArray();
		System.arraycopy(r, 0, buf, 0, r.length);
		return 0;
	}

	/** Payload of a direct request [len 4][payload]. */
	static In payload(byte[] buf) {
		return new In(Arrays.copyOf(buf, 4 + u32(buf, 0)), 4);
	}

	/** Writes a direct reply [len 4][payload] into buf and returns rc. */
	static int answer(byte[] buf, int rc, byte[] payload) {
		put32(buf, 0, payload.length);
		System.arraycopy(payload, 0, buf, 4, payload.length);
		return rc;
	}
}
