/*
 * Builds the terminal for the EMV tests: a SecureModule loaded with three keys, and the EMV, EDL
 * and manual-entry callback services built on it. Those services are registered with
 * ShadowServiceManager under the names the CtEMV classes look up. Each new instance registers
 * again, and the tests rely on the latest registration being the one found. Static helpers build
 * EMVSecureDataInfo values and reply frames for overridden dispatch, and run JCE encryption and
 * decryption to check results. keypad and type lay out key rectangles and touch their centres.
 */
package CTOS;

import CTOS.emv.EMVSecureDataInfo;
import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVEDLAPI;
import android.binder.aidl.IEMVManualEntryCallbackService;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.EmvEdlService;
import terminal.services.EmvService;
import terminal.services.ManualEntryCallbackService;
import terminal.services.SecureModule;

/** The terminal of the EMV tests: a secure module with keys and the service stand-ins, registered as the host does. */
class EmvTerminal {
	/**
	 * Uppercase, so formatHex output matches the expected strings.
	 */
	static final HexFormat HEX = HexFormat.of().withUpperCase();
	/** 3DES DUKPT at key set 1 index 1, AES at 2/1, 3DES at 3/1. */
	static final byte[] TDES_KEY = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
	static final byte[] AES_KEY = HEX.parseHex("2B96DC16D895EAC5D16AA9E46EF442DD");
	static final String TRACK1 = "%B4761739001010119^CARDHOLDER/TEST^2512201100000000000000000000000?";
	static final String TRACK2 = ";4761739001010119=25122011000000000000?";
	/**
	 * The PAN carried in both tracks.
	 */
	static final String PAN = "4761739001010119";

	final SecureModule module = new SecureModule();
	final ManualEntryCallbackService callbacks = new ManualEntryCallbackService();
	final EmvService emv;
	final EmvEdlService edl;

	EmvTerminal() {
		this(null, null);
	}

	/** With emv or edl replaced when given. */
	EmvTerminal(EmvService emv, EmvEdlService edl) {
		// Keys load before the services are built on the module.
		module.loadKey(1, 1, SecureModule.KEY_3DES_DUKPT, TDES_KEY);
		module.loadKey(2, 1, SecureModule.KEY_AES, AES_KEY);
		module.loadKey(3, 1, SecureModule.KEY_3DES, TDES_KEY);
		this.emv = emv != null ? emv : new EmvService(module, callbacks);
		// edl is built on this.emv, so a replaced emv is the one it uses.
		this.edl = edl != null ? edl : new EmvEdlService(module, this.emv);
		// Registers the services even when they were replaced.
		register(this.emv, callbacks, this.edl);
	}

	static void register(IEMVAPI emv, IEMVManualEntryCallbackService callbacks, IEMVEDLAPI edl) {
		ShadowServiceManager.addBinderService("android.binder.emv", IEMVAPI.class, emv);
		ShadowServiceManager.addBinderService("android.binder.emvextmanualentrycallback", IEMVManualEntryCallbackService.class, callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvedl", IEMVEDLAPI.class, edl);
	}

	/** A dispatch reply [T][R][00 00][rcLen][rc][data] with T = R + 4 + skew. */
	static void frame(byte[] buf, int skew, int rcLen, long rc, byte[] data) {
		// Zeroed first so no bytes of an earlier reply remain.
		Arrays.fill(buf, (byte) 0);
		// R counts the two zero bytes, the rcLen byte, the code and the data, with a negative
		// rcLen counted as 0; rcLen 4 and 19 data bytes give 26.
		int r = 3 + Math.max(rcLen, 0) + data.length;
		// With skew 0, T = R + 4 and so covers the R field as well; any other skew makes T
		// disagree.
		put(buf, 0, 4, r + 4 + skew);
		put(buf, 4, 4, r);
		buf[10] = (byte) rcLen;
		// Nothing is written when rcLen is 0 or less.
		put(buf, 11, rcLen, rc);
		System.arraycopy(data, 0, buf, 11 + Math.max(rcLen, 0), data.length);
	}

	static void put(byte[] buf, int off, int len, long v) {
		// Big-endian: the low len bytes of v, most significant first; put(buf, 0, 4, 30) writes 00
		// 00 00 1E.
		for (int i = 0; i < len; i++)
			buf[off + i] = (byte) (v >> 8 * (len - 1 - i));
	}

	static EMVSecureDataInfo info(int keyType, int keySet, int cipherMethod, byte[] icv, int checksumType, int padding) {
		EMVSecureDataInfo info = new EMVSecureDataInfo();
		// Key index is 1 for every info, as for all three loaded keys.
		info.version = 1;
		info.keyType = (byte) keyType;
		info.cipherKeySet = keySet;
		info.cipherKeyIndex = 1;
		info.cipherMethod = (byte) cipherMethod;
		info.ICVLen = (byte) icv.length;
		info.ICV = icv;
		info.checksumType = (byte) checksumType;
		info.paddingMethod = (byte) padding;
		return info;
	}

	static byte[] tdes(byte[] key) {
		// Two-key 3DES becomes the 24-byte K1 K2 K1 form DESede takes: copyOf zero-fills bytes 16
		// to 23, then the first 8 bytes are copied there.
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		return k;
	}

	static byte[] crypt(int mode, String transformation, byte[] key, byte[] icv, byte[] data) throws Exception {
		// The algorithm name is the part before the first '/', e.g. DESede; a transformation
		// without '/' makes substring throw.
		String alg = transformation.substring(0, transformation.indexOf('/'));
		Cipher c = Cipher.getInstance(transformation);
		// A null icv is for modes without an IV, such as ECB.
		if (icv == null)
			c.init(mode, new SecretKeySpec(key, alg));
		else
			c.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(icv));
		return c.doFinal(data);
	}

	static byte[] decrypt(String transformation, byte[] key, byte[] icv, byte[] data) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, transformation, key, icv, data);
	}

	/** A session key encrypted (ECB) under key. */
	static byte[] wrap(String alg, byte[] key, byte[] sessionKey) throws Exception {
		// NoPadding needs the session key to be a whole number of cipher blocks, as the 16-byte
		// keys here are.
		return crypt(Cipher.ENCRYPT_MODE, alg + "/ECB/NoPadding", key, null, sessionKey);
	}

	/** A 3x4 keypad, 100 px keys: 1 2 3 / 4 5 6 / 7 8 9 / R 0 A, and C beside it. Rows {left, top, right, bottom, key}. */
	static int[][] keypad() {
		String keys = "123456789R0AC";
		int[][] rows = new int[keys.length()][];
		// Index i goes to column i % 3 and row i / 3, so C at index 12 lands in a fifth row at
		// left 0, top 400.
		for (int i = 0; i < rows.length; i++)
			rows[i] = new int[] { i % 3 * 100, i / 3 * 100, i % 3 * 100 + 100, i / 3 * 100 + 100, keys.charAt(i) };
		return rows;
	}

	/** The cardholder touches the centre of the key of each character. */
	void type(int[][] keys, String chars) {
		// Each character sends one touch at its key's centre, e.g. '5' at (150, 150); a character
		// with no key sends none.
		for (char c : chars.toCharArray())
			for (int[] k : keys)
				if (k[4] == c)
					emv.touch((k[0] + k[2]) / 2, (k[1] + k[3]) / 2);
	}
}
