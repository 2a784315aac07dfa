/*
 * Drives one Robolectric test that loads two raw keys into a SecureModule, registers the EMV,
 * manual-entry callback and EDL services with ShadowServiceManager, and then calls the CTOS client
 * classes in one fixed sequence, printing each result. Card data enters through emv.swipe and
 * emv.touch, and each encrypted output is decrypted again here with JCE to show what the acquirer
 * recovers. Later sections rely on earlier ones: the EDL lookup uses the card swiped in the MSR
 * section, and manual entry touches the key rectangles the image PIN pad reported. Calls that wait
 * on the UI go through offMainThread so the main looper keeps running.
 */
import static org.robolectric.Shadows.shadowOf;

import CTOS.CtEMVCusPINPadbyImg;
import CTOS.CtEMVEDL;
import CTOS.CtEMVInternal;
import CTOS.CtEMVMSR;
import CTOS.CtEMVManualEntry;
import CTOS.EMVEDLBinInfo;
import CTOS.EMVEDLEncryptedData;
import CTOS.emv.EMVMSREncryptedTracks;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVManualEntryEncryptedData;
import CTOS.emv.EMVManualEntryEvent;
import CTOS.emv.EMVSecureDataInfo;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVEDLAPI;
import android.binder.aidl.IEMVManualEntryCallbackService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.EmvEdlService;
import terminal.services.EmvService;
import terminal.services.ManualEntryCallbackService;
import terminal.services.SecureModule;

/**
 * Plays the host app on a 720x1280 terminal: registers the stand-ins of the EMV, manual-entry callback and EDL
 * services, then runs the jobs of CtEMVInternal, CtEMVMSR, CtEMVEDL, CtEMVCusPINPadbyImg and CtEMVManualEntry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmvExample {
	/**
	 * Upper-case hex codec used for the constants, the session keys parsed in run() and hex()
	 * output; parseHex takes an even-length string with no separators, so "0A1B" becomes {0x0A,
	 * 0x1B}.
	 */
	static final HexFormat HEX = HexFormat.of().withUpperCase();
	/** Keys injected into the secure module: a 3DES DUKPT key at key set 1 index 1, an AES key at key set 2 index 1. */
	static final byte[] TDES_KEY = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
	/**
	 * Sixteen bytes, used as is by wrap() for AES, whereas the 16-byte 3DES key must go through
	 * tdes() before JCE accepts it.
	 */
	static final byte[] AES_KEY = HEX.parseHex("2B96DC16D895EAC5D16AA9E46EF442DD");
	/**
	 * Both tracks carry the same 16-digit PAN, 4761739001010119, which the masking and white-list
	 * steps later work on.
	 */
	static final String TRACK1 = "%B4761739001010119^CARDHOLDER/TEST^2512201100000000000000000000000?";
	static final String TRACK2 = ";4761739001010119=25122011000000000000?";
	/**
	 * The first line is a '#' comment naming the columns; the last column holds its own
	 * ';'-separated entries, each a name followed by five ':'-separated values, for example
	 * CVV:1:3:3:NNN:Security code.
	 */
	static final String WHITE_LIST = "# binStart;binEnd;brand;type;cipher;panLenMin;panLenMax;mask1;mask2;mask3;fields\n"
			+ "476173;476199;VISA;CREDIT;1;16;19;6;4;0;EXPDATE:1:4:4:MMYY:Expiry date;CVV:1:3:3:NNN:Security code\n"
			+ "510000;559999;MASTERCARD;DEBIT;1;16;16;6;4;0;CVV:1:3:3:NNN:CVC2\n";

	static String hex(byte[] b) {
		// A null array prints as the word null rather than throwing; {0x0A, 0xFF} prints as 0AFF.
		return b == null ? "null" : HEX.formatHex(b);
	}

	static String rc(int rc) {
		// Success prints as a bare 0 and any other code as the eight hex digits of its
		// two's-complement bits, so -1 prints as 0xFFFFFFFF.
		return rc == 0 ? "0" : String.format("0x%08X", rc);
	}

	static void print(String call, Object result) {
		// Indents each result under its section heading in the form call = result.
		System.out.println("  " + call + " = " + result);
	}

	/** The acquirer's side: decrypts with the key the terminal used. */
	static byte[] decrypt(String transformation, byte[] key, byte[] icv, byte[] data) throws Exception {
		// The key algorithm is the text before the first '/', e.g. DESede from
		// DESede/CBC/PKCS5Padding; a transformation with no '/' makes indexOf return -1 and
		// substring throw.
		String alg = transformation.substring(0, transformation.indexOf('/'));
		Cipher c = Cipher.getInstance(transformation);
		// ECB callers pass a null ICV because that mode takes no IV; CBC callers must pass the ICV
		// the terminal was configured with, or the first block decrypts wrongly.
		if (icv == null)
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
		else
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(icv));
		return c.doFinal(data);
	}

	/** A session key as the terminal is given it: encrypted (ECB) under the key it is stored below. */
	static byte[] wrap(String alg, byte[] key, byte[] sessionKey) throws Exception {
		// With NoPadding the session key length must be a multiple of the block size, 8 for DESede
		// and 16 for AES; every session key here is 16 bytes, so each wraps to 16 bytes.
		Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
		return c.doFinal(sessionKey);
	}

	/** A double-length 3DES key as JCE takes it: K1 K2 K1. */
	static byte[] tdes(byte[] key) {
		// copyOf keeps bytes 0..15 and zero-fills 16..23, then arraycopy overwrites 16..23 with
		// bytes 0..7; a 24-byte input would lose its third part, so 16 bytes are expected.
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		return k;
	}

	/** Runs a call that waits for the UI on a worker thread while the main looper runs, as on a device. */
	static <T> T offMainThread(Callable<T> job) throws Exception {
		// The test thread is the main looper's thread, so a job run inline that waits for work
		// posted to that looper would never return.
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task).start();
		while (!task.isDone()) {
			// Each pass advances the looper clock 50 ms so posted and delayed UI work runs, while
			// the real 10 ms sleep gives the worker time between passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// A failure inside the job is rethrown here wrapped in an ExecutionException.
		return task.get();
	}

	/** The cardholder touches the centre of the key of each character (key rows {left, top, right, bottom, key}). */
	static void type(EmvService emv, int[][] keys, String chars) {
		// Each character is matched against the key code in column 4 and the integer centre is
		// touched, e.g. {100, 400, 300, 560} is touched at (200, 480); a character with no key is
		// skipped and one whose code appears twice is touched twice.
		for (char c : chars.toCharArray())
			for (int[] k : keys)
				if (k[4] == c)
					emv.touch((k[0] + k[2]) / 2, (k[1] + k[3]) / 2);
	}

	/** The texts of the PIN pad's title and PIN digits fields (the text views with an id) under v. */
	static String texts(View v) {
		// A text view with an id ends the descent and prints bracketed, e.g. [Enter PIN]; views
		// without an id add nothing, and group children are visited depth first in child order.
		if (v instanceof TextView t && t.getId() != View.NO_ID)
			return "[" + t.getText() + "]";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup g)
			for (int i = 0; i < g.getChildCount(); i++)
				s.append(texts(g.getChildAt(i)));
		return s.toString();
	}

	/** The image files the key views under v show, with the colour of each image. */
	static String images(View v) {
		StringBuilder s = new StringBuilder();
		// Only image views whose bitmap the shadow records as created from a file are listed, as "
		// name=#RRGGBB" from pixel (0, 0) with the alpha byte masked off.
		if (v instanceof ImageView i && i.getDrawable() instanceof BitmapDrawable d && shadowOf(d.getBitmap()).getCreatedFromPath() != null)
			s.append(' ').append(new File(shadowOf(d.getBitmap()).getCreatedFromPath()).getName())
					.append(String.format("=#%06X", d.getBitmap().getPixel(0, 0) & 0xFFFFFF));
		if (v instanceof ViewGroup g)
			for (int c = 0; c < g.getChildCount(); c++)
				s.append(images(g.getChildAt(c)));
		return s.toString();
	}

	/**
	 * Builds the record passed to setTracksEncryptInfo and setEncryptInfo; the key index is always
	 * 1 and only the key set varies. icv must not be null because its length is read, and an empty
	 * array gives ICVLen 0 as the ECB call uses.
	 */
	static EMVSecureDataInfo encryptInfo(int keyType, int keySet, int cipherMethod, byte[] icv, int checksumType) {
		EMVSecureDataInfo info = new EMVSecureDataInfo();
		info.version = 1;
		info.keyType = (byte) keyType;
		info.cipherKeySet = keySet;
		info.cipherKeyIndex = 1;
		info.cipherMethod = (byte) cipherMethod;
		info.ICVLen = (byte) icv.length;
		info.ICV = icv;
		info.checksumType = (byte) checksumType;
		info.paddingMethod = 0x02; // PKCS#7
		info.SS_ESIncluded = 1;
		return info;
	}

	@Test
	public void run() throws Exception {
		// The host's part: the terminal's services, registered before the CTOS classes look them up.
		SecureModule module = new SecureModule();
		// Set 1 index 1 and set 2 index 1 are the slots the MSR, EDL and manual-entry sections
		// select, and every session key below is wrapped under one of these same raw keys.
		module.loadKey(1, 1, SecureModule.KEY_3DES_DUKPT, TDES_KEY);
		module.loadKey(2, 1, SecureModule.KEY_AES, AES_KEY);
		ManualEntryCallbackService callbacks = new ManualEntryCallbackService();
		EmvService emv = new EmvService(module, callbacks);
		// The EDL service is built on the same EmvService instance the MSR section swipes into,
		// which is how the EDL section works on that card.
		EmvEdlService edlService = new EmvEdlService(module, emv);
		// Each addBinderService must run before the first CTOS constructor below, since those look
		// the services up by these names.
		ShadowServiceManager.addBinderService("android.binder.emv", IEMVAPI.class, emv);
		ShadowServiceManager.addBinderService("android.binder.emvextmanualentrycallback", IEMVManualEntryCallbackService.class, callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvedl", IEMVEDLAPI.class, edlService);

		System.out.println("== CtEMVInternal: EMV service maintenance");
		CtEMVInternal internal = new CtEMVInternal();
		print("CTOS_GetLibVersion(64)", internal.CTOS_GetLibVersion((short) 64));
		print("CTOS_GetLibVersion(9)", internal.CTOS_GetLibVersion((short) 9));
		// emv.resets() is read after the call so the line shows whether the reset reached the
		// service.
		print("CTOS_SystemReset()", rc(internal.CTOS_SystemReset()) + " (secure-module resets: " + emv.resets() + ")");
		print("setDebug(1, 2)", internal.setDebug((byte) 1, (byte) 2) + " (service debug bytes " + hex(emv.debug()) + ")");

		System.out.println("== CtEMVMSR: secure swipe (3DES DUKPT key 1/1 under a session key, CBC, SHA-256 checksum)");
		CtEMVMSR msr = new CtEMVMSR();
		byte[] msrSessionKey = HEX.parseHex("89ABCDEF0123456776543210FEDCBA98");
		byte[] icv = HEX.parseHex("0001020304050607");
		print("initialize()", rc(msr.initialize()));
		print("enableTracks(true, true, false)", rc(msr.enableTracks(true, true, false)));
		// Key set 1 matches the 3DES key loaded above, and the 8-byte ICV is one DES block as CBC
		// needs.
		print("setTracksEncryptInfo(...)", rc(msr.setTracksEncryptInfo(encryptInfo(SecureModule.KEY_3DES_DUKPT, 1, 1, icv, 0x02))));
		// The session key is encrypted under the stored key expanded to K1 K2 K1.
		byte[] wrapped = wrap("DESede", tdes(TDES_KEY), msrSessionKey);
		print("setTracksEncrpytedSK(" + hex(wrapped) + ")", rc(msr.setTracksEncrpytedSK(wrapped, wrapped.length)));
		print("setTracksMaskChar('*')", rc(msr.setTracksMaskChar((byte) '*')));
		print("setPANMaskChar('X')", rc(msr.setPANMaskChar((byte) 'X')));
		// Runs before any swipe, so it prints the error code the label names.
		print("readTracks() with no card swiped", rc(msr.readTracks()) + " (d_EMVMSR_ERR_NO_SWIPE)");
		System.out.println("  -- card swiped: " + TRACK1 + " / " + TRACK2);
		// Track 3 is passed as null, matching enableTracks(true, true, false).
		emv.swipe(TRACK1, TRACK2, null);
		print("readTracks()", rc(msr.readTracks()));
		EMVMSRTracksLen lens = msr.getTracksLen();
		print("getTracksLen()", "track 1 " + lens.track1Enabled + "/" + lens.track1Len + ", track 2 " + lens.track2Enabled + "/"
				+ lens.track2Len + ", track 3 " + lens.track3Enabled + "/" + lens.track3Len);
		EMVMSREncryptedTracks enc = msr.getEncrptedTracks();
		print("getEncrptedTracks() track 1", hex(enc.track1EncryptedData) + ", KSN " + hex(enc.track1KSN));
		print("getEncrptedTracks() track 2", hex(enc.track2EncryptedData) + ", KSN " + hex(enc.track2KSN));
		print("getEncrptedTracks() track 2 checksum", hex(enc.track2Checksum));
		byte[] sessionKey24 = tdes(msrSessionKey);
		// tdes() expands the session key for JCE; PKCS5Padding on an 8-byte block cipher is the
		// PKCS#7 padding set in encryptInfo, and icv is the one given to setTracksEncryptInfo.
		print("  track 2 as the acquirer decrypts it", new String(decrypt("DESede/CBC/PKCS5Padding", sessionKey24, icv, enc.track2EncryptedData), StandardCharsets.US_ASCII));
		EMVMSRMaskedTracks masked = msr.getMaskedTracks();
		print("getMaskedTracks()", new String(masked.track1maskedData) + " / " + new String(masked.track2maskedData)
				+ " / track 3 length " + masked.track3maskedDataLen);
		print("getMaskedPAN()", new String(msr.getMaskedPAN()));
		// Key presses are queued before the call because secureDataInputForOnlinePin reads them
		// while it runs; the trailing A is Enter.
		emv.press("1234A");
		print("secureDataInputForOnlinePin(0), cardholder keys 1234 Enter", rc(msr.secureDataInputForOnlinePin(0)));
		print("  encrypted PIN block going online", hex(emv.onlinePinBlock()));
		// Only the first 8 bytes, one DES block, are decrypted, in ECB with no IV.
		print("  PIN block as the acquirer decrypts it", hex(decrypt("DESede/ECB/NoPadding", sessionKey24, null,
				Arrays.copyOf(emv.onlinePinBlock(), 8))) + " (format 0: PIN 1234 XOR PAN)");

		System.out.println("== CtEMVEDL: white list and P2PE for the card just swiped");
		CtEMVEDL edl = new CtEMVEDL();
		print("initialize()", rc(edl.initialize()));
		// The list is read from an in-memory stream; the '#' header line is why three lines give
		// two entries.
		byte[] file = WHITE_LIST.getBytes(StandardCharsets.UTF_8);
		print("setWhiteListFile(" + file.length + " bytes, 2 entries)", rc(edl.setWhiteListFile(new ByteArrayInputStream(file))));
		EMVEDLBinInfo bin = new EMVEDLBinInfo();
		// PAN 4761739001010119 begins 476173, inside the first row's range 476173..476199, and its
		// 16 digits lie within 16..19.
		print("getWhiteListMatchedBinInfo()", rc(edl.getWhiteListMatchedBinInfo(bin)));
		print("  match", bin.isMatch + ", BIN " + new String(bin.binStart) + ".." + new String(bin.binEnd) + ", " + new String(bin.brand) + " "
				+ new String(bin.type) + ", encrypt " + bin.isCipher + ", PAN length " + bin.panLenMin + ".." + bin.panLenMax
				+ (bin.invalidPanLen ? " (invalid)" : " (valid)") + ", masks " + bin.maskDigit1_BeginOfPan + "/" + bin.maskDigit2_EndOfPan);
		print("  prompts", "expiry " + bin.expdatePrompt + " '" + new String(bin.expdateLabel) + "' " + new String(bin.expdateFormat)
				+ ", CVV " + bin.cvvPrompt + " '" + new String(bin.cvvLabel) + "' " + bin.cvvLenMin + ".." + bin.cvvLenMax
				+ ", postcode " + bin.gotPostcode + ", address " + bin.gotAddr);
		byte[] edlSessionKey = HEX.parseHex("000102030405060708090A0B0C0D0E0F");
		byte[] edlIcv = HEX.parseHex("F0E0D0C0B0A090807060504030201000");
		print("setEncMode(1)", rc(edl.setEncMode(1)));
		// Key set 2 index 1 holds AES_KEY, so setSessionKey below must receive a session key
		// wrapped under that key.
		print("setEncKey(2, 1)", rc(edl.setEncKey(2, 1)));
		print("setCipherMethod(CBC)", rc(edl.setCipherMethod((byte) 1)));
		// Sixteen bytes, one AES block, as CBC needs.
		print("setICV(...)", rc(edl.setICV(edlIcv, edlIcv.length)));
		byte[] edlWrapped = wrap("AES", AES_KEY, edlSessionKey);
		print("setSessionKey(" + hex(edlWrapped) + ")", rc(edl.setSessionKey(edlWrapped, edlWrapped.length)));
		// The first argument is the number of array entries: two tags here, one value in
		// requestToken.
		print("requestSensitiveEmvData(2, {5A, 5F24})", rc(edl.requestSensitiveEmvData(2, new int[] { 0x5A, 0x5F24 })));
		print("requestToken(1, {2})", rc(edl.requestToken(1, new int[] { 2 })));
		EMVEDLEncryptedData e2e = new EMVEDLEncryptedData();
		print("getEncryption()", rc(edl.getEncryption(e2e)) + ", " + e2e.encryptedDataLen + " bytes " + hex(e2e.encryptedData) + ", KSN length " + e2e.KSNLen);
		// Uses the unwrapped session key and edlIcv, the same pair given to setSessionKey and
		// setICV.
		print("  as the acquirer decrypts it", hex(decrypt("AES/CBC/PKCS5Padding", edlSessionKey, edlIcv, e2e.encryptedData)));
		print("getWDBPath()", rc(edl.getWDBPath()) + ", " + edl.getRtnString());
		// The white list was loaded under the first path, so the lookup below runs against a
		// database never given it.
		print("changeWDBPath(/sdcard/edl/other.db)", rc(edl.changeWDBPath("/sdcard/edl/other.db")));
		print("getWDBPath()", rc(edl.getWDBPath()) + ", " + edl.getRtnString());
		bin = new EMVEDLBinInfo();
		print("getWhiteListMatchedBinInfo() in the other database", rc(edl.getWhiteListMatchedBinInfo(bin)) + ", match " + bin.isMatch);
		// The path is reset before deleteWhiteListFile so the delete acts on the database holding
		// the list; the lookup after it reuses bin from the other-database check.
		print("resetWDBPath()", rc(edl.resetWDBPath()));
		print("deleteWhiteListFile()", rc(edl.deleteWhiteListFile()));
		print("getWhiteListMatchedBinInfo() after the delete", rc(edl.getWhiteListMatchedBinInfo(bin)) + ", match " + bin.isMatch);
		print("CtEMVMSR.flushTracksBuffer()", rc(msr.flushTracksBuffer()) + ", getMaskedPAN() now " + msr.getMaskedPAN());

		System.out.println("== CtEMVCusPINPadbyImg: image style, placeholder key images from examples/pinpad/");
		// setup() takes the activity through create, start and resume; the qualifiers give 360x640
		// dp at xhdpi density 2, which is 720x1280 px.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The pad's views are added under this frame, which images(), texts() and the child counts
		// after removeAllView inspect.
		ViewGroup content = activity.findViewById(android.R.id.content);
		CtEMVCusPINPadbyImg pad = new CtEMVCusPINPadbyImg();
		CtEMVCusPINPadbyImg.VKBD[] digits = { pad.VKBD_0, pad.VKBD_1, pad.VKBD_2, pad.VKBD_3, pad.VKBD_4, pad.VKBD_5, pad.VKBD_6,
				pad.VKBD_7, pad.VKBD_8, pad.VKBD_9 };
		// digits[i] is the key for digit i, so each gets the file named after its digit.
		for (int i = 0; i < 10; i++)
			digits[i].filepath = new File("examples/pinpad/" + i + ".png");
		pad.VKBD_ENTER.filepath = new File("examples/pinpad/enter.png");
		pad.VKBD_CLEAR.filepath = new File("examples/pinpad/backspace.png");
		pad.VKBD_CANCEL.filepath = new File("examples/pinpad/cancel.png");
		pad.VKBD_EX_FUNCTIONKEY1.filepath = new File("examples/pinpad/f1.png");
		pad.VKBD_EX_FUNCTIONKEY2.filepath = new File("examples/pinpad/f2.png");
		pad.VKBD_EX_FUNCTIONKEY3.filepath = new File("examples/pinpad/f3.png");
		// 10, 11 and 12 sit where the valid order below places the key codes 'R', 'A' and 'C'.
		int[] wrongOrder = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 10, 11, 12 };
		pad.SetVKBD_Order(wrongOrder);
		print("SetVKBD_Order(" + Arrays.toString(wrongOrder) + ") (10..12 are no key bytes)", "ignored, key 1 still at "
				+ pad.VKBD_1.x + "," + pad.VKBD_1.y + ", Enter at " + pad.VKBD_ENTER.x + "," + pad.VKBD_ENTER.y);
		// Ten digits as numbers 0..9, then three key codes as chars; by the manual-entry labels
		// below, 'R' is Clear and 'A' is Enter.
		pad.SetVKBD_Order(new int[] { 2, 1, 0, 3, 4, 5, 6, 7, 8, 9, 'R', 'A', 'C' });
		print("SetVKBD_Order({2, 1, 0, 3, .., 9, 'R', 'A', 'C'})", "key 0 now at " + pad.VKBD_0.x + "," + pad.VKBD_0.y + ", key 2 at "
				+ pad.VKBD_2.x + "," + pad.VKBD_2.y);
		pad.SetPINDigits("*");
		// showPINPAD waits for the UI, so it has to run through offMainThread.
		print("showPINPAD(activity)", offMainThread(() -> pad.showPINPAD(activity)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the UI thread draws and lays out the pad
		print("  key images shown", images(content).trim());
		// Rows are {left, top, right, bottom, key}; type() and every keyin call take this same
		// array, so touches follow the reordered layout.
		int[][] keys = offMainThread(pad::getPINPadLocation);
		System.out.println("  getPINPadLocation(): {left, top, right, bottom} key");
		for (int[] k : keys)
			System.out.println("    {" + k[0] + ", " + k[1] + ", " + k[2] + ", " + k[3] + "} " + (char) k[4]);

		System.out.println("== CtEMVManualEntry: card keyed in on the image pad (AES key 2/1 under a session key, ECB, SHA-1)");
		CtEMVManualEntry entry = new CtEMVManualEntry();
		StringBuilder events = new StringBuilder();
		print("initialize()", rc(entry.initialize()));
		// Each callback appends its field and count to events, e.g. " PAN3", since a byte passed
		// to append widens to int, and redraws the pad's digits with the field name as title.
		print("registerEvent(listener)", rc(entry.registerEvent(new EMVManualEntryEvent() {
			void shown(String field, byte count) {
				events.append(' ').append(field).append(count);
				pad.showPINDigits(count, field);
			}

			public void onShowPAN(byte count) { shown("PAN", count); }
			public void onShowEXP(byte count) { shown("EXP", count); }
			public void onShowCSC(byte count) { shown("CSC", count); }
			public void onShowADR(byte count) { shown("ADR", count); }
			public void onShowZIP(byte count) { shown("ZIP", count); }
		})));
		// AES key at set 2 with cipher method 0 and an empty ICV; the acquirer step below decrypts
		// with AES/ECB and no IV.
		print("setEncryptInfo(...)", rc(entry.setEncryptInfo(encryptInfo(SecureModule.KEY_AES, 2, 0, new byte[0], 0x00))));
		byte[] entrySessionKey = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
		// Wrapped under AES_KEY, the raw key at key set 2 index 1.
		byte[] entryWrapped = wrap("AES", AES_KEY, entrySessionKey);
		print("setEncrpytedSK(" + hex(entryWrapped) + ")", rc(entry.setEncrpytedSK(entryWrapped, entryWrapped.length)));
		print("setMaskChar('#'), maskPANDigits13To16(1), maskEXPDigits1To4(1)", rc(entry.setMaskChar((byte) '#'))
				+ ", " + rc(entry.maskPANDigits13To16((byte) 1)) + ", " + rc(entry.maskEXPDigits1To4((byte) 1)));
		// Touches are queued on the EMV service before each keyin call reads them; 15 digits, 9,
		// Clear, 4 leave 541333008901043 followed by 4.
		type(emv, keys, "5413330089010439R4A");
		print("keyinPAN(keys), touches 541333008901043 9 Clear 4 Enter", rc(entry.keyinPAN(keys)));
		type(emv, keys, "1227A");
		print("keyinEXP(keys), touches 1227 Enter", rc(entry.keyinEXP(keys)));
		type(emv, keys, "123A");
		print("keyinCSC(keys), touches 123 Enter", rc(entry.keyinCSC(keys)));
		type(emv, keys, "42A");
		print("keyinADR(keys), touches 42 Enter", rc(entry.keyinADR(keys)));
		// With no Enter queued, keyinZIP ends with the timeout code the label names, and the next
		// call keys the whole field again.
		type(emv, keys, "80");
		print("keyinZIP(keys), touches 80 and no Enter", rc(entry.keyinZIP(keys)) + " (d_EMVMKE_ERR_KEY_IN_TIMEOUT)");
		type(emv, keys, "8001A");
		print("keyinZIP(keys), touches 8001 Enter", rc(entry.keyinZIP(keys)));
		print("  events raised", events.toString().trim());
		print("  title and digits on screen", texts(content));
		print("keyinDone()", rc(entry.keyinDone()));
		print("getManualEntryLen()", entry.getManualEntryLen());
		print("getMaskedManualEntry()", new String(entry.getMaskedManualEntry()));
		print("getMaskedPAN()", new String(entry.getMaskedPAN()));
		print("getAdditionalEntry()", new String(entry.getAdditionalEntry()));
		EMVManualEntryEncryptedData entryData = new EMVManualEntryEncryptedData();
		print("getEncryptedManualEntry()", rc(entry.getEncryptedManualEntry(entryData)) + ", " + hex(entryData.encryptedData)
				+ ", checksum " + hex(entryData.checksum) + ", additional " + hex(entryData.additionalEncryptedData));
		// Both parts use the same unwrapped session key; for AES, JCE's PKCS5Padding pads to the
		// 16-byte block.
		print("  as the acquirer decrypts it", new String(decrypt("AES/ECB/PKCS5Padding", entrySessionKey, null, entryData.encryptedData))
				+ " / " + new String(decrypt("AES/ECB/PKCS5Padding", entrySessionKey, null, entryData.additionalEncryptedData)));
		print("flushBuffer()", rc(entry.flushBuffer()) + ", getManualEntryLen() now " + entry.getManualEntryLen());
		// removeAllView changes views, so it also runs off the test thread.
		offMainThread(() -> {
			pad.removeAllView(activity);
			return null;
		});
		print("removeAllView(activity)", "views left in the content view: " + content.getChildCount());

		System.out.println("== CtEMVCusPINPadbyImg: KMS style 1 (text keys, random digits)");
		// A 3-byte header then 16 records of 9 bytes: 3 + 16 * 9 = 147.
		byte[] packed = new byte[147];
		print("SetVirtualPINPadStyle(KMS_1)", pad.SetVirtualPINPadStyle(CtEMVCusPINPadbyImg.d_PINPAD_STYLE_KMS_1));
		pad.BtnRandom(true);
		print("showPINPAD(activity, b)", offMainThread(() -> pad.showPINPAD(activity, packed)) + ", header " + hex(Arrays.copyOf(packed, 3)));
		System.out.println("  key locations from b: {left, top, right, bottom} key");
		// Each record is four big-endian 16-bit values then a key byte, with i running 3, 12, ...,
		// 138; masking with 0xFF stops sign extension, so 0x01 0x2C gives 1 << 8 | 44 = 300, while
		// an unmasked 0x80 would read as -128.
		for (int i = 3; i < 147; i += 9)
			System.out.println("    {" + ((packed[i] & 0xFF) << 8 | packed[i + 1] & 0xFF) + ", " + ((packed[i + 2] & 0xFF) << 8 | packed[i + 3] & 0xFF)
					+ ", " + ((packed[i + 4] & 0xFF) << 8 | packed[i + 5] & 0xFF) + ", " + ((packed[i + 6] & 0xFF) << 8 | packed[i + 7] & 0xFF)
					+ "} " + (char) packed[i + 8]);
		// Updates the KMS pad's title and digit fields, which texts() reads back below.
		offMainThread(() -> {
			pad.showPINDigits(4, "Enter PIN");
			return null;
		});
		print("showPINDigits(4, \"Enter PIN\")", "title and digits on screen " + texts(content));
		offMainThread(() -> {
			pad.removeAllView(activity);
			return null;
		});
		print("removeAllView(activity)", "views left in the content view: " + content.getChildCount());
	}
}
