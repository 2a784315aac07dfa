/*
 * Stand-in for the terminal's EMV service "android.binder.emv" (see README, "Stand-ins"), shared by
 * CtEMVInternal, CtEMVMSR and CtEMVManualEntry. It answers from the request frames and its state,
 * with the return codes those classes map (0x61xx secure MSR, 0x62xx manual entry):
 * - library version (0x0101, cut to the buffer length asked for) and secure-module reset (0x0102);
 * - secure MSR: the host swipes a card into the reader (swipe). Reading (0x1302) takes the enabled
 *   tracks and encrypts each with the key of the encryption info (0x1301), unwrapped by the session
 *   key if one was set, with its cipher method, ICV, padding and checksum; the tracks and the PAN
 *   come back masked with the mask characters that were set (all PAN digits but the first six and
 *   the last four);
 * - online PIN (0x1309): the cardholder's keys (press: digits, 'R' clear, 'A' enter) make an
 *   ISO 9564 format 0 PIN block with the PAN read, encrypted like the tracks (onlinePinBlock);
 * - manual entry: each key-in takes the cardholder's touches (touch), finds the key rectangle of the
 *   request each falls in and raises the field's event, if registered, through the callback
 *   service with the count keyed in; Enter ends the field, Clear takes the last digit back, Cancel
 *   cancels, running out of touches times out. The entry is PAN=EXP=CSC, the additional entry ADR=ZIP.
 */
package terminal.services;

import android.binder.aidl.IEMVAPI;
import android.os.RemoteException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmvService extends IEMVAPI.Stub {
	public static final String VERSION = "EMV kernel 1.0 (stand-in)";
	private static final Pattern PAN = Pattern.compile("^[%;]?B?(\\d{12,19})[=^]");
	private static final byte[] NONE = new byte[0];

	/** How the secure module encrypts, as sent by EMVSecureDataInfo (0x1301, 0x1303). */
	static final class Info {
		int version, keyType, set, index, method, checksum, padding, macSet, macIndex;
		byte[] icv;
		boolean lrc, sentinels, ksnFixed;

		static Info parse(Bytes.In in) {
			Info i = new Info();
			i.version = in.u32();
			i.keyType = in.u8();
			i.set = in.u32();
			i.index = in.u32();
			i.method = in.u8();
			i.icv = in.take(in.u8());
			i.checksum = in.u8();
			i.padding = in.u8();
			i.lrc = in.u8() != 0;
			i.sentinels = in.u8() != 0;
			i.ksnFixed = in.u8() != 0;
			in.u8();
			if (i.version >= 3) {
				in.take(3);
				i.macSet = in.u32();
				i.macIndex = in.u32();
				in.u8();
				in.take(in.u8());
				in.take(3);
			}
			return i;
		}
	}

	private final SecureModule module;
	private final ManualEntryCallbackService callbacks;
	private final Deque<Character> keys = new ArrayDeque<>();
	private final Deque<int[]> touches = new ArrayDeque<>();
	private int resets;
	private byte[] debug = NONE, onlinePinBlock;
	/** PAN, expiry YYMM, cardholder name and the three tracks of the card last read or keyed in. */
	private String[] lastCard;

	// secure MSR
	private String[] reader, read = new String[3];
	private final boolean[] enabled = new boolean[3];
	private byte trackMask, panMask;
	private Info msrInfo;
	private byte[] msrSessionKey;
	private final byte[][] encrypted = new byte[3][], checksums = new byte[3][], ksns = new byte[3][];

	// manual entry, by key-in type: 0 PAN, 1 EXP, 2 CSC, 3 done, 4 ADR, 5 ZIP
	private final StringBuilder[] fields = new StringBuilder[6];
	private final boolean[] events = new boolean[6];
	private byte entryMask;
	private boolean maskFirst6, maskLast4, maskExp, done;
	private Info entryInfo;

	public EmvService(SecureModule module, ManualEntryCallbackService callbacks) {
		this.module = module;
		this.callbacks = callbacks;
		resetMsr();
		resetEntry();
	}

	/** The host's part: a card swiped into the reader, tracks as on the stripe (null for none). */
	public void swipe(String track1, String track2, String track3) {
		reader = new String[] { track1, track2, track3 };
	}

	/** The host's part: keys the cardholder presses on the PIN pad. */
	public void press(String pressed) {
		for (char c : pressed.toCharArray())
			keys.add(c);
	}

	/** The host's part: a point the cardholder touches on the screen. */
	public void touch(int x, int y) {
		touches.add(new int[] { x, y });
	}

	/** The encrypted PIN block of the last online PIN entry, as it goes online. */
	public byte[] onlinePinBlock() {
		return onlinePinBlock;
	}

	public int resets() {
		return resets;
	}

	/** The two debug bytes set last. */
	public byte[] debug() {
		return debug;
	}

	String[] lastCard() {
		return lastCard;
	}

	private void resetMsr() {
		Arrays.fill(enabled, true);
		trackMask = panMask = '*';
		msrInfo = null;
		msrSessionKey = null;
		flushMsr();
	}

	private void flushMsr() {
		read = new String[3];
		for (byte[][] a : new byte[][][] { encrypted, checksums, ksns })
			Arrays.fill(a, NONE);
	}

	private void resetEntry() {
		Arrays.fill(events, false);
		entryMask = '*';
		maskFirst6 = maskLast4 = maskExp = false;
		entryInfo = null;
		flushEntry();
	}

	private void flushEntry() {
		for (int i = 0; i < fields.length; i++)
			fields[i] = new StringBuilder();
		done = false;
	}

	@Override
	public int serviceDispatch(byte[] buf) throws RemoteException {
		Bytes.In in = Bytes.data(buf);
		switch (Bytes.command(buf)) {
		case 0x0101:
			byte[] v = VERSION.getBytes(StandardCharsets.US_ASCII);
			return Bytes.reply(buf, 0, new Bytes.Out().lv32(Arrays.copyOf(v, Math.min(v.length, in.u16()))).toByteArray());
		case 0x0102:
			resets++;
			resetMsr();
			resetEntry();
			return Bytes.reply(buf, 0, NONE);
		case 0x1301:
			try {
				msrInfo = Info.parse(in);
			} catch (RuntimeException e) {
				return Bytes.reply(buf, 0x610B, NONE);
			}
			return Bytes.reply(buf, msrInfo.version < 1 ? 0x6103 : 0, NONE);
		case 0x1302:
			return readTracks(buf);
		case 0x1309:
			return onlinePin(buf);
		case 0x1303:
			try {
				entryInfo = Info.parse(in);
			} catch (RuntimeException e) {
				return Bytes.reply(buf, 0x6205, NONE);
			}
			return Bytes.reply(buf, entryInfo.version < 1 ? 0x6203 : 0, NONE);
		case 0x1304:
			return Bytes.reply(buf, done ? 0 : 0x6204, done ? new Bytes.Out().lv16(bytes(additionalEntry())).toByteArray() : NONE);
		case 0x1305:
			return encryptedEntry(buf, in.take(in.u32()));
		}
		return Bytes.reply(buf, 0xFFFF, NONE);
	}

	@Override
	public int setDebug(byte[] buf) {
		debug = Bytes.payload(buf).take(2);
		return Bytes.answer(buf, 0, NONE);
	}

	// ---------------------------------------------------------------- secure MSR

	@Override
	public int msr_initialize(byte[] buf) {
		resetMsr();
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int msr_enableTracks(byte[] buf) {
		Bytes.In in = Bytes.payload(buf);
		for (int t = 0; t < 3; t++)
			enabled[t] = in.u8() != 0;
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int msr_setMaskChar(byte[] buf) {
		Bytes.In in = Bytes.payload(buf);
		if (in.u8() != 0)
			panMask = (byte) in.u8();
		else
			trackMask = (byte) in.u8();
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int msr_setTracksEncrpytedSK(byte[] buf) {
		Bytes.In in = Bytes.payload(buf);
		msrSessionKey = in.take(in.u32());
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int msr_flushTracksBuffer(byte[] buf) {
		flushMsr();
		return Bytes.answer(buf, 0, NONE);
	}

	/** The key that encrypts for info, after the session key, or null if the module lacks it. */
	private SecureModule.Key key(Info info, byte[] sessionKey) throws Exception {
		SecureModule.Key key = module.key(info.set, info.index, sessionKey);
		return key != null && key.type == info.keyType ? key : null;
	}

	private byte[] checksum(SecureModule.Key key, Info info, byte[] data) throws Exception {
		SecureModule.Key mac = info.version >= 3 ? module.key(info.macSet, info.macIndex) : key;
		return SecureModule.checksum(mac != null ? mac : key, info.checksum, data);
	}

	private int readTracks(byte[] buf) {
		if (msrInfo == null)
			return Bytes.reply(buf, 0x6109, NONE);
		if (reader == null)
			return Bytes.reply(buf, 0x6107, NONE);
		Bytes.Out lens = new Bytes.Out();
		int count = 0;
		try {
			SecureModule.Key key = key(msrInfo, msrSessionKey);
			if (key == null)
				return Bytes.reply(buf, 0x6105, NONE);
			flushMsr();
			for (int t = 0; t < 3; t++) {
				String track = enabled[t] && reader[t] != null && !reader[t].isEmpty() ? reader[t] : null;
				lens.u8(track != null ? 1 : 0).u32(track != null ? track.length() : 0);
				if (track == null)
					continue;
				count++;
				read[t] = track;
				byte[] plain = trackData(track);
				encrypted[t] = SecureModule.encrypt(key, msrInfo.method, msrInfo.icv, msrInfo.padding, plain);
				checksums[t] = checksum(key, msrInfo, plain);
				ksns[t] = module.ksn(key, msrInfo.ksnFixed);
			}
		} catch (Exception e) {
			return Bytes.reply(buf, 0x6101, NONE);
		}
		reader = null;
		if (count == 0)
			return Bytes.reply(buf, 0x6108, NONE);
		String pan = pan(read);
		String[] track1 = read[0] != null ? read[0].split("\\^") : new String[0];
		lastCard = new String[] { pan, expiry(read[1]), track1.length > 1 ? track1[1] : "", read[0], read[1], read[2] };
		return Bytes.reply(buf, 0, new Bytes.Out().u32(count).add(lens.toByteArray()).toByteArray());
	}

	/** A track as encrypted: without its start and end sentinels unless they are included, then its LRC if included. */
	private byte[] trackData(String track) {
		if (!msrInfo.sentinels)
			track = track.replaceAll("^[%;]|\\?$", "");
		byte[] b = bytes(track);
		if (!msrInfo.lrc)
			return b;
		byte lrc = 0;
		for (byte x : b)
			lrc ^= x;
		b = Arrays.copyOf(b, b.length + 1);
		b[b.length - 1] = lrc;
		return b;
	}

	@Override
	public int msr_getMaskedPAN(byte[] buf) {
		String pan = pan(read);
		if (pan == null)
			return Bytes.answer(buf, 0x6104, NONE);
		return Bytes.answer(buf, 0, new Bytes.Out().lv32(bytes(mask(pan, panMask, true, false, false))).toByteArray());
	}

	@Override
	public int msr_getMaskedTracks(byte[] buf) {
		String pan = pan(read);
		if (pan == null)
			return Bytes.answer(buf, 0x6107, NONE);
		Bytes.Out out = new Bytes.Out();
		for (String track : read)
			out.lv32(track == null ? NONE : bytes(track.replace(pan, mask(pan, trackMask, true, false, false))));
		return Bytes.answer(buf, 0, out.toByteArray());
	}

	@Override
	public int msr_getEncrptedTracks(byte[] buf) {
		if (pan(read) == null)
			return Bytes.answer(buf, 0x6107, NONE);
		Bytes.Out out = new Bytes.Out();
		for (int t = 0; t < 3; t++)
			out.lv32(encrypted[t]).lv32(checksums[t]);
		for (int t = 0; t < 3; t++)
			out.lv32(ksns[t]);
		return Bytes.answer(buf, 0, out.toByteArray());
	}

	private int onlinePin(byte[] buf) {
		String pan = pan(read);
		if (pan == null)
			return Bytes.reply(buf, 0x6107, NONE);
		if (msrInfo == null)
			return Bytes.reply(buf, 0x6109, NONE);
		StringBuilder pin = new StringBuilder();
		for (Character k = keys.poll(); k == null || k != 'A'; k = keys.poll()) {
			if (k == null)
				return Bytes.reply(buf, 0x610B, NONE);
			if (k >= '0' && k <= '9')
				pin.append(k);
			else if (k == 'R' && pin.length() > 0)
				pin.setLength(pin.length() - 1);
		}
		if (pin.length() < 4 || pin.length() > 12)
			return Bytes.reply(buf, 0x610B, NONE);
		try {
			SecureModule.Key key = key(msrInfo, msrSessionKey);
			if (key == null)
				return Bytes.reply(buf, 0x6105, NONE);
			String digits = pan.substring(0, pan.length() - 1);
			byte[] block = Bytes.hex(String.format("0%X%-14s", pin.length(), pin).replace(' ', 'F'));
			byte[] account = Bytes.hex("0000" + digits.substring(digits.length() - 12));
			for (int i = 0; i < 8; i++)
				block[i] ^= account[i];
			onlinePinBlock = SecureModule.encrypt(key, SecureModule.ECB, null, msrInfo.padding, block);
		} catch (Exception e) {
			return Bytes.reply(buf, 0x6101, NONE);
		}
		return Bytes.reply(buf, 0, NONE);
	}

	// ---------------------------------------------------------------- manual entry

	@Override
	public int manetry_initialize(byte[] buf) {
		resetEntry();
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int manetry_registerEvent(byte[] buf) {
		Bytes.In in = Bytes.payload(buf);
		int[] types = { 0, 1, 2, 4, 5 };
		for (int n = in.u8(); n > 0; n--) {
			int tag = in.u16() - 0xF122;
			boolean on = in.u8() != 0;
			if (tag >= 0 && tag < types.length)
				events[types[tag]] = on;
		}
		return Bytes.answer(buf, 0, NONE);
	}

	@Override
	public int manetry_keyin(byte[] buf) throws RemoteException {
		Bytes.In in = Bytes.payload(buf);
		int type = in.u8();
		entryMask = (byte) in.u8();
		byte[] selectors = in.take(in.u8());
		int[][] rects = new int[in.u32()][5];
		for (int[] r : rects)
			for (int i = 0; i < 5; i++)
				r[i] = in.u32();
		if (type == 3) {
			done = fields[0].length() > 0;
			if (done)
				lastCard = new String[] { fields[0].toString(), fields[1].length() == 4 ? fields[1].substring(2) + fields[1].substring(0, 2) : "", "", null, null, null };
			return Bytes.answer(buf, done ? 0 : 0x6205, NONE);
		}
		if (type > 5)
			return Bytes.answer(buf, 0x6205, NONE);
		if (type == 0) {
			maskFirst6 = selectors[0] != 0;
			maskLast4 = selectors[1] != 0;
		} else if (type == 1)
			maskExp = selectors[0] != 0;
		StringBuilder field = fields[type] = new StringBuilder();
		done = false;
		for (;;) {
			int[] t = touches.poll();
			if (t == null)
				return Bytes.answer(buf, 0x620C, NONE);
			int key = 0;
			for (int[] r : rects)
				if (t[0] >= r[0] && t[0] < r[2] && t[1] >= r[1] && t[1] < r[3])
					key = r[4];
			if (key >= '0' && key <= '9')
				field.append((char) key);
			else if (key == 'R' && field.length() > 0)
				field.setLength(field.length() - 1);
			else if (key == 'A')
				return Bytes.answer(buf, 0, NONE);
			else if (key == 'C') {
				field.setLength(0);
				return Bytes.answer(buf, 0x620A, NONE);
			} else
				continue;
			if (events[type])
				callbacks.raise(type, field.length());
		}
	}

	private String entry() {
		return fields[0] + "=" + fields[1] + "=" + fields[2];
	}

	private String additionalEntry() {
		return fields[4].length() + fields[5].length() == 0 ? "" : fields[4] + "=" + fields[5];
	}

	@Override
	public int manetry_getEntryLen(byte[] buf) {
		return done ? Bytes.answer(buf, 0, new Bytes.Out().u32(entry().length()).toByteArray()) : Bytes.answer(buf, 0x6204, NONE);
	}

	@Override
	public int manetry_getMaskedEntry(byte[] buf) {
		if (!done)
			return Bytes.answer(buf, 0x6204, NONE);
		String masked = mask(fields[0].toString(), entryMask, true, maskFirst6, maskLast4) + "="
				+ mask(fields[1].toString(), entryMask, maskExp, maskExp, maskExp) + "="
				+ mask(fields[2].toString(), entryMask, true, true, true);
		return Bytes.answer(buf, 0, new Bytes.Out().lv32(bytes(masked)).toByteArray());
	}

	@Override
	public int manetry_getMaskedPAN(byte[] buf) {
		if (!done)
			return Bytes.answer(buf, 0x6204, NONE);
		return Bytes.answer(buf, 0, new Bytes.Out().lv32(bytes(mask(fields[0].toString(), entryMask, true, maskFirst6, maskLast4))).toByteArray());
	}

	@Override
	public int manetry_flushBuffer(byte[] buf) {
		flushEntry();
		return Bytes.answer(buf, 0, NONE);
	}

	private int encryptedEntry(byte[] buf, byte[] sessionKey) {
		if (!done)
			return Bytes.reply(buf, 0x6204, NONE);
		if (entryInfo == null)
			return Bytes.reply(buf, 0x6203, NONE);
		try {
			SecureModule.Key key = key(entryInfo, sessionKey);
			if (key == null)
				return Bytes.reply(buf, 0x6206, NONE);
			Bytes.Out body = new Bytes.Out();
			String additional = additionalEntry();
			for (String plain : additional.isEmpty() ? new String[] { entry() } : new String[] { entry(), additional })
				body.lv16(SecureModule.encrypt(key, entryInfo.method, entryInfo.icv, entryInfo.padding, bytes(plain)))
						.lv16(checksum(key, entryInfo, bytes(plain))).lv16(module.ksn(key, entryInfo.ksnFixed));
			return Bytes.reply(buf, 0, new Bytes.Out().u32(body.size()).u8(additional.isEmpty() ? 1 : 2).add(body.toByteArray()).toByteArray());
		} catch (Exception e) {
			return Bytes.reply(buf, 0x6206, NONE);
		}
	}

	// ---------------------------------------------------------------- card data

	static String pan(String[] tracks) {
		for (int t : new int[] { 1, 0, 2 }) {
			Matcher m = tracks[t] == null ? null : PAN.matcher(tracks[t]);
			if (m != null && m.find())
				return m.group(1);
		}
		return null;
	}

	/** YYMM after the PAN of a track 2, or "". */
	private static String expiry(String track2) {
		int i = track2 == null ? -1 : track2.indexOf('=');
		return i < 0 || track2.length() < i + 5 ? "" : track2.substring(i + 1, i + 5);
	}

	/** s with its middle digits masked, and its first six and last four if asked. */
	static String mask(String s, byte c, boolean middle, boolean first6, boolean last4) {
		StringBuilder m = new StringBuilder(s);
		for (int i = 0; i < s.length(); i++)
			if (i < 6 ? first6 : i >= s.length() - 4 ? last4 : middle)
				m.setCharAt(i, (char) c);
		return m.toString();
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
