/*
 * Runs a contactless EMV host against an in-process kernel: EMVCLService and its callback service
 * are registered with Robolectric's service manager under binder names before CtEMVCL is created.
 * The test walks through setup, configuration files, CA keys, kernel parameters and per-AID tag
 * data. It then installs event listeners and runs transactions, with kernel.tap and kernel.keyPin
 * setting up the card and the keyed input for the calls that follow. Every return code goes
 * through print and rc, which turn a nonzero code into the name of a matching CtEMVCL constant.
 * Outcomes are shown with the hex and TLV helpers at the end.
 */
import CTOS.CtEMVCL;
import CTOS.emvcl.EMVCLActData;
import CTOS.emvcl.EMVCLAidCombinationList;
import CTOS.emvcl.EMVCLAidGetTagData;
import CTOS.emvcl.EMVCLAidSetTagData;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLCAPublicKey;
import CTOS.emvcl.EMVCLCAPublicKeyEx;
import CTOS.emvcl.EMVCLCardAcquisitionData;
import CTOS.emvcl.EMVCLConfigData;
import CTOS.emvcl.EMVCLDefAIDKenrel;
import CTOS.emvcl.EMVCLDetectTxnData;
import CTOS.emvcl.EMVCLGetCardData;
import CTOS.emvcl.EMVCLGetPinFuncPara;
import CTOS.emvcl.EMVCLParameterData;
import CTOS.emvcl.EMVCLRcDataAnalyze;
import CTOS.emvcl.EMVCLRcDataEx;
import CTOS.emvcl.EMVCLSecureDataInfo;
import CTOS.emvcl.EMVCLUIType;
import android.binder.aidl.IEMVCLAPI;
import android.binder.aidl.IEMVCLCallbackService;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.EMVCLCallbackService;
import terminal.services.EMVCLService;

/** Plays the host app of the contactless kernel: configures it, runs transactions with a card held to the reader and prints every result and event. */
@RunWith(RobolectricTestRunner.class)
public class ContactlessExample {
	/**
	 * The RID used for every CA key, both as rid and as the first input to the key hash.
	 */
	static final byte[] VISA = hex("A000000003");

	@Test
	public void run() throws Exception {
		EMVCLCallbackService callbacks = new EMVCLCallbackService();
		EMVCLService kernel = new EMVCLService(callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvclcallback", IEMVCLCallbackService.class, callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvcl", IEMVCLAPI.class, kernel);
		CtEMVCL cl = new CtEMVCL();

		System.out.println("-- setup");
		print("initialize", cl.initialize());
		print("setDebug(1, 0xF4)", cl.setDebug((byte) 1, (byte) 0xF4));

		System.out.println("-- configuration files");
		// Forty copies of a 51-character section give a 2040-byte stream, the size the print label
		// reports.
		byte[] config = "[CLENTRY]\nTerminalType=22\nTerminalCountryCode=0826\n".repeat(40).getBytes(StandardCharsets.US_ASCII);
		print("setConfiguration(" + config.length + " bytes)", cl.setConfiguration(new ByteArrayInputStream(config)));
		// The file is first stored under the name visa.cfg and then selected by that name in the
		// next call.
		print("setConfigurationFile(visa.cfg)", cl.setConfigurationFile("visa.cfg", new ByteArrayInputStream("[VAP]\nTTQ=36000000\n".getBytes())));
		print("setConfiguration(visa.cfg)", cl.setConfiguration("visa.cfg"));
		EMVCLConfigData select = new EMVCLConfigData();
		select.configFilename = "visa.cfg";
		select.isSelActive = 1;
		print("setConfigurationEx(visa.cfg)", cl.setConfigurationEx(select));
		print("delConfigurationFile(none.cfg)", cl.delConfigurationFile("none.cfg"));
		// Lists what the kernel holds afterwards, so each file write can be checked against its
		// return code.
		kernel.configurationFiles().forEach((name, file) -> System.out.println("  kernel holds '" + name + "', " + file.length + " bytes"));

		System.out.println("-- CA public keys");
		// Index 0x92 with a 176-byte modulus, exponent 3 and a SHA-1 hash built by capk.
		EMVCLCAPublicKey key = capk(0x92, 176);
		print("setCAPK(A000000003, 92)", cl.setCAPK(VISA, key));
		EMVCLCAPublicKey read = new EMVCLCAPublicKey();
		print("getCAPK(A000000003, 92)", cl.getCAPK(VISA, (byte) 0x92, read));
		// The hash is printed as 20 bytes, the SHA-1 digest length.
		System.out.println("  modulus " + read.modulusLen + " bytes, exponent " + hex(read.exponent, read.exponentLen) + ", hash " + hex(read.hash, 20));
		EMVCLCAPublicKeyEx[] keys = new EMVCLCAPublicKeyEx[4];
		// Four keys with indices 0x50 to 0x53, each with a 128-byte modulus.
		for (int i = 0; i < keys.length; i++)
			keys[i] = capkEx(0x50 + i, 128);
		print("setCAPKEx(4 keys)", cl.setCAPKEx(keys.length, keys));
		EMVCLByteBufData ids = new EMVCLByteBufData();
		print("listAllCAPKId", cl.listAllCAPKId(ids));
		System.out.println("  ids " + hex(ids.dataBuf, ids.dataLen));
		EMVCLCAPublicKeyEx[] mistake = { capkEx(0x60, 128), null };
		print("setCAPKEx with a missing key (mistake)", cl.setCAPKEx(2, mistake));

		System.out.println("-- kernel parameters and AID tag data");
		EMVCLParameterData params = new EMVCLParameterData();
		// num says how many of the parallel index, len and data slots are used. Each len matches
		// its data array: 2 bytes for index 1 and 3 bytes for index 2.
		params.num = 2;
		params.index[0] = 0x0001;
		params.len[0] = 2;
		params.data[0] = hex("0826");
		params.index[1] = 0x0002;
		params.len[1] = 3;
		params.data[1] = hex("E0F8C8");
		print("setParameter(2)", cl.setParameter(params));
		EMVCLParameterData got = new EMVCLParameterData();
		// The answer lands in slot 0 of got, so the print reads index[0], len[0] and data[0]. The
		// next getParameter reuses the same object and overwrites that slot.
		print("getParameter(0x0002)", cl.getParameter(0x0002, got));
		System.out.println("  index " + got.index[0] + ": " + hex(got.data[0], got.len[0]));
		print("getParameter(4106, UI type)", cl.getParameter(4106, got));
		System.out.println("  UI type " + got.data[0][0]);
		// floor limit 10.00, contactless limit 500.00, CVM required limit 50.00
		byte[] limits = hex("DF812306000000001000DF812406000000050000DF812606000000005000");
		// Both AIDs get the same limit TLVs and kernel id 3 through tags().
		print("aidSetTagData(A0000000031010)", cl.aidSetTagData((byte) 0, tags("A0000000031010", limits)));
		print("aidSetTagData(A0000000032010)", cl.aidSetTagData((byte) 0, tags("A0000000032010", limits)));
		EMVCLAidGetTagData get = new EMVCLAidGetTagData();
		get.aid = hex("A0000000031010");
		get.aidLen = 7;
		get.kernelId = new byte[] { 3 };
		get.kernelIdLen = 1;
		// tagDataLen goes in as the buffer capacity; after the call, the println uses it as the
		// number of bytes filled.
		get.tagDataLen = get.tagData.length;
		print("aidGetTagData(A0000000031010)", cl.aidGetTagData(get));
		System.out.println("  " + tlv(Arrays.copyOf(get.tagData, get.tagDataLen)));
		EMVCLAidCombinationList list = new EMVCLAidCombinationList();
		print("aidGetCombinationList", cl.aidGetCombinationList(list));
		// Only the first combinationNum rows of the parallel arrays are read.
		for (int i = 0; i < list.combinationNum; i++)
			System.out.println("  " + hex(list.aid[i], list.aidLen[i]) + " kernel " + hex(list.kernelId[i], list.kernelIdLen[i]) + " type " + list.transactionType[i]);
		EMVCLDefAIDKenrel defaults = new EMVCLDefAIDKenrel();
		// aidNum 1 matches the length of each parallel array below.
		defaults.aidNum = 1;
		defaults.aidLen = new byte[] { 7 };
		defaults.aid = new byte[][] { hex("A0000000031010") };
		defaults.kernelIdLen = new byte[] { 1 };
		defaults.kernelId = new byte[][] { { 3 } };
		print("setDefAIDKenrel", cl.setDefAIDKenrel((byte) 0, defaults));

		System.out.println("-- kernel versions");
		// The unknown name XYZ shows a failing code next to the text getRtnString gives back.
		for (String name : new String[] { CtEMVCL.d_CLKNL_NAME_VAP, CtEMVCL.d_CLKNL_NAME_MPP, "XYZ" }) {
			int rc = cl.getKernelCoreVersion(name);
			System.out.println("getKernelCoreVersion(" + name + ") = " + rc(rc) + ", " + cl.getRtnString());
		}

		System.out.println("-- event listeners");
		register(cl);

		// One card with two applications carrying the values 1 and 2, listed in that order.
		EMVCLService.Card card = new EMVCLService.Card("4111111111111111", "2812", "CARDHOLDER/TEST", "1234")
				.app("A0000000031010", "VISA CREDIT", 1).app("A0000000032010", "VISA DEBIT", 2);

		System.out.println("-- two-step transaction, 12.00 (above the floor limit: online)");
		kernel.tap(card);
		// txnData is called twice only to pass its length. Every amount is 12 hex digits, so each
		// call yields the same 25 bytes.
		print("initTransactionEx", cl.initTransactionEx((short) 0, txnData("000000001200"), txnData("000000001200").length));
		EMVCLRcDataEx rcData = new EMVCLRcDataEx();
		// performTransactionEx fills rcData. analyzeTransactionEx then reads it, and completeEx
		// writes into it again, all on the same object.
		print("performTransactionEx", cl.performTransactionEx(rcData));
		printOutcome(rcData);
		EMVCLRcDataAnalyze analysis = new EMVCLRcDataAnalyze();
		print("analyzeTransactionEx", cl.analyzeTransactionEx(rcData, analysis));
		System.out.println("  transResult " + analysis.transResult + ", cvm " + String.format("%02X", analysis.cvmAnalysis) + " results "
				+ hex(analysis.cvmResults, 3) + ", odaFail " + analysis.odaFail + ", completeFunRequired " + analysis.completeFunRequired);
		byte[] iad = hex("1122334455667788");
		byte[] scripts = hex("720A9F1804AABBCCDD860100");
		// Passes 1 as the first argument, an 8-byte block, the script bytes with their length, and
		// the two ASCII characters 00, as the label describes.
		print("completeEx(approved online, 00)", cl.completeEx((byte) 1, iad, iad.length, scripts, scripts.length, "00".getBytes(), rcData));
		printOutcome(rcData);

		System.out.println("-- one-shot transaction, 80.00 (above the CVM limit: online PIN; the cardholder presses cancel, then goes on)");
		// The C among the keyed characters matches the cancel key of the virtual pad built in
		// register. The cancel-confirm listener answers 1, which its message reads as the
		// cardholder going on.
		kernel.keyPin("12C34");
		EMVCLActData act = new EMVCLActData();
		act.transactionData = txnData("000000008000");
		act.transactionDataLen = act.transactionData.length;
		act.tagNum = 4;
		print("startTransactionEx", cl.startTransactionEx(act, rcData));
		printOutcome(rcData);

		System.out.println("-- PIN");
		kernel.keyPin("1243");
		// PIN entry takes 4 to 12 digits within a 60-unit timeout.
		EMVCLGetPinFuncPara pin = new EMVCLGetPinFuncPara();
		pin.pinDigitMaxLength = 12;
		pin.pinDigitMinLength = 4;
		pin.totalTimeout = 60;
		// The same pin settings are used twice: first with a wrong PIN keyed, then with the card's
		// own 1234.
		print("offlinePin (wrong PIN keyed)", cl.offlinePin(pin));
		kernel.keyPin("1234");
		print("offlinePin (right PIN keyed)", cl.offlinePin(pin));
		kernel.keyPin("98");
		print("cancelOfflinePin", cl.cancelOfflinePin());
		kernel.keyPin("4321");
		print("secureDataInputForOnlinePin(30)", cl.secureDataInputForOnlinePin(30));

		System.out.println("-- other kernels and cards");
		print("aidSetTagData(A0000000041010)", cl.aidSetTagData((byte) 0, tags("A0000000041010", limits)));
		print("aidSetTagData(A0000000421010)", cl.aidSetTagData((byte) 0, tags("A0000000421010", limits)));
		print("aidSetTagData(A00000002501)", cl.aidSetTagData((byte) 0, tags("A00000002501", limits)));
		kernel.tap(new EMVCLService.Card("5413330089010012", "2711", "PAYPASS/TEST", "1234").app("A0000000041010", "MASTERCARD", 1));
		act.transactionData = txnData("000000000500");
		print("startTransactionEx, PayPass card, 5.00 (mag-stripe mode)", cl.startTransactionEx(act, rcData));
		printOutcome(rcData);
		// transactionDataLen is not reset here, which holds only because every txnData result has
		// the same length.
		act.transactionData = txnData("000000008000");
		kernel.tap(new EMVCLService.Card("4970100000000055", "2709", "CPB/TEST", "1234").app("A0000000421010", "CB", 1));
		print("startTransactionEx, CPB card, 80.00 (online PIN)", cl.startTransactionEx(act, rcData));
		kernel.tap(new EMVCLService.Card("374245455400126", "2705", "AEF/TEST", "1234").app("A00000002501", "AMEX", 1));
		print("startTransactionEx, AEF card, 80.00 (online PIN)", cl.startTransactionEx(act, rcData));
		// An empty card of type 2 with no application, which leads to the non-EMV card listeners.
		kernel.tap(new EMVCLService.Card("", "0000", "", "").type(2));
		print("startTransactionEx, card without an EMV application", cl.startTransactionEx(act, rcData));
		// Puts the two-application card back for the detection steps.
		kernel.tap(card);

		System.out.println("-- card detection and acquisition");
		print("detectCard", cl.detectCard());
		print("performCardAcquisition", cl.performCardAcquisition());
		int n = cl.getCardAcquisitionAppNum();
		System.out.println("getCardAcquisitionAppNum = " + n);
		// The array starts with n null entries; the loop below reads each entry's fields after the
		// call.
		EMVCLCardAcquisitionData[] candidates = new EMVCLCardAcquisitionData[n];
		print("getCardAcquisitionAppData", cl.getCardAcquisitionAppData(candidates));
		for (EMVCLCardAcquisitionData c : candidates)
			System.out.println("  aid " + hex(c.aid.dataBuf, c.aid.dataLen) + ", pan " + new String(c.pan.dataBuf) + ", country "
					+ hex(c.issuerCountryCode.dataBuf, c.issuerCountryCode.dataLen) + ", " + tlv(c.tlv.dataBuf));

		System.out.println("-- pre-read (a card listing its lower-priority application first)");
		// Same card as before, with the application order swapped.
		kernel.tap(new EMVCLService.Card("4111111111111111", "2812", "CARDHOLDER/TEST", "1234")
				.app("A0000000032010", "VISA DEBIT", 2).app("A0000000031010", "VISA CREDIT", 1));
		EMVCLDetectTxnData detect = new EMVCLDetectTxnData();
		detect.transactionData = txnData("000000000500");
		detect.transactionDataLen = detect.transactionData.length;
		// The length fields go in as buffer capacities; the println afterwards reads them as
		// lengths returned by the kernel.
		detect.selectedAidLen = 16;
		detect.selectAidRspLen = 512;
		detect.selectPpseRspLen = 512;
		print("detectTransactionEx", cl.detectTransactionEx(detect));
		System.out.println("  aid " + hex(detect.selectedAid, detect.selectedAidLen) + ", SELECT AID " + detect.selectAidRspLen + " bytes, PPSE "
				+ detect.selectPpseRspLen + " bytes");
		EMVCLGetCardData cardData = new EMVCLGetCardData();
		// Three tags packed back to back, 5A, 5F24 and 5F20, five bytes in all as
		// requestedCardTagLen says.
		cardData.requestedCardTag = hex("5A5F245F20");
		cardData.requestedCardTagLen = 5;
		cardData.selectedAidLen = 16;
		cardData.selectAidRspLen = 512;
		cardData.selectPpseRspLen = 512;
		cardData.gotCardDataLen = 1024;
		print("getCardData(5A 5F24 5F20)", cl.getCardData(cardData));
		System.out.println("  aid " + hex(cardData.selectedAid, cardData.selectedAidLen) + ", " + tlv(Arrays.copyOf(cardData.gotCardData, cardData.gotCardDataLen)));

		System.out.println("-- cancel a transaction waiting for a card");
		// With no card present, performTransactionEx has nothing to read and waits.
		kernel.tap(null);
		print("initTransactionEx", cl.initTransactionEx((short) 0, txnData("000000002000"), txnData("000000002000").length));
		int[] waited = new int[1];
		// The waiting call runs on its own thread so the test can cancel it. waited[0] is read
		// only after join, which makes the thread's write visible.
		Thread perform = new Thread(() -> waited[0] = cl.performTransactionEx(new EMVCLRcDataEx()));
		perform.start();
		// Gives the thread time to enter its wait before cancelTransaction is sent.
		Thread.sleep(300);
		print("cancelTransaction", cl.cancelTransaction());
		perform.join();
		print("performTransactionEx (waiting)", waited[0]);
		print("getLastError", cl.getLastError());

		System.out.println("-- data protection and masks");
		EMVCLSecureDataInfo info = new EMVCLSecureDataInfo();
		info.version = 1;
		// Describes how protected data is encrypted: AES DUKPT key set 0xC000 index 1, CBC with a
		// 16-byte zero ICV, SHA-256 checksum and PKCS7 padding.
		info.keyType = CtEMVCL.KeyType_AES_DUKPT;
		info.cipherKeySet = 0xC000;
		info.cipherKeyIndex = 1;
		info.cipherMethod = CtEMVCL.DATA_ENCRYPT_METHOD_CBC;
		info.ICVLen = 16;
		info.ICV = new byte[16];
		info.checksumType = (byte) CtEMVCL.ChecksumType_SHA256;
		info.paddingMethod = CtEMVCL.PaddingMethod_PKCS7;
		print("secureDataEncryptInfoSet", cl.secureDataEncryptInfoSet(info));
		// A whitelist of 6 bytes, the length of the ASCII string passed.
		print("secureDataWhitelistSet(1, 476173)", cl.secureDataWhitelistSet((byte) 1, "476173".getBytes(), 6));
		print("setMaskChar('#')", cl.setMaskChar((byte) '#'));
		print("maskPANDigits1To6(2)", cl.maskPANDigits1To6((byte) 2));
		print("maskPANDigits13To16(0)", cl.maskPANDigits13To16((byte) 0));
		print("maskEXPDigits1To4(4)", cl.maskEXPDigits1To4((byte) 4));
		print("maskCSCDigits1To3(3)", cl.maskCSCDigits1To3((byte) 3));
		kernel.tap(card);
		act.transactionData = txnData("000000000500");
		// Runs after the mask and protection settings, so its printed track and chip data show
		// whatever those settings apply.
		print("startTransactionEx, 5.00 (offline)", cl.startTransactionEx(act, rcData));
		printOutcome(rcData);

		System.out.println("-- UI type and LEDs");
		EMVCLUIType ui = new EMVCLUIType();
		ui.type = 1;
		print("setUIType(Europe)", cl.setUIType(ui));
		print("getUIType", cl.getUIType(ui));
		System.out.println("  type " + ui.type);
		// The idle LED pattern runs for about 100 ms before it is stopped.
		print("startIdleLEDBehavior", cl.startIdleLEDBehavior(null));
		Thread.sleep(100);
		print("stopIdleLEDBehavior", cl.stopIdleLEDBehavior(null));
		print("setLED(0x0F, 0x00)", cl.setLED((byte) 0x0F, (byte) 0x00));
		ui.type = 0;
		print("setUIType(normal)", cl.setUIType(ui));
		print("setReadyToReadBehavior(1)", cl.setReadyToReadBehavior((byte) 1));

		System.out.println("-- working database path");
		// getWDBPath returns a code, and the path itself is read with getRtnString on the next
		// line; the same pair follows each change and the reset.
		print("getWDBPath", cl.getWDBPath());
		System.out.println("  " + cl.getRtnString());
		print("changeWDBPath(/sdcard/emvcl)", cl.changeWDBPath("/sdcard/emvcl"));
		print("getWDBPath", cl.getWDBPath());
		System.out.println("  " + cl.getRtnString());
		print("resetWDBPath", cl.resetWDBPath());
		print("getWDBPath", cl.getWDBPath());
		System.out.println("  " + cl.getRtnString());

		System.out.println("-- kernel debug messages (EMVCLTool)");
		// Kernel debug lines are logged under the tag EMVCL and collected by ShadowLog.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EMVCL"))
			System.out.println("  " + item.msg);
	}

	/** Registers a listener for each kernel event this host shows. */
	static void register(CtEMVCL cl) {
		// Each cast picks the event interface the lambda implements, so reg can take it as a
		// CtEMVCL.ISpecialEvent next to its event id.
		reg(cl, "LED", CtEMVCL.d_EMVCL_EVENTID_LED_PIC_SHOW, (CtEMVCL.IEventEMVCLLEDPicShow) (leds, on) -> event("LED " + bits(leds) + " -> " + bits(on)));
		reg(cl, "audio", CtEMVCL.d_EMVCL_EVENTID_AUDIO_INDICATION, (CtEMVCL.IEventEMVCLAudioIndication) tone -> event("tone " + tone));
		reg(cl, "UI request", CtEMVCL.d_EMVCL_EVENTID_SHOW_MESSAGE, (CtEMVCL.IEventEMVCLShowMessage) (msg, len, ui) -> event(String.format(
				"message %02X status %d \"%s\" value %s", ui.messageIdentifier, ui.status, new String(msg, 0, len), hex(ui.Value, 6))));
		reg(cl, "process state", CtEMVCL.d_EMVCL_EVENTID_PROC_STATE, (CtEMVCL.IEventEMVCLProcState) (s, info, len) -> event("state " + s + " " + hex(info, len)));
		reg(cl, "card APDU", CtEMVCL.d_EMVCL_EVENTID_OUTPUT_CARD_APDU, (CtEMVCL.IEventEMVCLOutputCardApdu) apdu -> event("C-APDU " + hex(apdu.txApdu, apdu.txApduLen)
				+ " R-APDU " + apdu.rxApduLen + " bytes"));
		// Prints each label cut to appLabelLen, stores index 0 in appSelectedIndex on the object
		// it was given, then returns the OK code.
		reg(cl, "application list", CtEMVCL.d_EMVCL_EVENTID_APP_LIST_V3, (CtEMVCL.IEventEMVCLAppListV3) apps -> {
			StringBuilder sb = new StringBuilder("select from");
			for (int i = 0; i < apps.appNum; i++)
				sb.append(" [").append(i).append("] ").append(new String(apps.appInfo[i].appLabel, 0, apps.appInfo[i].appLabelLen));
			apps.appSelectedIndex = 0;
			event(sb + ": takes [0]");
			return CtEMVCL.d_EMVCL_EVENT_APP_LIST_RTN_OK;
		});
		reg(cl, "PIN digit", CtEMVCL.d_EMVCL_EVENTID_SHOW_PIN_DIGIT, (CtEMVCL.IEventEMVCLShowPINDigit) d -> event("PIN digits " + "*".repeat(d)));
		reg(cl, "PIN done", CtEMVCL.d_EMVCL_EVENTID_GET_PIN_DONE, (CtEMVCL.IEventEMVCLGetPINDone) () -> {
			event("PIN entered");
			return 0;
		});
		reg(cl, "offline PIN result", CtEMVCL.d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT,
				(CtEMVCL.IEventEMVCLOfflinePinVerifyResult) r -> event(String.format("offline PIN verify %04X", r)));
		reg(cl, "PIN try counter", CtEMVCL.EVENT_EMVCL_PIN_TRY_COUNTER, (CtEMVCL.IEventEMVCLPinTryCounter) c -> event("PIN tries left " + c));
		reg(cl, "virtual PIN pad", CtEMVCL.d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX, (CtEMVCL.IEventEMVCLShowVirtualPIN) () -> {
			// left, top, right, bottom and key of each key: 1-9 in three rows, then cancel, 0, enter
			String keys = "123456789C0A";
			// Key i sits in column i % 3 and row i / 3, 150 px wide and 90 px tall with 10 px
			// gaps, starting at y 400. Key 0 ('1') spans 0,400 to 150,490, and key 11 ('A') spans
			// 320,700 to 470,790. The fifth value is the key's character code.
			int[][] pad = new int[keys.length()][];
			for (int i = 0; i < pad.length; i++)
				pad[i] = new int[] { i % 3 * 160, 400 + i / 3 * 100, i % 3 * 160 + 150, 490 + i / 3 * 100, keys.charAt(i) };
			event("virtual PIN pad: " + pad.length + " keys " + keys);
			return pad;
		});
		reg(cl, "cancel PIN confirm", CtEMVCL.d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM, (CtEMVCL.IEventEMVCLCancelPinConfirm) status -> {
			event("cancel PIN pressed (status " + status + "): the cardholder goes on");
			// Returning 1 is what the message calls the cardholder going on after cancel.
			return 1;
		});
		reg(cl, "pre-non-EMV card", CtEMVCL.d_EMVCL_EVENTID_PRE_NON_EMV_CARD, (CtEMVCL.IEventEMVCLPreNonEMVCard) type -> {
			event("pre-non-EMV card, type " + type + ": let the kernel try it");
			// Returns 0 for the pre-check and 1 for the non-EMV event, the answers their messages
			// describe.
			return 0;
		});
		reg(cl, "non-EMV card", CtEMVCL.d_EMVCL_EVENTID_NON_EMV_CARD, (CtEMVCL.IEventEMVCLNonEMVCard) type -> {
			event("non-EMV card, type " + type + ": the host reads it");
			return 1;
		});
		reg(cl, "CPB online PIN", CtEMVCL.d_EMVCL_EVENTID_CPB_ONL_PIN, (CtEMVCL.IEventEMVCLCPBOnlPin) data -> event("CPB online PIN for "
				+ tlv(Arrays.copyOf(data.dataBuf, data.dataLen)) + ": PIN taken"));
		reg(cl, "AEF online PIN", CtEMVCL.d_EMVCL_EVENTID_AEF_ONL_PIN, (CtEMVCL.IEventEMVCLAEFOnlinePIN) () -> event("AEF online PIN: PIN taken"));
		reg(cl, "RMR data exchange", CtEMVCL.d_EMVCL_EVENTID_RMR_DATA_EXCHANGE, (CtEMVCL.IEventEMVCLRMRDataExchange) (asked, answer) -> {
			// Copies the reply TLVs into the caller's buffer and sets dataLen, then returns the 0
			// that event gives.
			byte[] data = hex("9F1A0208269F350122");
			System.arraycopy(data, 0, answer.dataBuf, 0, data.length);
			answer.dataLen = data.length;
			return event("RMR data exchange: kernel asks " + tlv(asked.dataBuf) + ", host sends " + tlv(data));
		});
	}

	/**
	 * Every registration prints its own result code, named through rc.
	 */
	static void reg(CtEMVCL cl, String what, byte id, CtEMVCL.ISpecialEvent listener) {
		print("specialEventRegister(" + what + ")", cl.specialEventRegister(id, listener));
	}

	/**
	 * Returns 0 so listeners that must return an int can end with event(...).
	 */
	static int event(String s) {
		System.out.println("    event: " + s);
		return 0;
	}

	static void print(String call, int rc) {
		System.out.println(call + " = " + rc(rc));
	}

	/** A result code with the name of the constant that has its value. */
	static String rc(int rc) {
		if (rc == 0)
			return "0";
		for (Field f : CtEMVCL.class.getFields())
			try {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getName().startsWith("d_") && f.getInt(null) == rc)
					return String.format("0x%08X %s", rc, f.getName());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		return String.format("0x%08X", rc);
	}

	static void printOutcome(EMVCLRcDataEx rc) {
		// dateTime is read as 14 characters. Math.max keeps a negative track length from throwing
		// and prints an empty string instead.
		System.out.println("  sid " + rc.sid + ", date/time " + new String(rc.dateTime, 0, 14) + ", track1 " + new String(rc.track1Data, 0, Math.max(0, rc.track1Len))
				+ ", track2 " + new String(rc.track2Data, 0, Math.max(0, rc.track2Len)));
		System.out.println("  chip " + tlv(Arrays.copyOf(rc.chipData, rc.chipDataLen)));
		System.out.println("  additional " + tlv(Arrays.copyOf(rc.additionalData, rc.additionalDataLen)));
	}

	/** Amount, currency (EUR), date and time as transaction data. */
	static byte[] txnData(String amount) {
		return hex("9F0206" + amount + "5F2A0209789A032504019F2103103000");
	}

	/**
	 * Every AID gets kernel id 3, and aidLen follows the parsed AID: 7 bytes for A0000000031010.
	 */
	static EMVCLAidSetTagData tags(String aid, byte[] tags) {
		EMVCLAidSetTagData t = new EMVCLAidSetTagData();
		t.aid = hex(aid);
		t.aidLen = (byte) t.aid.length;
		t.kernelId = new byte[] { 3 };
		t.kernelIdLen = 1;
		t.tagData = tags;
		t.tagDataLen = tags.length;
		return t;
	}

	static EMVCLCAPublicKey capk(int index, int size) throws Exception {
		// The hash is SHA-1 over RID, index, modulus and exponent in that order, so it changes
		// whenever any of them does.
		EMVCLCAPublicKey k = new EMVCLCAPublicKey();
		k.index = (byte) index;
		k.modulusLen = size;
		k.modulus = modulus(index, size);
		k.exponentLen = 1;
		k.exponent = new byte[] { 3 };
		k.hash = MessageDigest.getInstance("SHA-1").digest(concat(VISA, new byte[] { (byte) index }, k.modulus, k.exponent));
		return k;
	}

	static EMVCLCAPublicKeyEx capkEx(int index, int size) throws Exception {
		// Builds the key through capk, then copies its fields and adds the RID, so both forms
		// carry the same modulus and hash.
		EMVCLCAPublicKey k = capk(index, size);
		EMVCLCAPublicKeyEx x = new EMVCLCAPublicKeyEx();
		x.rid = VISA;
		x.index = k.index;
		x.modulusLen = size;
		x.modulus = k.modulus;
		x.exponentLen = 1;
		x.exponent = k.exponent;
		x.hash = k.hash;
		return x;
	}

	/** Key material for the example: the index's bytes repeated (a stand-in has no real keys). */
	static byte[] modulus(int index, int size) {
		// Each byte is index + i cut to 8 bits. With index 0x92 and i = 110 the sum is 256, stored
		// as 0x00.
		byte[] m = new byte[size];
		for (int i = 0; i < size; i++)
			m[i] = (byte) (index + i);
		return m;
	}

	static byte[] concat(byte[]... parts) {
		// Grows the result once per part, copying what is already there; the parts land in
		// argument order.
		byte[] out = new byte[0];
		for (byte[] p : parts) {
			int n = out.length;
			out = Arrays.copyOf(out, n + p.length);
			System.arraycopy(p, 0, out, n, p.length);
		}
		return out;
	}

	static String bits(byte b) {
		// Shows the low nibble as four binary digits: 5 becomes 101, is padded to " 101", then
		// becomes 0101.
		return String.format("%4s", Integer.toBinaryString(b & 0x0F)).replace(' ', '0');
	}

	/** Top-level TLV objects as TAG=VALUE. */
	static String tlv(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d.length;) {
			int start = i;
			// A first tag byte with its low five bits all set starts a multi-byte tag, and further
			// bytes follow while bit 8 is set. 9F 02 gives tag 9F02; 5A alone gives 5A.
			if ((d[i++] & 0x1F) == 0x1F)
				while ((d[i++] & 0x80) != 0)
					;
			String tag = hex(Arrays.copyOfRange(d, start, i), i - start);
			// A length byte is taken as is unless it is 0x81, in which case the next byte holds
			// the length. 9F 02 06 followed by six bytes prints 9F02 and twelve hex digits.
			int len = d[i++] & 0xFF;
			if (len == 0x81)
				len = d[i++] & 0xFF;
			sb.append(tag).append('=').append(hex(Arrays.copyOfRange(d, i, i + len), len)).append(' ');
			i += len;
		}
		// Drops the space left after the last object.
		return sb.toString().trim();
	}

	static byte[] hex(String s) {
		// Reads two hex digits per byte; an odd trailing digit is dropped because of the integer
		// division.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		// Stops at len, at the end of the array, or at once for a null array, which gives an empty
		// string.
		for (int i = 0; b != null && i < len && i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xFF));
		return sb.toString();
	}
}
