/*
 * Stand-in for the terminal's EDL service "android.binder.emvedl" (see README, "Stand-ins"). It
 * answers from the request frames and its state; a request it cannot serve gets return code 1.
 * - White list: the file comes in packets (0x2802: stage 0 the first chunk, 1 each next one, 2 the
 *   SHA-1 of them all); once its hash matches it is parsed and stored in the database at the
 *   current path (0x2805 change, 0x2806 get, 0x2807 reset); 0x2803 deletes it; 0x2804 looks the
 *   PAN of the card last read by the EMV stand-in (swiped or keyed in) up by its BIN. The file
 *   holds one entry a line ('#' starts a comment line):
 *   binStart;binEnd;brand;type;cipher 0/1;panLenMin;panLenMax;mask1;mask2;mask3
 *   followed by any number of ;NAME:prompt 0/1:min:max:format:label with NAME one of EXPDATE, CVV,
 *   POSTCODE, ADDR.
 * - P2PE (0x2880, mode 1): the requested tags of that card as BER-TLV (5A PAN, 5F24 expiry, 5F20
 *   cardholder name, 57 track 2 equivalent; others are left out) followed by the requested tokens
 *   (n = 1..3: track n as read, under tag DF0n), encrypted with PKCS#7 padding under the module's
 *   key at the key set and index sent, unwrapped by the transport key and then the session key
 *   when they are sent, with the cipher method and ICV sent; the KSN is the module's.
 */
package terminal.services;

import android.binder.aidl.IEMVEDLAPI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmvEdlService extends IEMVEDLAPI.Stub {
	public static final String DEFAULT_PATH = "/data/emvedl/whitelist.db";
	static final int REJECTED = 1;
	private static final List<String> FIELDS = List.of("EXPDATE", "CVV", "POSTCODE", "ADDR");
	private static final byte[] NONE = new byte[0];

	private final SecureModule module;
	private final EmvService emv;
	private final Map<String, List<String[]>> databases = new HashMap<>();
	private String path = DEFAULT_PATH;
	/** The white-list file being received. */
	private Bytes.Out loading;

	public EmvEdlService(SecureModule module, EmvService emv) {
		this.module = module;
		this.emv = emv;
	}

	@Override
	public int serviceDispatch(byte[] buf) {
		try {
			Bytes.In in = Bytes.data(buf);
			switch (Bytes.command(buf)) {
			case 0x2801:
				return Bytes.reply(buf, 0, NONE);
			case 0x2802:
				return whiteListPacket(buf, in.u8(), in.take(in.u32()));
			case 0x2803:
				return Bytes.reply(buf, databases.remove(path) != null ? 0 : REJECTED, NONE);
			case 0x2804:
				return matchedBin(buf);
			case 0x2805:
				path = new String(in.take(in.u32()));
				return Bytes.reply(buf, 0, NONE);
			case 0x2806:
				byte[] p = path.getBytes();
				return Bytes.reply(buf, p.length > in.u32() ? REJECTED : 0, new Bytes.Out().lv32(p).toByteArray());
			case 0x2807:
				path = DEFAULT_PATH;
				return Bytes.reply(buf, 0, NONE);
			case 0x2880:
				return p2pe(buf, in);
			}
		} catch (Exception e) {
			// a malformed request or white-list entry
		}
		return Bytes.reply(buf, REJECTED, NONE);
	}

	private int whiteListPacket(byte[] buf, int stage, byte[] chunk) throws Exception {
		if (stage == 0)
			loading = new Bytes.Out();
		if (loading == null)
			return Bytes.reply(buf, REJECTED, NONE);
		if (stage != 2) {
			loading.add(chunk);
			return Bytes.reply(buf, 0, NONE);
		}
		byte[] file = loading.toByteArray();
		loading = null;
		if (!Arrays.equals(MessageDigest.getInstance("SHA-1").digest(file), chunk))
			return Bytes.reply(buf, REJECTED, NONE);
		List<String[]> entries = new ArrayList<>();
		for (String line : new String(file, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] entry = line.trim().split(";");
			record(entry, "");
			entries.add(entry);
		}
		databases.put(path, entries);
		return Bytes.reply(buf, 0, NONE);
	}

	/** The reply record of a white-list entry for pan; throws if the entry is malformed. */
	private static byte[] record(String[] e, String pan) {
		int min = Integer.parseInt(e[5]), max = Integer.parseInt(e[6]);
		if (e[0].length() != e[1].length())
			throw new IllegalArgumentException("BIN range " + e[0] + ".." + e[1]);
		Bytes.Out o = new Bytes.Out().u8(1).lv16(EmvService.bytes(e[0])).add(EmvService.bytes(e[1]))
				.lv16(EmvService.bytes(e[2])).lv16(EmvService.bytes(e[3]))
				.u8(1).u8(Integer.parseInt(e[4])).u8(1).u16(min).u16(max).u8(pan.length() < min || pan.length() > max ? 1 : 0)
				.u8(1).u8(Integer.parseInt(e[7])).u8(Integer.parseInt(e[8])).u8(Integer.parseInt(e[9])).u16(e.length - 10);
		for (int i = 10; i < e.length; i++) {
			String[] f = e[i].split(":", 6);
			if (!FIELDS.contains(f[0]) || f.length < 6)
				throw new IllegalArgumentException(e[i]);
			o.u16(FIELDS.indexOf(f[0]) + 1).u8(Integer.parseInt(f[1])).u16(Integer.parseInt(f[2])).u16(Integer.parseInt(f[3]))
					.lv16(EmvService.bytes(f[4])).lv16(EmvService.bytes(f[5]));
		}
		return o.toByteArray();
	}

	private int matchedBin(byte[] buf) {
		List<String[]> entries = databases.getOrDefault(path, List.of());
		String pan = emv.lastCard() != null ? emv.lastCard()[0] : "";
		byte[] r = { 0 };
		for (String[] e : entries) {
			String bin = pan.substring(0, Math.min(pan.length(), e[0].length()));
			if (bin.length() == e[0].length() && bin.compareTo(e[0]) >= 0 && bin.compareTo(e[1]) <= 0) {
				r = record(e, pan);
				break;
			}
		}
		return Bytes.reply(buf, 0, new Bytes.Out().u32(4 + r.length).u32(entries.size()).add(r).toByteArray());
	}

	private int p2pe(byte[] buf, Bytes.In in) throws Exception {
		int mode = in.u8();
		in.u8();
		int set = in.u16(), index = in.u16(), method = in.u8();
		byte[] icv = in.take(in.u16()), sessionKey = in.take(in.u16()), transportKey = in.take(in.u16());
		in.u16();
		int[] tokens = new int[in.u16()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = in.u8();
		in.u16();
		int[] tags = new int[in.u16()];
		for (int i = 0; i < tags.length; i++)
			tags[i] = in.u32();
		String[] card = emv.lastCard();
		SecureModule.Key key = module.key(set, index, transportKey, sessionKey);
		if (mode != 1 || card == null || key == null)
			return Bytes.reply(buf, REJECTED, NONE);
		Bytes.Out plain = new Bytes.Out();
		for (int tag : tags) {
			byte[] v = value(tag, card);
			if (v != null)
				plain.add(Arrays.copyOfRange(new Bytes.Out().u32(tag).toByteArray(), Integer.numberOfLeadingZeros(tag) / 8, 4)).u8(v.length).add(v);
		}
		for (int t : tokens)
			if (t >= 1 && t <= 3 && card[2 + t] != null)
				plain.u16(0xDF00 + t).u8(card[2 + t].length()).add(EmvService.bytes(card[2 + t]));
		byte[] enc = SecureModule.encrypt(key, method, icv, SecureModule.PAD_PKCS7, plain.toByteArray());
		byte[] ksn = module.ksn(key, false);
		byte[] data = new Bytes.Out().lv16(enc).lv16(ksn).toByteArray();
		return Bytes.reply(buf, 0, new Bytes.Out().u32(data.length).add(data).toByteArray());
	}

	/** The value of an EMV tag of the card (PAN, expiry, YYMM, name, tracks), or null. */
	private static byte[] value(int tag, String[] card) {
		switch (tag) {
		case 0x5A:
			return Bytes.hex(card[0] + (card[0].length() % 2 == 1 ? "F" : ""));
		case 0x5F24:
			if (card[1].length() != 4)
				return null;
			YearMonth month = YearMonth.of(2000 + Integer.parseInt(card[1].substring(0, 2)), Integer.parseInt(card[1].substring(2)));
			return Bytes.hex(card[1] + month.lengthOfMonth());
		case 0x5F20:
			return card[2].isEmpty() ? null : EmvService.bytes(card[2]);
		case 0x57:
			if (card[4] == null)
				return null;
			String t2 = card[4].replaceAll("^;|\\?$", "").replace('=', 'D');
			return Bytes.hex(t2 + (t2.length() % 2 == 1 ? "F" : ""));
		}
		return null;
	}
}
