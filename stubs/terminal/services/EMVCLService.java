/*
 * Stand-in for the terminal's contactless EMV kernel service, registered as "android.binder.emvcl"
 * (IEMVCLAPI). It parses each request frame, keeps what it is given (configuration files, kernel
 * parameters, AID tag data, default kernels, CA public keys, data-protection settings, UI type, working
 * database path, registered events) and answers each call from that state. Every reply is a well-formed
 * frame, also on error.
 *
 * The reader's field is the host's part: tap() holds a Card to it, keyPin() presses keys on the PIN pad.
 * A transaction runs on the amount and data given (EMV tags 9F02 amount, 5F2A currency, 9C type, 9A date,
 * 9F21 time, 9F37 unpredictable number) against the card and the AID's tag data (DF8123 floor limit,
 * DF8124 transaction limit, DF8126 CVM required limit); it raises the kernel's events through the app's
 * callback (UI request, LED, audio, process state, card APDUs, application list, exception file,
 * AID/kernel confirmation, PIN entry where the data asks for one) and returns an outcome and the result
 * data (sid, date and time, tracks, chip TLV) built from its input.
 *
 * A card that holds no EMV application is offered to the app before the PPSE (pre-non-EMV card) and after
 * its select fails (non-EMV card); a nonzero answer takes it and the transaction ends with
 * d_EMVCL_NON_EMV_CARD. A PayPass card (kernel 2) runs in mag-stripe mode: the kernel asks the app for the
 * terminal data it needs (RMR data exchange; DF8106 lists the tags) and keeps the answered values. Online
 * PIN on a card of the CPB kernel (RID A000000042) or of the AEF kernel (kernel 4) is the app's, through its
 * event; a nonzero answer cancels. PIN entry on the pad first asks for the virtual pad's table (left, top,
 * right, bottom, key) and takes only the keyed keys it holds; the cancel key 'C' asks the app to confirm
 * (new call, then polls): action 1 goes on, any other ends the PIN entry.
 *
 * Outcome analysis: transResult 1 approved offline (TC), 2 declined (AAC), 3 online request (ARQC);
 * cvmAnalysis is the CVM code of 9F34 (02 online PIN, 1F no CVM).
 */
package terminal.services;

import CTOS.CtEMVCL;
import android.binder.aidl.IEMVCLAPI;
import android.binder.aidl.IEMVCLCallback;
import android.os.RemoteException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Where an EMV kernel exchanges commands with a card, this one takes every value from the Card
 * object held to the reader. No card or issuer key takes part anywhere, so cryptograms, the
 * unpredictable number and the decision are computed here from request and card fields alone.
 */
public class EMVCLService extends IEMVCLAPI.Stub {

	/** Kernel event ids as the app registers them (specialEventRegister sends these). */
	static final int EV_LED = 0x01, EV_AUDIO = 0x04, EV_DEBUG = 0x0F, EV_SHOW_PIN_DIGIT = 0x11, EV_GET_PIN_DONE = 0x12,
			EV_SHOW_PIN_BYPASS = 0x13, EV_PIN_BYPASS = 0x14, EV_PIN_TRY_COUNTER = 0x17, EV_OFFLINE_PIN_RESULT = 0x19,
			EV_OUTPUT_APDU = 0x1A, EV_PROC_STATE = 0x1B, EV_APP_LIST_V4 = 0x1E, EV_APP_LIST_V3 = 0x21, EV_APP_LIST_V2 = 0x24,
			EV_EXCEPTION_FILE = 0x29, EV_AID_KERNEL_CONFIRM = 0x2B, EV_CANCEL_TXN = 0xC0, EV_SHOW_MESSAGE = 0xC1,
			EV_RMR_DATA_EXCHANGE = 0x10, EV_CANCEL_PIN_CONFIRM = 0x15, EV_VIRTUAL_PIN = 0x18, EV_CPB_ONL_PIN = 0x20,
			EV_NON_EMV_CARD = 0x22, EV_PRE_NON_EMV_CARD = 0x23, EV_AEF_ONL_PIN = 0x25;
	/** The terminal data a PayPass card in mag-stripe mode needs from the app: country code and terminal type. */
	static final int[] MAG_STRIPE_DATA_NEEDED = { 0x9F1A, 0x9F35 };

	/** UI request message ids and statuses (EMV contactless user interface). */
	static final int MSG_APPROVED = 0x03, MSG_DECLINED = 0x07, MSG_ENTER_PIN = 0x09, MSG_REMOVE_CARD = 0x10,
			MSG_PRESENT_CARD = 0x15, MSG_PROCESSING = 0x16, MSG_AUTHORISING = 0x1B,
			MSG_INSERT_OR_SWIPE = 0x1C;
	static final int ST_IDLE = 1, ST_READY_TO_READ = 2, ST_PROCESSING = 3, ST_CARD_READ_OK = 4, ST_ERROR = 5;

	/** How long a transaction waits for a card in the field, and how often it looks for one or a cancel. */
	static final int CARD_WAIT_MS = 3000, POLL_MS = 10;
	/** The largest part of an application list V4 the kernel sends in one event. */
	static final int APP_LIST_V4_PART = 128;
	static final String DEFAULT_WDB_PATH = "/data/emvcl/wdb";
	static final String[] KERNELS = { "CQP", "CLNTT", "AST", "CLENTRY", "AEF", "AEP", "AVS", "CPB", "DDP", "DZP", "ECP",
			"GGR", "IFH", "JCT", "MMS", "MPP", "PMB", "RMR", "VAP", "VPW" };
	static final String VERSION = "1.0";

	/** A contactless card: its record data and the applications its PPSE lists. */
	public static class Card {
		final String pan, expiry, name, pin;
		String countryCode = "0826", serviceCode = "201";
		/** Index of the CA public key that certifies the card's keys. */
		byte caKeyIndex = (byte) 0x92;
		int atc, pinTries = 3;
		/** The card type the reader reports when the card holds no EMV application. */
		byte type = 1;
		final List<String[]> apps = new ArrayList<>();

		/** expiry is YYMM; pin the digits the card verifies offline. */
		public Card(String pan, String expiry, String name, String pin) {
			this.pan = pan;
			this.expiry = expiry;
			this.name = name;
			this.pin = pin;
		}

		/** Adds an application (AID in hex, label, priority 1 highest). */
		public Card app(String aidHex, String label, int priority) {
			apps.add(new String[] { aidHex, label, String.valueOf(priority) });
			return this;
		}

		/** Sets the card type reported for a card with no EMV application. */
		public Card type(int type) {
			this.type = (byte) type;
			return this;
		}

		/** The highest-priority application (lowest priority number), the one pre-read selects. */
		String[] selected() {
			String[] app = apps.get(0);
			for (String[] a : apps)
				if (Integer.parseInt(a[2]) < Integer.parseInt(app[2]))
					app = a;
			return app;
		}

		String track2() {
			return pan + "=" + expiry + serviceCode + String.format("%05d", atc);
		}

		String track1() {
			return "B" + pan + "^" + name + "^" + expiry + serviceCode + String.format("%05d", atc);
		}
	}

	private final EMVCLCallbackService callbacks;
	private Card card;
	private String keyed = "";
	private int lastError;
	private volatile boolean cancel;

	private final Map<String, byte[]> configFiles = new LinkedHashMap<>();
	private ByteArrayOutputStream upload;
	private String uploadName;
	private boolean uploadReplaces;
	private final Map<Integer, byte[]> parameters = new LinkedHashMap<>();
	private final Map<String, Map<Integer, byte[]>> aidTags = new LinkedHashMap<>();
	private final Map<String, Integer> defaultKernel = new HashMap<>();
	private final Map<String, byte[][]> capks = new LinkedHashMap<>();
	private final Set<Integer> events = new HashSet<>();
	private byte[] encryptInfo;
	private final Map<Integer, String> whitelist = new LinkedHashMap<>();
	private byte maskChar = '*';
	private final int[] masks = new int[5];
	private byte uiType, readyToRead;
	private byte[] dateTime;
	private String wdbPath = DEFAULT_WDB_PATH;

	private Map<Integer, byte[]> txn;
	private Map<Integer, byte[]> pending;
	private Card pendingCard;

	public EMVCLService(EMVCLCallbackService callbacks) {
		this.callbacks = callbacks;
	}

	/** Holds a card to the reader, or takes it away (null). */
	public synchronized void tap(Card card) {
		this.card = card;
	}

	/** Keys the cardholder presses on the PIN pad for the next PIN entry: digits, 'C' to cancel ("" for none). */
	public synchronized void keyPin(String keys) {
		keyed = keys;
	}

	public synchronized Map<String, byte[]> configurationFiles() {
		return new LinkedHashMap<>(configFiles);
	}

	// ---------------------------------------------------------------- frames

	/** The body of a [u32 length][body] frame, read in place. */
	static Bytes.In frame(byte[] buf) {
		return new Bytes.In(buf, 4, 4 + (int) Math.min(Integer.MAX_VALUE - 4, Bytes.u32(buf, 0) & 0xFFFFFFFFL));
	}

	/** Writes [u32 length][body] over buf. */
	static void reply(byte[] buf, byte[] body) {
		int n = Math.min(body.length, buf.length - 4);
		buf[0] = (byte) (n >> 24);
		buf[1] = (byte) (n >> 16);
		buf[2] = (byte) (n >> 8);
		buf[3] = (byte) n;
		System.arraycopy(body, 0, buf, 4, n);
	}

	/** Top-level TLV objects of data, tag to value, in order. */
	static Map<Integer, byte[]> tlvs(byte[] data) {
		Map<Integer, byte[]> m = new LinkedHashMap<>();
		int i = 0;
		while (i < data.length) {
			if (data[i] == 0 || data[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int tag = data[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F)
				do
					tag = tag << 8 | data[i] & 0xFF;
				while ((data[i++] & 0x80) != 0);
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int k = len & 0x7F;
				len = 0;
				while (k-- > 0)
					len = len << 8 | data[i++] & 0xFF;
			}
			m.put(tag, Arrays.copyOfRange(data, i, i + len));
			i += len;
		}
		return m;
	}

	static byte[] tlvBytes(Map<Integer, byte[]> m) {
		Bytes.Out o = new Bytes.Out();
		m.forEach(o::tlv);
		return o.toByteArray();
	}

	/** Tags in a tag list (DOL without lengths). */
	static List<Integer> tags(byte[] list) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < list.length;) {
			int tag = list[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F)
				do
					tag = tag << 8 | list[i] & 0xFF;
				while ((list[i++] & 0x80) != 0 && i < list.length);
			out.add(tag);
		}
		return out;
	}

	/** Numeric (BCD) value of n digits, left padded. */
	static byte[] bcd(String digits, int bytes) {
		StringBuilder s = new StringBuilder(digits);
		while (s.length() < 2 * bytes)
			s.insert(0, '0');
		return Bytes.hex(s.substring(s.length() - 2 * bytes));
	}

	static long number(byte[] bcd) {
		return bcd == null || bcd.length == 0 ? 0 : Long.parseLong(Bytes.hex(bcd));
	}

	static byte[] sha1(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (byte[] p : parts)
				md.update(p);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- events

	interface Call {
		int on(IEMVCLCallback cb, byte[] buf) throws RemoteException;
	}

	/** The app's answer to an event: the call's return value and the reply body written over the frame. */
	static final class Answer {
		int rc;
		Bytes.In in;
	}

	/** Raises an event the app registered; null when it did not register it. */
	Answer raise(int event, Call call, byte[] body) {
		IEMVCLCallback cb = callbacks.callback();
		if (cb == null || !events.contains(event))
			return null;
		byte[] buf = new byte[8192];
		reply(buf, body);
		Answer a = new Answer();
		try {
			a.rc = call.on(cb, buf);
		} catch (RemoteException e) {
			return null;
		}
		a.in = frame(buf);
		return a;
	}

	void debug(String text) {
		if (callbacks.debugOn()) {
			byte[] t = text.getBytes(StandardCharsets.US_ASCII);
			raise(EV_DEBUG, IEMVCLCallback::eventEMVCLDebugMsg, new Bytes.Out().u16(t.length).add(t).toByteArray());
		}
	}

	void led(int leds, int on) {
		raise(EV_LED, IEMVCLCallback::eventEMVCLLEDPicShow, new Bytes.Out().u8(leds).u8(on).toByteArray());
	}

	void tone(int tone) {
		raise(EV_AUDIO, IEMVCLCallback::eventEMVCLAudioIndication, new Bytes.Out().u16(tone).toByteArray());
	}

	void message(int id, int status, String text) {
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		t = Arrays.copyOf(t, Math.min(t.length, 8));
		byte[] amount = txn != null && txn.containsKey(0x9F02) ? txn.get(0x9F02) : new byte[6];
		byte[] currency = txn != null && txn.containsKey(0x5F2A) ? txn.get(0x5F2A) : new byte[2];
		Bytes.Out o = new Bytes.Out().u8(t.length).add(t).u8(id).u8(status).add(Bytes.hex("000010"))
				.add(Arrays.copyOf("en".getBytes(StandardCharsets.US_ASCII), 8)).u8(id == MSG_PRESENT_CARD ? 0x10 : 0)
				.add(Arrays.copyOf(amount, 6)).add(Arrays.copyOf(currency, 2));
		raise(EV_SHOW_MESSAGE, IEMVCLCallback::eventEMVCLShowMessage, o.toByteArray());
	}

	void state(int step, byte[] info) {
		raise(EV_PROC_STATE, (cb, b) -> cb.eventEMVCLCB_Fun_011(b),
				new Bytes.Out().u16(6 + info.length).u32(step).u16(info.length).add(info).u16(64).toByteArray());
	}

	void apdu(byte[] tx, byte[] rx) {
		raise(EV_OUTPUT_APDU, (cb, b) -> cb.eventEMVCLCB_Fun_010(b),
				new Bytes.Out().u16(0).u32(1).u32(tx.length).add(tx).u32(rx.length).add(rx).toByteArray());
	}

	/** True when the app or the cancel event asked to stop the transaction. */
	boolean cancelled() {
		if (cancel)
			return true;
		Answer a = raise(EV_CANCEL_TXN, IEMVCLCallback::eventEMVCLCancelTransaction, new byte[0]);
		return a != null && a.in.left() >= 2 && a.in.u16() != 0;
	}

	// ---------------------------------------------------------------- card side

	static int kernelOf(byte[] aid) {
		switch (Bytes.hex(Arrays.copyOf(aid, 5))) {
		case "A000000004": return 2;
		case "A000000003": return 3;
		case "A000000025": return 4;
		case "A000000065": return 5;
		case "A000000152": return 6;
		case "A000000333": return 7;
		default: return 1;
		}
	}

	int kernel(byte[] aid) {
		Integer k = defaultKernel.get(Bytes.hex(aid));
		return k != null ? k : kernelOf(aid);
	}

	static byte[] ppse(Card c) {
		if (c.apps.isEmpty())
			return Bytes.hex("6A82");
		Bytes.Out apps = new Bytes.Out();
		for (String[] a : c.apps)
			apps.tlv(0x61, new Bytes.Out().tlv(0x4F, Bytes.hex(a[0])).tlv(0x50, a[1].getBytes(StandardCharsets.US_ASCII))
					.tlv(0x87, new byte[] { (byte) Integer.parseInt(a[2]) }).toByteArray());
		return new Bytes.Out().tlv(0x6F, new Bytes.Out().tlv(0x84, "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII))
				.tlv(0xA5, new Bytes.Out().tlv(0xBF0C, apps.toByteArray()).toByteArray()).toByteArray()).u16(0x9000).toByteArray();
	}

	static byte[] fci(String[] app) {
		return new Bytes.Out().tlv(0x6F, new Bytes.Out().tlv(0x84, Bytes.hex(app[0])).tlv(0xA5, new Bytes.Out()
				.tlv(0x50, app[1].getBytes(StandardCharsets.US_ASCII)).tlv(0x87, new byte[] { (byte) Integer.parseInt(app[2]) })
				.tlv(0x5F2D, "en".getBytes(StandardCharsets.US_ASCII)).toByteArray()).toByteArray()).u16(0x9000).toByteArray();
	}

	/** The card's record data for an application. */
	Map<Integer, byte[]> records(Card c, String[] app) {
		Map<Integer, byte[]> r = new LinkedHashMap<>();
		r.put(0x4F, Bytes.hex(app[0]));
		r.put(0x50, app[1].getBytes(StandardCharsets.US_ASCII));
		r.put(0x5A, Bytes.hex(c.pan.length() % 2 == 0 ? c.pan : c.pan + "F"));
		r.put(0x5F24, Bytes.hex(c.expiry + "31"));
		r.put(0x5F20, c.name.getBytes(StandardCharsets.US_ASCII));
		String t2 = c.track2().replace('=', 'D');
		r.put(0x57, Bytes.hex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
		r.put(0x5F28, bcd(c.countryCode, 2));
		r.put(0x5F34, new byte[] { 0 });
		r.put(0x8F, new byte[] { c.caKeyIndex });
		r.put(0x9F36, new byte[] { (byte) (c.atc >> 8), (byte) c.atc });
		return r;
	}

	/** Sensitive data is masked unless protection is off or the PAN is whitelisted. */
	boolean protectedPan(String pan) {
		if (encryptInfo == null)
			return false;
		for (String prefix : whitelist.values())
			if (pan.startsWith(prefix))
				return false;
		return true;
	}

	/** PAN with digits 7..n-4 masked, plus the first masks[1] digits and masks[2] of the last four. */
	String maskPan(String pan) {
		char[] p = pan.toCharArray();
		for (int i = 0; i < p.length; i++) {
			boolean head = i < 6, tail = i >= p.length - 4;
			if (!head && !tail || head && i < masks[1] || tail && i - (p.length - 4) < masks[2])
				p[i] = (char) maskChar;
		}
		return new String(p);
	}

	String maskExpiry(String expiry) {
		char[] e = expiry.toCharArray();
		for (int i = 0; i < Math.min(masks[3], 4); i++)
			e[i] = (char) maskChar;
		return new String(e);
	}

	// ---------------------------------------------------------------- IEMVCLAPI

	@Override
	public synchronized int initialize(byte[] buf) {
		txn = null;
		pending = null;
		cancel = false;
		reply(buf, new byte[0]);
		debug("kernel " + VERSION + " initialized");
		return 0;
	}

	@Override
	public synchronized int setDebug(byte[] buf) {
		Bytes.In in = frame(buf);
		int rc = 0;
		try {
			in.take(2);
		} catch (IndexOutOfBoundsException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	int error(int rc) {
		lastError = rc;
		return rc;
	}

	@Override
	public synchronized int analyzeTransactionEx(byte[] buf) {
		try {
			Bytes.In in = frame(buf);
			in.u8();
			in.take(15);
			in.take(in.u8());
			in.take(in.u8());
			Map<Integer, byte[]> chip = tlvs(in.take(in.u32()));
			in.take(in.u32());
			byte[] cid = chip.get(0x9F27), cvm = chip.get(0x9F34), tvr = chip.get(0x95);
			if (cid == null) {
				reply(buf, new byte[0]);
				return error(CtEMVCL.d_EMVCL_RC_NO_EMV_TAGS);
			}
			int result = (cid[0] & 0xC0) == 0x40 ? 1 : (cid[0] & 0xC0) == 0x80 ? 3 : 2;
			byte[] aosa = chip.get(0x9F5D);
			Bytes.Out o = new Bytes.Out().u16(result).u8(cvm != null ? cvm[0] & 0x3F : 0x3F).add(cvm != null ? cvm : new byte[3])
					.u8(aosa != null ? 1 : 0).add(aosa != null ? Arrays.copyOf(aosa, 6) : new byte[6])
					.u8(tvr != null && (tvr[0] & 0x8C) != 0 ? 1 : 0).u8(result == 3 ? 1 : 0);
			reply(buf, o.toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new byte[0]);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public int startTransactionEx(byte[] buf) {
		Map<Integer, byte[]> data;
		synchronized (this) {
			try {
				Bytes.In in = frame(buf);
				in.u8();
				in.u16();
				data = tlvs(in.take(in.u32()));
			} catch (RuntimeException e) {
				reply(buf, outcome(null, null, null));
				return error(CtEMVCL.d_EMVCL_INVALID_PARA);
			}
			txn = data;
			cancel = false;
		}
		return transaction(buf);
	}

	@Override
	public synchronized int showContactlessSymbol(byte[] buf) {
		reply(buf, new byte[0]);
		return 0;
	}

	@Override
	public synchronized int showVirtualLed(byte[] buf) {
		reply(buf, new byte[0]);
		return 0;
	}

	@Override
	public synchronized int startIdleLedBehavior(byte[] buf) {
		led(0x0F, 0x08);
		reply(buf, new byte[0]);
		return 0;
	}

	@Override
	public synchronized int stopIdleLedBehavior(byte[] buf) {
		led(0x0F, 0x00);
		reply(buf, new byte[0]);
		return 0;
	}

	static String combination(byte[] aid, byte[] kernelId, int type) {
		return Bytes.hex(aid) + "/" + Bytes.hex(kernelId) + "/" + type;
	}

	@Override
	public synchronized int aidSetTagData(byte[] buf) {
		int rc = 0;
		try {
			Bytes.In in = frame(buf);
			int action = in.u8();
			byte[] aid = in.take(in.u8()), kid = in.take(in.u8());
			int type = in.u8();
			byte[] tags = in.take(in.u32());
			String key = combination(aid, kid, type);
			if (action == CtEMVCL.d_EMVCL_CAPK_ACTION_ADD) {
				if (aid.length < 5 || kid.length == 0)
					throw new IllegalArgumentException("aid or kernel id");
				aidTags.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(tlvs(tags));
			} else if (action == CtEMVCL.d_EMVCL_CAPK_ACTION_DELETE) {
				if (aidTags.remove(key) == null)
					rc = error(CtEMVCL.d_EMVCL_DATA_NOT_FOUND);
			} else if (action == CtEMVCL.d_EMVCL_CAPK_ACTION_DELETE_ALL)
				aidTags.clear();
			else
				rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int aidGetTagData(byte[] buf) {
		try {
			Bytes.In in = frame(buf);
			byte[] aid = in.take(in.u8()), kid = in.take(in.u8());
			int type = in.u8(), capacity = in.u32();
			Map<Integer, byte[]> tags = aidTags.get(combination(aid, kid, type));
			if (tags == null) {
				reply(buf, new byte[0]);
				return error(CtEMVCL.d_EMVCL_DATA_NOT_FOUND);
			}
			byte[] data = tlvBytes(tags);
			if (data.length > capacity) {
				reply(buf, new byte[0]);
				return error(CtEMVCL.d_EMVCL_BUF_OVERFLOW);
			}
			reply(buf, new Bytes.Out().u32(data.length).add(data).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new byte[0]);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public synchronized int aidGetCombinationList(byte[] buf) {
		Bytes.Out o = new Bytes.Out().u32(aidTags.size());
		for (String key : aidTags.keySet()) {
			String[] k = key.split("/");
			byte[] aid = Bytes.hex(k[0]), kid = Bytes.hex(k[1]);
			o.u8(aid.length).add(aid).u8(kid.length).add(kid).u8(Integer.parseInt(k[2]));
		}
		reply(buf, o.toByteArray());
		return 0;
	}

	/** Adds, deletes or deletes all CA public keys; an added key must match its SHA-1 check value. */
	int capk(int action, byte[] rid, int index, byte[] modulus, byte[] exponent, byte[] hash) {
		String key = Bytes.hex(rid) + String.format("%02X", index);
		if (action == CtEMVCL.d_EMVCL_CAPK_ACTION_DELETE_ALL) {
			capks.clear();
			return 0;
		}
		if (action == CtEMVCL.d_EMVCL_CAPK_ACTION_DELETE)
			return capks.remove(key) != null ? 0 : error(CtEMVCL.d_EMVCL_DATA_NOT_FOUND);
		if (action != CtEMVCL.d_EMVCL_CAPK_ACTION_ADD || modulus.length == 0 || exponent.length == 0)
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		if (!Arrays.equals(hash, sha1(rid, new byte[] { (byte) index }, modulus, exponent)))
			return error(CtEMVCL.d_EMVCL_RC_INVALID_DATA);
		capks.put(key, new byte[][] { modulus, exponent, hash });
		return 0;
	}

	@Override
	public synchronized int setCapk(byte[] buf) {
		int rc;
		try {
			Bytes.In in = frame(buf);
			byte[] rid = in.take(5);
			int action = in.u8(), index = in.u8();
			byte[] mod = in.take(in.u32()), exp = in.take(in.u32()), hash = in.take(20);
			rc = capk(action, rid, index, mod, exp, hash);
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int getCapk(byte[] buf) {
		try {
			Bytes.In in = frame(buf);
			byte[] rid = in.take(5);
			int index = in.u8();
			byte[][] k = capks.get(Bytes.hex(rid) + String.format("%02X", index));
			if (k == null) {
				reply(buf, new byte[0]);
				return error(CtEMVCL.d_EMVCL_DATA_NOT_FOUND);
			}
			reply(buf, new Bytes.Out().u8(CtEMVCL.d_EMVCL_CAPK_ACTION_ADD).u8(index).u32(k[0].length).add(k[0]).u32(k[1].length)
					.add(k[1]).add(k[2]).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new byte[0]);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public synchronized int setParameter(byte[] buf) {
		int rc = 0;
		try {
			Bytes.In in = frame(buf);
			Map<Integer, byte[]> set = new LinkedHashMap<>();
			for (int n = in.u32(); n > 0; n--) {
				int index = in.u32();
				set.put(index, in.take(in.u32()));
			}
			parameters.putAll(set);
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int getParameter(byte[] buf) {
		try {
			int index = frame(buf).u32();
			byte[] v = parameters.get(index);
			if (v == null) {
				reply(buf, new byte[0]);
				return error(CtEMVCL.d_EMVCL_DATA_NOT_FOUND);
			}
			reply(buf, new Bytes.Out().u32(1).u32(index).u32(v.length).add(v).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new byte[0]);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public synchronized int setUiType(byte[] buf) {
		int rc = 0;
		try {
			int t = frame(buf).u8();
			if (t > 1)
				rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
			else
				uiType = (byte) t;
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int getUiType(byte[] buf) {
		reply(buf, new byte[] { uiType });
		return 0;
	}

	/** Scheme capabilities are not kept by this kernel: an empty list and "not supported". */
	@Override
	public synchronized int visaSetCapability(byte[] buf) {
		reply(buf, new Bytes.Out().u16(0).toByteArray());
		return error(CtEMVCL.d_EMVCL_FUN_NOT_SUPPORT);
	}

	@Override
	public synchronized int visaGetCapability(byte[] buf) {
		return visaSetCapability(buf);
	}

	@Override
	public synchronized int setDateTime(byte[] buf) {
		int rc = 0;
		try {
			dateTime = frame(buf).take(14);
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int getDateTime(byte[] buf) {
		reply(buf, Arrays.copyOf(now().getBytes(StandardCharsets.US_ASCII), 14));
		return 0;
	}

	/** YYYYMMDDhhmmss of the kernel's clock (the one set, else the system's). */
	String now() {
		if (dateTime != null)
			return new String(dateTime, StandardCharsets.US_ASCII);
		Calendar c = Calendar.getInstance();
		return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", c);
	}

	@Override
	public synchronized int initTransactionEx(byte[] buf) {
		int rc = 0;
		try {
			Bytes.In in = frame(buf);
			int type = in.u16();
			txn = tlvs(in.take(in.u32()));
			txn.putIfAbsent(0x9C, new byte[] { (byte) type });
			cancel = false;
			pending = null;
		} catch (RuntimeException e) {
			txn = null;
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public int performTransactionEx(byte[] buf) {
		synchronized (this) {
			if (txn == null) {
				reply(buf, outcome(null, null, null));
				return error(CtEMVCL.d_EMVCL_INVALID_PARA);
			}
		}
		return transaction(buf);
	}

	/** The RcDataEx layout: sid, dateTime[15], track 1 and 2 with 1-byte lengths, chip and additional data with 4-byte lengths. */
	byte[] outcome(Card c, Map<Integer, byte[]> chip, byte[] additional) {
		Bytes.Out o = new Bytes.Out();
		if (c == null) {
			o.u8(0).add(new byte[15]).u8(0).u8(0).u32(0).u32(0);
			return o.toByteArray();
		}
		byte[] date = Arrays.copyOf(("20" + Bytes.hex(chip.get(0x9A)) + Bytes.hex(chip.get(0x9F21))).getBytes(StandardCharsets.US_ASCII), 15);
		String pan = c.pan, expiry = c.expiry;
		boolean prot = protectedPan(pan);
		String t1 = c.track1(), t2 = c.track2();
		if (prot) {
			t1 = t1.replace(pan, maskPan(pan)).replace("^" + expiry, "^" + maskExpiry(expiry));
			t2 = t2.replace(pan, maskPan(pan)).replace("=" + expiry, "=" + maskExpiry(expiry));
			chip = new LinkedHashMap<>(chip);
			chip.remove(0x5A);
			chip.remove(0x57);
		}
		byte[] b1 = t1.getBytes(StandardCharsets.US_ASCII), b2 = t2.getBytes(StandardCharsets.US_ASCII), data = tlvBytes(chip);
		o.u8(kernel(chip.get(0x4F))).add(date).u8(b1.length).add(b1).u8(b2.length).add(b2).u32(data.length).add(data)
				.u32(additional.length).add(additional);
		return o.toByteArray();
	}

	/** The transaction the kernel runs on txn: waits for a card, selects an application, decides and answers in buf. */
	int transaction(byte[] buf) {
		message(MSG_PRESENT_CARD, ST_READY_TO_READ, "PRESENT");
		led(0x08, 0x08);
		Card c;
		long until = System.currentTimeMillis() + CARD_WAIT_MS;
		while (true) {
			synchronized (this) {
				c = card;
			}
			if (cancelled()) {
				synchronized (this) {
					cancel = false;
					txn = null;
					reply(buf, outcome(null, null, null));
					debug("transaction cancelled");
					return error(CtEMVCL.d_EMVCL_TX_CANCEL);
				}
			}
			if (c != null)
				break;
			if (System.currentTimeMillis() > until) {
				synchronized (this) {
					reply(buf, outcome(null, null, null));
					return error(CtEMVCL.d_EMVCL_RC_NO_CARD);
				}
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			int rc;
			try {
				rc = run(c, buf);
			} catch (RuntimeException e) {
				reply(buf, outcome(null, null, null));
				rc = CtEMVCL.d_EMVCL_RC_FAILURE;
			}
			if (rc != CtEMVCL.d_EMVCL_RC_DATA)
				error(rc);
			return rc;
		}
	}

	/** Application selection, limits, CVM and the cryptogram, with the card in the field. */
	private int run(Card c, byte[] buf) {
		led(0x04, 0x04);
		message(MSG_PROCESSING, ST_PROCESSING, "PROCESS.");
		byte[] cardType = new Bytes.Out().u16(3).u16(1).u8(c.type).u16(64).toByteArray();
		if (c.apps.isEmpty() && taken(raise(EV_PRE_NON_EMV_CARD, (cb, b) -> cb.eventEMVCLCB_Fun_019(b), cardType)))
			return nonEmvCard(buf);
		byte[] ppse = ppse(c);
		apdu(Bytes.hex("00A404000E325041592E5359532E444446303100"), ppse);
		state(1, new byte[0]);
		if (c.apps.isEmpty() && taken(raise(EV_NON_EMV_CARD, (cb, b) -> cb.eventEMVCLCB_Fun_018(b), cardType)))
			return nonEmvCard(buf);
		int type = txn.containsKey(0x9C) ? txn.get(0x9C)[0] & 0xFF : 0;
		List<String[]> candidates = new ArrayList<>();
		for (String[] a : c.apps)
			if (tagsFor(Bytes.hex(a[0]), type) != null)
				candidates.add(a);
		if (candidates.isEmpty()) {
			led(0x01, 0x01);
			tone(CtEMVCL.d_EMVCL_EVENT_AUDIO_TONE_ALERT);
			message(MSG_INSERT_OR_SWIPE, ST_ERROR, "NO APP");
			reply(buf, outcome(null, null, null));
			return CtEMVCL.d_EMVCL_RC_NO_AP_FOUND;
		}
		candidates.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
		String[] app = candidates.get(0);
		if (candidates.size() > 1) {
			int chosen = selectApplication(candidates);
			if (chosen < 0) {
				reply(buf, outcome(null, null, null));
				return CtEMVCL.d_EMVCL_APP_LIST_CANCEL;
			}
			app = candidates.get(chosen);
		}
		byte[] aid = Bytes.hex(app[0]);
		apdu(new Bytes.Out().add(Bytes.hex("00A40400")).u8(aid.length).add(aid).u8(0).toByteArray(), fci(app));
		Map<Integer, byte[]> config = new LinkedHashMap<>(tagsFor(aid, type));
		Answer confirm = raise(EV_AID_KERNEL_CONFIRM, (cb, b) -> cb.eventEMVCLCB_Fun_027(b), new Bytes.Out().u16(0).u16(0).u16(0)
				.u8(aid.length).add(aid).u8(kernel(aid)).u16(tlvBytes(config).length).add(tlvBytes(config)).u16(512).toByteArray());
		if (confirm != null && confirm.in.u16() == 0 && confirm.in.left() >= 8) {
			confirm.in.take(2 + 3);
			confirm.in.u16();
			if (confirm.in.u8() == 1)
				config.putAll(tlvs(confirm.in.take(confirm.in.u16())));
		}
		long amount = number(txn.get(0x9F02));
		long floor = number(config.get(0xDF8123)), limit = number(config.get(0xDF8124)), cvmLimit = number(config.get(0xDF8126));
		if (config.containsKey(0xDF8124) && amount >= limit) {
			led(0x01, 0x01);
			tone(CtEMVCL.d_EMVCL_EVENT_AUDIO_TONE_ALERT);
			message(MSG_INSERT_OR_SWIPE, ST_ERROR, "LIMIT");
			reply(buf, outcome(null, null, null));
			return CtEMVCL.d_EMVCL_RC_EXCEED_OR_EQUAL_CL_TX_LIMIT;
		}
		c.atc++;
		Map<Integer, byte[]> rec = records(c, app);
		String date = now();
		byte[] day = txn.containsKey(0x9A) ? txn.get(0x9A) : Bytes.hex(date.substring(2, 8));
		byte[] time = txn.containsKey(0x9F21) ? txn.get(0x9F21) : Bytes.hex(date.substring(8, 14));
		byte[] amountBcd = bcd(Long.toString(amount), 6), currency = txn.getOrDefault(0x5F2A, Bytes.hex("0978"));
		// When 9F37 is not given, the unpredictable number is the first four bytes of a SHA-1 over
		// amount, date, time and ATC, so the same inputs give the same value; an EMV terminal
		// draws it at random for each transaction.
		byte[] un = txn.containsKey(0x9F37) ? txn.get(0x9F37) : Arrays.copyOf(sha1(amountBcd, day, time, rec.get(0x9F36)), 4);
		state(2, un);
		Map<Integer, byte[]> exchanged = new LinkedHashMap<>();
		if (kernel(aid) == 2) {
			Bytes.Out needed = new Bytes.Out();
			for (int t : MAG_STRIPE_DATA_NEEDED)
				needed.tlv(t, new byte[0]);
			byte[] request = new Bytes.Out().tlv(0xDF8106, needed.toByteArray()).toByteArray();
			Answer x = raise(EV_RMR_DATA_EXCHANGE, IEMVCLCallback::eventEMVCLRMRDataExchange, new Bytes.Out().lv16(request).toByteArray());
			if (x != null && x.rc != 0) {
				reply(buf, outcome(null, null, null));
				return CtEMVCL.d_EMVCL_TX_CANCEL;
			}
			if (x != null) {
				x.in.u16();
				Map<Integer, byte[]> sent = tlvs(x.in.take(x.in.u16()));
				for (int t : MAG_STRIPE_DATA_NEEDED)
					if (sent.containsKey(t))
						exchanged.put(t, sent.get(t));
			}
		}

		byte[] tvr = new byte[5];
		byte[] rid = Arrays.copyOf(aid, 5);
		// No offline data authentication is run. The only check is whether a CA key with the
		// card's index is stored for the RID; when it is missing, TVR byte 1 bit 8 (offline data
		// authentication not performed) is set. No certificate or signature is verified, as an EMV
		// kernel would do.
		if (!capks.containsKey(Bytes.hex(rid) + String.format("%02X", c.caKeyIndex)))
			tvr[0] |= 0x80;
		Answer exception = raise(EV_EXCEPTION_FILE, (cb, b) -> cb.eventEMVCLCB_Fun_025(b), new Bytes.Out().u16(0).u16(1).u8(0)
				.u8(rec.get(0x5A).length).add(rec.get(0x5A)).u8(1).u8(0).toByteArray());
		boolean listed = exception != null && exception.in.left() >= 8 && exception.in.take(8)[7] == 1;
		if (listed)
			tvr[0] |= 0x10;
		byte[] cvm = { 0x1F, 0x00, 0x02 };
		if (amount >= cvmLimit && config.containsKey(0xDF8126)) {
			// the card asks for an online PIN
			message(MSG_ENTER_PIN, ST_PROCESSING, "PIN");
			if (onlinePin(c, app, rec, amountBcd, currency) != 0) {
				reply(buf, outcome(null, null, null));
				return CtEMVCL.d_EMVCL_TX_CANCEL;
			}
			cvm = new byte[] { 0x02, 0x00, 0x00 };
			tvr[2] |= 0x04;
		}
		state(3, cvm);
		// The decision uses no terminal or issuer action codes, unlike EMV terminal action
		// analysis. An exception-file hit gives AAC (00); a missing CA key, an amount over the
		// floor limit or an online PIN gives ARQC (80); anything else gives TC (40). Example:
		// floor 5000, amount 5001, CA key present, no PIN gives 80.
		int cid = listed ? 0x00 : (tvr[0] & 0x80) != 0 || amount > floor || cvm[0] == 0x02 ? 0x80 : 0x40;
		if (amount > floor)
			tvr[3] |= 0x80;
		Map<Integer, byte[]> chip = new LinkedHashMap<>(rec);
		chip.remove(0x8F);
		chip.putAll(exchanged);
		chip.put(0x9F02, amountBcd);
		if (txn.containsKey(0x9F03))
			chip.put(0x9F03, txn.get(0x9F03));
		chip.put(0x5F2A, currency);
		chip.put(0x9A, day);
		chip.put(0x9F21, time);
		chip.put(0x9C, new byte[] { (byte) type });
		chip.put(0x9F37, un);
		chip.put(0x95, tvr);
		chip.put(0x9F34, cvm);
		chip.put(0x9F27, new byte[] { (byte) cid });
		// 9F26 is the first eight bytes of a SHA-1 over CID, amount, currency, date, UN, ATC and
		// PAN. An EMV card computes its application cryptogram with a key derived from the
		// issuer's, so an issuer host could not verify this value.
		chip.put(0x9F26, Arrays.copyOf(sha1(new byte[] { (byte) cid }, amountBcd, currency, day, un, rec.get(0x9F36), rec.get(0x5A)), 8));
		chip.put(0x9F10, new Bytes.Out().add(Bytes.hex("06010A03")).u8(cid).add(Arrays.copyOfRange(tvr, 1, 4)).toByteArray());
		// After the two SELECTs only this GPO exchange is reported, and its answer carries the
		// cryptogram directly. The READ RECORD commands that an EMV card's records would come from
		// never appear in the APDU events.
		apdu(new Bytes.Out().add(Bytes.hex("80A80000")).u8(4 + amountBcd.length).tlv(0x83, amountBcd).u8(0).toByteArray(),
				new Bytes.Out().tlv(0x77, new Bytes.Out().tlv(0x9F27, chip.get(0x9F27)).tlv(0x9F36, chip.get(0x9F36)).tlv(0x9F26, chip.get(0x9F26))
						.toByteArray()).u16(0x9000).toByteArray());
		state(4, new byte[] { (byte) cid });
		led(0x02, 0x02);
		tone(CtEMVCL.d_EMVCL_EVENT_AUDIO_TONE_CARD_READ_OK);
		message(cid == 0x40 ? MSG_APPROVED : cid == 0x80 ? MSG_AUTHORISING : MSG_DECLINED, ST_CARD_READ_OK,
				cid == 0x40 ? "APPROVED" : cid == 0x80 ? "ONLINE" : "DECLINED");
		if (readyToRead != 0)
			message(MSG_REMOVE_CARD, ST_IDLE, "REMOVE");
		debug("outcome " + String.format("%02X", cid) + " amount " + amount + " aid " + app[0]);
		reply(buf, outcome(c, chip, new Bytes.Out().tlv(0xDF8129, new byte[] { (byte) (cid == 0x80 ? 0x30 : cid == 0x40 ? 0x10 : 0x20) })
				.toByteArray()));
		if (cid == 0x80) {
			pending = chip;
			pendingCard = c;
		} else
			pending = null;
		txn = null;
		return CtEMVCL.d_EMVCL_RC_DATA;
	}

	/** The AID's tag data for the transaction type (also of its default kernel), null when not configured. */
	Map<Integer, byte[]> tagsFor(byte[] aid, int type) {
		for (Map.Entry<String, Map<Integer, byte[]>> e : aidTags.entrySet()) {
			String[] k = e.getKey().split("/");
			if (k[0].equals(Bytes.hex(aid)) && Integer.parseInt(k[2]) == type)
				return e.getValue();
		}
		return null;
	}

	/** Raises the application list (V3, V2 or V4, whichever the app registered); the index chosen, or -1 on cancel. */
	int selectApplication(List<String[]> apps) {
		Bytes.Out v3 = new Bytes.Out().u16(0).u32(3).u8(apps.size()), v2 = new Bytes.Out().u16(0).u32(2).u8(apps.size());
		Bytes.Out v4 = new Bytes.Out().u8(apps.size());
		for (String[] a : apps) {
			byte[] label = a[1].getBytes(StandardCharsets.US_ASCII), aid = Bytes.hex(a[0]);
			Bytes.Out common = new Bytes.Out().u32(1).u8(label.length).add(label).u8(aid.length).add(aid).u8(0).u8(0).u8(0).u8(0);
			byte[] entry = common.toByteArray();
			v3.add(entry).u8(Integer.parseInt(a[2]));
			v2.add(entry);
			byte[] dir = new Bytes.Out().tlv(0x4F, aid).tlv(0x50, label).toByteArray();
			v4.add(entry).u8(Integer.parseInt(a[2])).u8(1).u8(1).u8(kernel(aid)).u8(0).u8(0).u8(dir.length).add(dir);
		}
		Answer a = raise(EV_APP_LIST_V3, (cb, b) -> cb.eventEMVCLCB_Fun_017(b), v3.toByteArray());
		if (a == null)
			a = raise(EV_APP_LIST_V2, (cb, b) -> cb.eventEMVCLCB_Fun_020(b), v2.toByteArray());
		if (a == null)
			a = appListV4(v4.toByteArray());
		if (a == null)
			return 0;
		int rc = a.in.u16();
		a.in.u16();
		int index = a.in.u32();
		if (rc != CtEMVCL.d_EMVCL_EVENT_APP_LIST_RTN_OK)
			return -1;
		return index < 0 || index >= apps.size() ? 0 : index;
	}

	/**
	 * Sends a V4 list in parts of at most APP_LIST_V4_PART bytes: version 11 the first of several, 10 a
	 * middle part, 9 the last; a list that fits goes as version 4. A part is the list bytes after
	 * [2 bytes][version u32] (and a part number in the later parts), closed by [outMax u16].
	 */
	Answer appListV4(byte[] list) {
		if (list.length <= APP_LIST_V4_PART)
			return raise(EV_APP_LIST_V4, (cb, b) -> cb.eventEMVCLCB_Fun_014(b), new Bytes.Out().u16(0).u32(4).add(list).u16(64).toByteArray());
		Answer a = null;
		for (int off = 0, part = 0; off < list.length; off += APP_LIST_V4_PART, part++) {
			byte[] p = Arrays.copyOfRange(list, off, Math.min(list.length, off + APP_LIST_V4_PART));
			boolean last = off + APP_LIST_V4_PART >= list.length;
			Bytes.Out o = new Bytes.Out().u16(0).u32(part == 0 ? 11 : last ? 9 : 10);
			if (part > 0)
				o.u8(part);
			a = raise(EV_APP_LIST_V4, (cb, b) -> cb.eventEMVCLCB_Fun_014(b), o.add(p).u16(64).toByteArray());
			if (a == null)
				return null;
		}
		return a;
	}

	/** True when the app answered a (pre-)non-EMV card event with a nonzero byte: [0000][0004][AA AA 00 answer]. */
	static boolean taken(Answer a) {
		return a != null && a.in.u16() == 0 && a.in.u16() == 4 && a.in.take(4)[3] != 0;
	}

	int nonEmvCard(byte[] buf) {
		reply(buf, outcome(null, null, null));
		return CtEMVCL.d_EMVCL_NON_EMV_CARD;
	}

	/** Online PIN: the app's own event for the CPB and AEF kernels (its answer, 0 when taken), else the pad. */
	int onlinePin(Card c, String[] app, Map<Integer, byte[]> rec, byte[] amount, byte[] currency) {
		byte[] aid = Bytes.hex(app[0]);
		Answer a = null;
		if (app[0].startsWith("A000000042")) {
			byte[] data = new Bytes.Out().tlv(0x5A, rec.get(0x5A)).tlv(0x9F02, amount).tlv(0x5F2A, currency).toByteArray();
			a = raise(EV_CPB_ONL_PIN, (cb, b) -> cb.eventEMVCLCB_Fun_016(b), new Bytes.Out().lv16(data).toByteArray());
		} else if (kernel(aid) == 4)
			a = raise(EV_AEF_ONL_PIN, (cb, b) -> cb.eventEMVCLCB_Fun_021(b), new Bytes.Out().u8(1).u8(c.apps.indexOf(app)).toByteArray());
		return a != null ? a.rc : pinEntry();
	}

	/** The last PIN entry's digits. */
	private String entered = "";

	/**
	 * PIN entry on the pad: the pad's table, then per keyed key a digit event, or on the cancel key the
	 * cancel-PIN confirmation; then the done event. 0 when a PIN of 4 digits or more was entered.
	 */
	int pinEntry() {
		String keys = keyed, pad = null;
		keyed = "";
		entered = "";
		Answer table = raise(EV_VIRTUAL_PIN, (cb, b) -> cb.eventEMVCLCB_Fun_008(b), new Bytes.Out().u16(4).u32(1).u16(512).toByteArray());
		if (table != null && table.in.u16() == 0 && table.in.u16() > 7) {
			table.in.take(5);
			StringBuilder k = new StringBuilder();
			for (int n = table.in.u16() / 9; n > 0; n--)
				k.append((char) table.in.take(9)[8]);
			pad = k.toString();
		}
		for (char k : keys.toCharArray()) {
			if (pad != null && pad.indexOf(k) < 0)
				continue;
			if (k == 'C' && pinCancelled())
				return CtEMVCL.d_EMVCL_TX_CANCEL;
			if (k >= '0' && k <= '9') {
				entered += k;
				raise(EV_SHOW_PIN_DIGIT, (cb, b) -> cb.eventEMVCLCB_Fun_001(b),
						new Bytes.Out().u16(5).u8(0).u8(0).u16(30).u8(entered.length()).u16(64).toByteArray());
			}
		}
		Answer done = raise(EV_GET_PIN_DONE, (cb, b) -> cb.eventEMVCLCB_Fun_002(b), new Bytes.Out().u16(4).u8(0).u8(0).u16(30).u16(64).toByteArray());
		if (done != null && done.rc != 0)
			return done.rc;
		return entered.length() >= 4 ? 0 : CtEMVCL.d_EMVCL_TX_CANCEL;
	}

	/** The cancel key: a new call, then polls while the app's action is pending (0); true unless it answers 1 (go on). */
	boolean pinCancelled() {
		long until = System.currentTimeMillis() + CARD_WAIT_MS;
		for (int status = 0;; status = 1) {
			Answer a = raise(EV_CANCEL_PIN_CONFIRM, (cb, b) -> cb.eventEMVCLCB_Fun_005(b),
					new Bytes.Out().u16(4).u32(1).u8(status).u16(64).toByteArray());
			if (a == null || a.in.u16() != 0 || a.in.u16() != 6)
				return true;
			int action = a.in.take(6)[5];
			if (action != 0 || System.currentTimeMillis() > until)
				return action != 1;
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return true;
			}
		}
	}

	@Override
	public int completeEx(byte[] buf) {
		synchronized (this) {
			try {
				Bytes.In in = frame(buf);
				in.u8();
				byte[] arc = in.take(2), iad = in.take(in.u32()), scripts = in.take(in.u32());
				if (pending == null) {
					reply(buf, outcome(null, null, null));
					return error(CtEMVCL.d_EMVCL_PAYMENT_NOT_SUPPORT_COMPLETE);
				}
				Map<Integer, byte[]> chip = new LinkedHashMap<>(pending);
				boolean approved = Arrays.equals(arc, "00".getBytes(StandardCharsets.US_ASCII));
				int cid = approved ? 0x40 : 0x00;
				chip.put(0x8A, arc);
				if (iad.length > 0)
					chip.put(0x91, iad);
				chip.put(0x9F27, new byte[] { (byte) cid });
				// The second cryptogram hashes the first together with the CID and the issuer's
				// answer. As with 9F26 in run, no card key is involved.
				chip.put(0x9F26, Arrays.copyOf(sha1(new byte[] { (byte) cid }, arc, iad, chip.get(0x9F26)), 8));
				Bytes.Out results = new Bytes.Out();
				Map<Integer, byte[]> issuer = tlvs(scripts);
				// Issuer scripts are never sent to the card, and no APDU event is raised for them.
				// Each top-level script is reported in 9F5B as result byte 20 (processed
				// successfully), followed by its 9F18 identifier or four zero bytes.
				for (Map.Entry<Integer, byte[]> s : issuer.entrySet()) {
					byte[] id = tlvs(s.getValue()).getOrDefault(0x9F18, new byte[4]);
					results.u8(0x20).add(Arrays.copyOf(id, 4));
				}
				if (results.size() > 0)
					chip.put(0x9F5B, results.toByteArray());
				message(approved ? MSG_APPROVED : MSG_DECLINED, ST_CARD_READ_OK, approved ? "APPROVED" : "DECLINED");
				tone(approved ? CtEMVCL.d_EMVCL_EVENT_AUDIO_TONE_CARD_READ_OK : CtEMVCL.d_EMVCL_EVENT_AUDIO_TONE_ALERT);
				reply(buf, outcome(pendingCard, chip, new Bytes.Out().tlv(0xDF8129, new byte[] { (byte) (approved ? 0x10 : 0x20) }).toByteArray()));
				pending = null;
				return CtEMVCL.d_EMVCL_RC_DATA;
			} catch (RuntimeException e) {
				reply(buf, outcome(null, null, null));
				return error(CtEMVCL.d_EMVCL_INVALID_PARA);
			}
		}
	}

	@Override
	public synchronized int detectTransactionEx(byte[] buf) {
		Bytes.Out o = new Bytes.Out();
		try {
			Bytes.In in = frame(buf);
			in.u16();
			txn = tlvs(in.take(in.u32()));
			int aidCap = in.u8(), aidRspCap = in.u32(), ppseCap = in.u32();
			if (card == null || card.apps.isEmpty()) {
				reply(buf, o.u8(0).u32(0).u32(0).toByteArray());
				return error(CtEMVCL.d_EMVCL_RC_NO_CARD);
			}
			String[] app = card.selected();
			byte[] aid = Bytes.hex(app[0]), fci = fci(app), ppse = ppse(card);
			apdu(Bytes.hex("00A404000E325041592E5359532E444446303100"), ppse);
			apdu(new Bytes.Out().add(Bytes.hex("00A40400")).u8(aid.length).add(aid).u8(0).toByteArray(), fci);
			if (aid.length > aidCap || fci.length > aidRspCap || ppse.length > ppseCap) {
				reply(buf, o.u8(0).u32(0).u32(0).toByteArray());
				return error(CtEMVCL.d_EMVCL_BUF_OVERFLOW);
			}
			reply(buf, o.u8(aid.length).add(aid).u32(fci.length).add(fci).u32(ppse.length).add(ppse).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new Bytes.Out().u8(0).u32(0).u32(0).toByteArray());
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public int cancelTransaction(byte[] buf) {
		cancel = true;
		synchronized (this) {
			pending = null;
			reply(buf, new byte[0]);
		}
		return 0;
	}

	@Override
	public synchronized int getCardData(byte[] buf) {
		byte[] none = new Bytes.Out().u16(0).u16(0).u16(0).u16(0).toByteArray();
		try {
			Bytes.In in = frame(buf);
			in.u32();
			in.u32();
			int txnLen = in.u32(), tagLen = in.u32();
			in.take(txnLen);
			List<Integer> wanted = tags(in.take(tagLen));
			int aidCap = in.u16(), aidRspCap = in.u16(), ppseCap = in.u16(), dataCap = in.u16();
			if (card == null || card.apps.isEmpty()) {
				reply(buf, none);
				return error(CtEMVCL.d_EMVCL_RC_NO_CARD);
			}
			String[] app = card.selected();
			Map<Integer, byte[]> rec = records(card, app), got = new LinkedHashMap<>();
			boolean prot = protectedPan(card.pan);
			for (int t : wanted)
				if (rec.containsKey(t) && !(prot && (t == 0x5A || t == 0x57)))
					got.put(t, rec.get(t));
			byte[] aid = Bytes.hex(app[0]), fci = fci(app), ppse = ppse(card), data = tlvBytes(got);
			if (aid.length > aidCap || fci.length > aidRspCap || ppse.length > ppseCap || data.length > dataCap) {
				reply(buf, none);
				return error(CtEMVCL.d_EMVCL_BUF_OVERFLOW);
			}
			reply(buf, new Bytes.Out().u16(aid.length).u16(fci.length).u16(ppse.length).u16(data.length).add(aid).add(fci).add(ppse)
					.add(data).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, none);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	@Override
	public synchronized int specialEventRegister(byte[] buf) {
		int rc = 0;
		try {
			Bytes.In in = frame(buf);
			int id = in.u8();
			if (in.u8() == 1)
				events.add(id);
			else
				events.remove(id);
		} catch (RuntimeException e) {
			rc = error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
		reply(buf, new byte[0]);
		return rc;
	}

	@Override
	public synchronized int offlinePin(byte[] buf) {
		int rc = 0;
		try {
			Bytes.In in = frame(buf);
			in.take(12);
			int max = in.u8(), min = in.u8();
			in.take(2);
			int allowNull = in.u8(), bypassByCancel = in.u8();
			reply(buf, new byte[0]);
			if (card == null)
				return error(CtEMVCL.d_EMVCL_RC_NO_CARD);
			String digits = keyed;
			if (digits.isEmpty() && (allowNull == 1 || bypassByCancel == 1)) {
				keyed = "";
				raise(EV_SHOW_PIN_BYPASS, (cb, b) -> cb.eventEMVCLCB_Fun_003(b), new Bytes.Out().u16(4).u8(0).u8(0).u16(30).u16(64).toByteArray());
				Answer bypass = raise(EV_PIN_BYPASS, (cb, b) -> cb.eventEMVCLCB_Fun_004(b), new Bytes.Out().u16(4).u32(1).u16(64).toByteArray());
				// reply [status u16][0006][AA AA 02 00 00 answer]: 1 bypasses the PIN
				return bypass != null && bypass.in.left() >= 10 && bypass.in.take(10)[9] == 1 ? 0 : error(CtEMVCL.d_EMVCL_TX_CANCEL);
			}
			if (digits.length() < min || digits.length() > max) {
				keyed = "";
				return error(CtEMVCL.d_EMVCL_INVALID_PARA);
			}
			rc = pinEntry();
			if (rc != 0)
				return error(rc);
			// The PIN is compared in memory with the card's, and no VERIFY command goes through
			// the APDU event as it would to an EMV card. The status words kept follow a card's:
			// 6983 blocked, 9000 verified, 63Cx with x tries left. Example: pinTries 3 and a wrong
			// PIN give 63C2 and leave 2 tries.
			if (card.pinTries == 0)
				rc = 0x6983;
			else if (entered.equals(card.pin)) {
				card.pinTries = 3;
				rc = 0x9000;
			} else
				rc = 0x63C0 | --card.pinTries;
			raise(EV_OFFLINE_PIN_RESULT, (cb, b) -> cb.eventEMVCLCB_Fun_009(b), new Bytes.Out().u16(6).u32(1).u16(rc).u16(64).toByteArray());
			raise(EV_PIN_TRY_COUNTER, (cb, b) -> cb.eventEMVCLCB_Fun_007(b), new Bytes.Out().u16(5).u32(1).u8(card.pinTries).u16(64).toByteArray());
			return 0;
		} catch (RuntimeException e) {
			reply(buf, new byte[0]);
			return error(CtEMVCL.d_EMVCL_INVALID_PARA);
		}
	}

	// ---------------------------------------------------------------- serviceDispatch

	/** Request [u32 8+dataLen][u32 command][u32 dataLen][data]; reply [u32 packLen][u32 dataLen][00 00][04][rc u32][payload]. */
	@Override
	public int serviceDispatch(byte[] buf) {
		int cmd = 0;
		byte[] data;
		try {
			int packLen = Bytes.u32(buf, 0);
			cmd = Bytes.u32(buf, 4);
			int dataLen = Math.max(0, Math.min(Bytes.u32(buf, 8), packLen - 8));
			data = Arrays.copyOfRange(buf, 12, 12 + dataLen);
		} catch (RuntimeException e) {
			return answer(buf, error(CtEMVCL.d_EMVCL_INVALID_PARA), new byte[0]);
		}
		Bytes.Out payload = new Bytes.Out();
		int rc;
		try {
			rc = command(cmd, new Bytes.In(data, 0, data.length), payload);
		} catch (RuntimeException e) {
			rc = CtEMVCL.d_EMVCL_INVALID_PARA;
			payload.reset();
		}
		if (rc != 0 && cmd != 0x1608)
			error(rc);
		return answer(buf, rc, payload.toByteArray());
	}

	static int answer(byte[] buf, int rc, byte[] payload) {
		Bytes.Out o = new Bytes.Out().u32(11 + payload.length).u32(7 + payload.length).u16(0).u8(4).u32(rc).add(payload);
		byte[] b = o.toByteArray();
		System.arraycopy(b, 0, buf, 0, Math.min(b.length, buf.length));
		return 0;
	}

	private int command(int cmd, Bytes.In in, Bytes.Out out) {
		switch (cmd) {
		case 0x1601: return encryptInfo(in);
		case 0x1602: {
			int index = in.u8(), n = in.u32();
			String digits = new String(in.take(n), StandardCharsets.US_ASCII);
			synchronized (this) {
				if (digits.isEmpty())
					whitelist.remove(index);
				else
					whitelist.put(index, digits);
			}
			return 0;
		}
		case 0x1603:
			synchronized (this) {
				maskChar = (byte) in.u8();
			}
			return 0;
		case 0x1604: {
			int type = in.u8(), on = in.u8(), n = in.u8();
			int[] most = { 0, 6, 4, 4, 3 };
			if (type < 1 || type > 4 || n > most[type])
				return CtEMVCL.d_EMVCL_INVALID_PARA;
			synchronized (this) {
				masks[type] = on == 1 ? n : 0;
			}
			return 0;
		}
		case 0x1607:
			synchronized (this) {
				Bytes.Out ids = new Bytes.Out();
				for (String k : capks.keySet())
					ids.add(Bytes.hex(k));
				out.u32(ids.size()).add(ids.toByteArray());
			}
			return 0;
		case 0x1608:
			synchronized (this) {
				int e = lastError;
				lastError = 0;
				return e;
			}
		case 0x1609:
			synchronized (this) {
				if (card == null)
					return CtEMVCL.d_EMVCL_RC_NO_CARD;
				led(0x04, 0x04);
				return 0;
			}
		case 0x160A:
			synchronized (this) {
				if (card == null) {
					out.u32(0);
					return CtEMVCL.d_EMVCL_RC_NO_CARD;
				}
				apdu(Bytes.hex("00A404000E325041592E5359532E444446303100"), ppse(card));
				out.u32(card.apps.size());
				return 0;
			}
		case 0x160C:
			synchronized (this) {
				int idx = in.u16();
				if (card == null)
					return CtEMVCL.d_EMVCL_RC_NO_CARD;
				if (idx >= card.apps.size())
					return CtEMVCL.d_EMVCL_DATA_NOT_FOUND;
				String[] app = card.apps.get(idx);
				Map<Integer, byte[]> rec = records(card, app);
				byte[] tlv = new Bytes.Out().tlv(0x4F, rec.get(0x4F)).tlv(0x50, rec.get(0x50)).tlv(0x87, new byte[] { (byte) Integer.parseInt(app[2]) })
						.tlv(0x5F28, rec.get(0x5F28)).toByteArray();
				byte[] pan = (protectedPan(card.pan) ? maskPan(card.pan) : card.pan).getBytes(StandardCharsets.US_ASCII);
				Bytes.Out d = new Bytes.Out().u32(tlv.length).add(tlv).u8(rec.get(0x4F).length).add(rec.get(0x4F)).u8(pan.length).add(pan)
						.u8(2).add(rec.get(0x5F28));
				out.u32(d.size()).add(d.toByteArray());
				return 0;
			}
		case 0x160D:
			return selectConfiguration(name(in));
		case 0x160E: {
			in.u32();
			int n = in.u8();
			String name = new String(in.take(n), StandardCharsets.US_ASCII).replace("\0", "");
			in.take(3);
			return selectConfiguration(name);
		}
		case 0x1610: {
			String prefix = new String(in.take(in.u8()), StandardCharsets.US_ASCII);
			int room = in.u32();
			for (String k : KERNELS)
				if (k.equals(prefix)) {
					byte[] v = (k + " kernel " + VERSION).getBytes(StandardCharsets.US_ASCII);
					if (v.length > room)
						return CtEMVCL.d_EMVCL_BUF_OVERFLOW;
					out.u32(v.length).add(v);
					return 0;
				}
			return CtEMVCL.d_EMVCL_KERNEL_NOT_FOUND;
		}
		case 0x1611: {
			String path = new String(in.take(in.u32()), StandardCharsets.US_ASCII);
			if (!path.startsWith("/"))
				return CtEMVCL.d_EMVCL_INVALID_PARA;
			synchronized (this) {
				wdbPath = path;
			}
			return 0;
		}
		case 0x1612: {
			int room = in.u32();
			synchronized (this) {
				byte[] p = wdbPath.getBytes(StandardCharsets.US_ASCII);
				if (p.length > room)
					return CtEMVCL.d_EMVCL_BUF_OVERFLOW;
				out.u32(p.length).add(p);
			}
			return 0;
		}
		case 0x1613:
			synchronized (this) {
				wdbPath = DEFAULT_WDB_PATH;
			}
			return 0;
		case 0x1614: {
			Bytes.In keys = new Bytes.In(in.b, in.p + 4, in.p + 4 + in.u32());
			int rc = 0;
			for (int n = keys.u16(); n > 0; n--) {
				keys.u32();
				int action = keys.u8();
				byte[] rid = keys.take(5);
				int index = keys.u8();
				byte[] mod = keys.take(keys.u16()), exp = keys.take(keys.u8()), hash = keys.take(keys.u8());
				int r;
				synchronized (this) {
					r = capk(action, rid, index, mod, exp, hash);
				}
				if (rc == 0)
					rc = r;
			}
			return rc;
		}
		case 0x1615:
			synchronized (this) {
				readyToRead = (byte) in.u8();
			}
			return 0;
		case 0x1616: {
			in.u32();
			synchronized (this) {
				if (card == null)
					return CtEMVCL.d_EMVCL_RC_NO_CARD;
				return pinEntry();
			}
		}
		case 0x1625:
			synchronized (this) {
				keyed = "";
			}
			return 0;
		case 0x1627: {
			in.u32();
			int mode = in.u8();
			Map<String, Integer> set = new HashMap<>();
			for (int n = in.u16(); n > 0; n--) {
				byte[] aid = in.take(in.u8()), kid = in.take(in.u8());
				if (kid.length == 0)
					return CtEMVCL.d_EMVCL_INVALID_PARA;
				set.put(Bytes.hex(aid), kid[0] & 0xFF);
			}
			synchronized (this) {
				if (mode == 2)
					defaultKernel.clear();
				else if (mode == 1)
					defaultKernel.keySet().removeAll(set.keySet());
				else
					defaultKernel.putAll(set);
			}
			return 0;
		}
		case 0x1722:
			return configurationBlock(in);
		case 0x1723:
			synchronized (this) {
				configFiles.clear();
			}
			return 0;
		case 0x1724: {
			String name = name(in);
			synchronized (this) {
				if (configFiles.remove(name) == null)
					return CtEMVCL.d_EMVCL_DATA_NOT_FOUND;
			}
			return 0;
		}
		default:
			return CtEMVCL.d_EMVCL_FUN_NOT_SUPPORT;
		}
	}

	static String name(Bytes.In in) {
		return new String(in.take(in.left()), StandardCharsets.US_ASCII).replace("\0", "");
	}

	synchronized int selectConfiguration(String name) {
		if (!configFiles.containsKey(name))
			return CtEMVCL.d_EMVCL_DATA_NOT_FOUND;
		debug("configuration " + name + " active");
		return 0;
	}

	/** One block of a configuration file: 00 (replacing all files) or 03 (adding one) starts it, 01 continues, 02 ends with the SHA-1 of the data. */
	synchronized int configurationBlock(Bytes.In in) {
		int type = in.u8(), n = in.u8();
		String name = n == 0 ? "" : new String(in.take(n), StandardCharsets.US_ASCII).replace("\0", "");
		byte[] block = in.take(in.u32());
		if (type == 0x00 || type == 0x03) {
			upload = new ByteArrayOutputStream();
			uploadName = name;
			uploadReplaces = type == 0x00;
			upload.write(block, 0, block.length);
			return 0;
		}
		if (upload == null || !name.equals(uploadName))
			return CtEMVCL.d_EMVCL_INVALID_PARA;
		if (type == 0x01) {
			upload.write(block, 0, block.length);
			return 0;
		}
		if (type != 0x02)
			return CtEMVCL.d_EMVCL_INVALID_PARA;
		byte[] file = upload.toByteArray();
		upload = null;
		if (!Arrays.equals(block, sha1(file)))
			return CtEMVCL.d_EMVCL_RC_INVALID_DATA;
		if (uploadReplaces)
			configFiles.clear();
		configFiles.put(name, file);
		debug("configuration file '" + name + "' loaded, " + file.length + " bytes");
		return 0;
	}

	/** Data encryption settings (0x1601): checked and kept; from then on card data goes out masked. */
	synchronized int encryptInfo(Bytes.In in) {
		int version = in.u32(), keyType = in.u8();
		in.u32();
		in.u32();
		int method = in.u8();
		byte[] icv = in.take(in.u8());
		in.take(in.u8());
		int checksum = in.u8(), padding = in.u8();
		in.take(3);
		if (version >= 3) {
			in.take(3);
			in.take(8);
			in.u8();
			in.take(in.u8());
			in.take(3);
		}
		boolean known = keyType == CtEMVCL.KeyType_3DES || keyType == CtEMVCL.KeyType_3DES_DUKPT || keyType == CtEMVCL.KeyType_AES
				|| keyType == CtEMVCL.KeyType_AES_DUKPT;
		if (!known || method > CtEMVCL.DATA_ENCRYPT_METHOD_CBC || method == CtEMVCL.DATA_ENCRYPT_METHOD_CBC && icv.length == 0
				|| checksum > CtEMVCL.ChecksumType_SHA256 && checksum != CtEMVCL.ChecksumType_NONE || padding > CtEMVCL.PaddingMethod_PKCS7)
			return CtEMVCL.d_EMVCL_INVALID_PARA;
		encryptInfo = Arrays.copyOfRange(in.b, 0, in.p);
		return 0;
	}
}
