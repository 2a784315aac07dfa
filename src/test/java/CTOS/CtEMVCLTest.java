/*
 * Robolectric tests of CtEMVCL against an in-process Kernel, a subclass of EMVCLService, and an
 * EMVCLCallbackService, both registered with ShadowServiceManager under the binder names that
 * CtEMVCL looks up. setUp builds a fresh kernel, callback service and client for each test. A test
 * taps a card on the kernel, queues PIN keys and then drives the client, and listener events come
 * back through the callback service into the events list. The test tweaks Kernel's answer, refuse
 * and failure to check reply framing and error codes. The helpers build TLV transaction data, AID
 * tag sets, CA keys with their SHA-1 check values and a chip-data parser, and the last test runs a
 * whole transaction through binder proxies.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import android.binder.aidl.IEMVCLCallback;
import android.binder.aidl.IEMVCLCallbackService;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.EMVCLCallbackService;
import terminal.services.EMVCLService;

@RunWith(RobolectricTestRunner.class)
public class CtEMVCLTest {
	/**
	 * The RID of the test card's applications, and the first five bytes of each six-byte id that
	 * listAllCAPKId returns.
	 */
	static final byte[] VISA = hex("A000000003");
	/** Floor limit 10.00, contactless limit 500.00, CVM required limit 50.00. */
	static final byte[] LIMITS = hex("DF812306000000001000DF812406000000050000DF812606000000005000");

	/** The kernel stand-in, recording each serviceDispatch command; answers with a given frame when one is set. */
	static class Kernel extends EMVCLService {
		/**
		 * Each command id is appended as it arrives, so tests can assert the exact order and count
		 * of dispatches, including those that end in failure.
		 */
		final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
		/**
		 * When set, this frame is copied over the start of the request buffer and 0 is returned
		 * without running the real kernel; the frame must not be longer than the buffer.
		 */
		byte[] answer;
		/** When nonzero, the next call fails with this code. */
		int refuse;
		/**
		 * Thrown from every dispatch while it is set, to stand for a call that fails outright.
		 */
		RuntimeException failure;

		/**
		 * The kernel gets the callback service so it can raise listener events during a
		 * transaction.
		 */
		Kernel(EMVCLCallbackService callbacks) {
			super(callbacks);
		}

		@Override
		public int serviceDispatch(byte[] buf) {
			// The command id is the big-endian 16-bit value in bytes 6 and 7 of the request; for
			// example, 0x16 and 0x14 there record 0x1614.
			commands.add((buf[6] & 0xFF) << 8 | buf[7] & 0xFF);
			// The command is recorded first, so a failing or refused call still shows up in
			// commands.
			if (failure != null)
				throw failure;
			int rc = refuse;
			// Clearing refuse before returning makes it one-shot: only the next dispatch fails,
			// and later ones run normally.
			refuse = 0;
			if (rc != 0)
				return rc;
			if (answer == null)
				return super.serviceDispatch(buf);
			// The reply is written into the request buffer itself, which is where the client reads
			// its answer from.
			System.arraycopy(answer, 0, buf, 0, answer.length);
			return 0;
		}
	}

	/**
	 * This list is synchronized because listeners can be called from threads other than the test's
	 * own, such as the transaction thread and the library's LED threads.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	private EMVCLCallbackService callbacks;
	private Kernel kernel;
	private CtEMVCL cl;
	private EMVCLService.Card card;
	/** The answer the cancel-PIN listener gives: 1 goes on, 2 cancels the PIN. */
	private byte cancelPin = 1;

	@Before
	public void setUp() {
		callbacks = new EMVCLCallbackService();
		kernel = new Kernel(callbacks);
		// The callback service is registered first and the kernel second, both before the client
		// is made, so initialize finds both names.
		ShadowServiceManager.addBinderService("android.binder.emvclcallback", IEMVCLCallbackService.class, callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvcl", IEMVCLAPI.class, kernel);
		cl = new CtEMVCL();
		assertEquals(0, cl.initialize());
		// The fourth argument is the card's PIN: the offline PIN test gets 9000 for "1234" and
		// 63C2 for "4321". The third argument to app becomes the application priority that the
		// application list events report.
		card = new EMVCLService.Card("4111111111111111", "2812", "CARDHOLDER/TEST", "1234").app("A0000000031010", "VISA CREDIT", 1);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void setupForwardsKernelDebugTextAndReportsTheLastError() {
		// A level of 0x01 gives the nonzero 0xF0FFFF while 0xF4 gives 0; the test only pins down
		// these two codes.
		assertEquals(0xF0FFFF, cl.setDebug((byte) 1, (byte) 0x01));
		assertEquals(0, cl.setDebug((byte) 1, (byte) 0xF4));
		assertEquals(0, cl.setConfiguration(new ByteArrayInputStream(new byte[10])));
		// A configuration given only as a stream is logged with an empty file name.
		assertTrue(ShadowLog.getLogsForTag("EMVCL").stream().anyMatch(l -> l.msg.equals("configuration file '' loaded, 10 bytes")));
		assertEquals(CtEMVCL.d_EMVCL_DATA_NOT_FOUND, cl.setConfiguration("missing.cfg"));
		// getLastError reports the last failure once and then reads 0, so reading it also clears
		// it.
		assertEquals(CtEMVCL.d_EMVCL_DATA_NOT_FOUND, cl.getLastError());
		assertEquals(0, cl.getLastError());
	}

	@Test
	public void configurationFileGoesInBlocksWithItsHashAndIsKeptWhole() {
		// The bytes count 0, 1, … and wrap every 256, so a block sent out of order or dropped
		// would fail the whole-file comparison below.
		byte[] file = new byte[3200];
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) i;
		assertEquals(0, cl.setConfiguration("all.cfg", new ByteArrayInputStream(file)));
		// A 3200-byte file takes four upload dispatches; since commands holds only these four,
		// none of the calls in setUp dispatched anything.
		assertEquals(Arrays.asList(0x1722, 0x1722, 0x1722, 0x1722), kernel.commands);
		assertEquals(0, cl.setConfigurationFile("visa.cfg", new ByteArrayInputStream("TTQ=36000000".getBytes())));
		Map<String, byte[]> files = kernel.configurationFiles();
		assertArrayEquals(file, files.get("all.cfg"));
		assertEquals("TTQ=36000000", new String(files.get("visa.cfg")));
		// Selecting a file already stored succeeds by name alone, and setConfigurationEx does the
		// same through isSelActive.
		assertEquals(0, cl.setConfiguration("visa.cfg"));
		EMVCLConfigData select = new EMVCLConfigData();
		select.configFilename = "all.cfg";
		select.isSelActive = 1;
		assertEquals(0, cl.setConfigurationEx(select));
		assertEquals(0, cl.delConfigurationFile("visa.cfg"));
		// A second delete of the same file reports DATA_NOT_FOUND rather than succeeding again.
		assertEquals(CtEMVCL.d_EMVCL_DATA_NOT_FOUND, cl.delConfigurationFile("visa.cfg"));
		assertEquals(0, cl.delConfigurationFileAll());
		assertTrue(kernel.configurationFiles().isEmpty());
	}

	@Test
	public void parametersAndAidTagDataRoundTrip() {
		EMVCLParameterData set = new EMVCLParameterData();
		set.num = 2;
		set.index[0] = 7;
		set.len[0] = 2;
		set.data[0] = hex("0826");
		set.index[1] = 9;
		set.len[1] = 0;
		// Entry 9 is set with a length of 0; only entry 7 is read back below.
		assertEquals(0, cl.setParameter(set));
		EMVCLParameterData get = new EMVCLParameterData();
		assertEquals(0, cl.getParameter(7, get));
		// getParameter fills get with the single entry asked for, which is why num is 1 and not 2.
		assertEquals(1, get.num);
		assertEquals(7, get.index[0]);
		assertArrayEquals(hex("0826"), Arrays.copyOf(get.data[0], get.len[0]));
		// Index 8 was never set, so it is not found.
		assertEquals(CtEMVCL.d_EMVCL_DATA_NOT_FOUND, cl.getParameter(8, get));

		assertEquals(0, cl.aidSetTagData((byte) 0, tags("A0000000031010", LIMITS)));
		// Setting tags again on the same AID merges by tag: DF8123 becomes 20.00, and DF8124 and
		// DF8126 keep the values from LIMITS, as the read-back shows.
		assertEquals(0, cl.aidSetTagData((byte) 0, tags("A0000000031010", hex("DF812306000000002000"))));
		assertEquals(0, cl.aidSetTagData((byte) 0, tags("A0000000041010", LIMITS)));
		EMVCLAidGetTagData tagData = new EMVCLAidGetTagData();
		tagData.aid = hex("A0000000031010");
		tagData.aidLen = 7;
		tagData.kernelId = new byte[] { 3 };
		tagData.kernelIdLen = 1;
		// On input tagDataLen is the room in tagData; on return it holds the length used.
		tagData.tagDataLen = tagData.tagData.length;
		assertEquals(0, cl.aidGetTagData(tagData));
		assertArrayEquals(hex("DF812306000000002000DF812406000000050000DF812606000000005000"), Arrays.copyOf(tagData.tagData, tagData.tagDataLen));
		EMVCLAidCombinationList list = new EMVCLAidCombinationList();
		assertEquals(0, cl.aidGetCombinationList(list));
		// Two AIDs were configured, and the list keeps them in the order they were added, so index
		// 1 is the second AID.
		assertEquals(2, list.combinationNum);
		assertArrayEquals(hex("A0000000041010"), Arrays.copyOf(list.aid[1], list.aidLen[1]));
		// Mode 1 with empty tag data removes the combination, which is why repeating it gives
		// DATA_NOT_FOUND.
		assertEquals(0, cl.aidSetTagData((byte) 1, tags("A0000000041010", new byte[0])));
		assertEquals(CtEMVCL.d_EMVCL_DATA_NOT_FOUND, cl.aidSetTagData((byte) 1, tags("A0000000041010", new byte[0])));
	}

	@Test
	public void kernelVersionComesBackThroughGetRtnString() {
		assertEquals(0, cl.getKernelCoreVersion(CtEMVCL.d_CLKNL_NAME_MPP));
		// The version text is not returned by the call; it is left for getRtnString.
		assertEquals("MPP kernel 1.0", cl.getRtnString());
		assertEquals(CtEMVCL.d_EMVCL_KERNEL_NOT_FOUND, cl.getKernelCoreVersion("XYZ"));
		// A failed lookup clears the text that the earlier call left.
		assertNull(cl.getRtnString());
	}

	@Test
	public void caPublicKeysAreCheckedAndLoadInBatchesOfThree() throws Exception {
		EMVCLCAPublicKey key = capk(0x92, 176);
		assertEquals(0, cl.setCAPK(VISA, key));
		EMVCLCAPublicKey read = new EMVCLCAPublicKey();
		assertEquals(0, cl.getCAPK(VISA, (byte) 0x92, read));
		assertArrayEquals(Arrays.copyOf(key.modulus, 176), Arrays.copyOf(read.modulus, read.modulusLen));
		assertArrayEquals(key.hash, read.hash);
		// Flipping one bit of the check value makes setCAPK reject the key, so the hash over RID,
		// index, modulus and exponent is checked.
		key.hash[0] ^= 1;
		assertEquals(CtEMVCL.d_EMVCL_RC_INVALID_DATA, cl.setCAPK(VISA, key));

		EMVCLCAPublicKeyEx[] keys = new EMVCLCAPublicKeyEx[7];
		for (int i = 0; i < keys.length; i++)
			keys[i] = capkEx(0x50 + i, 248);
		// Seven keys make three batch dispatches, 3 + 3 + 1.
		assertEquals(0, cl.setCAPKEx(keys.length, keys));
		assertEquals(Arrays.asList(0x1614, 0x1614, 0x1614), kernel.commands);
		EMVCLByteBufData ids = new EMVCLByteBufData();
		assertEquals(0, cl.listAllCAPKId(ids));
		// The 0x92 key from setCAPK plus the seven batch keys make 8 ids of 6 bytes each, a 5-byte
		// RID and a 1-byte index. The last one is VISA followed by 0x50 + 6 = 0x56.
		assertEquals(8 * 6, ids.dataLen);
		assertArrayEquals(hex("A00000000356"), Arrays.copyOfRange(ids.dataBuf, 7 * 6, 8 * 6));
		assertEquals(0, cl.getCAPK(VISA, (byte) 0x56, read));
		assertEquals(248, read.modulusLen);

		// a batch the kernel fails to take ends the load with its code
		kernel.refuse = -1;
		// The first batch of the four is refused, and its code comes back as the result of the
		// whole call.
		assertEquals(-1, cl.setCAPKEx(4, keys));
	}

	@Test
	public void twoStepTransactionGoesOnlineAndCompletesWithTheIssuerData() {
		configure();
		kernel.tap(card);
		// 12.00 lies above the 10.00 floor limit and below the 50.00 CVM limit set by LIMITS.
		byte[] data = txnData("000000001200");
		assertEquals(0, cl.initTransactionEx((short) 0, data, data.length));
		EMVCLRcDataEx rc = new EMVCLRcDataEx();
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, cl.performTransactionEx(rc));
		Map<Integer, byte[]> chip = chip(rc);
		assertArrayEquals(hex("80"), chip.get(0x9F27));
		assertArrayEquals(hex("000000001200"), chip.get(0x9F02));
		assertEquals("4111111111111111=281220100001", new String(rc.track2Data, 0, rc.track2Len));
		// dateTime is built from the 9A and 9F21 values in txnData.
		assertEquals("20250401103000", new String(rc.dateTime, 0, 14));
		assertEquals(3, rc.sid);
		EMVCLRcDataAnalyze analysis = new EMVCLRcDataAnalyze();
		assertEquals(0, cl.analyzeTransactionEx(rc, analysis));
		assertEquals(3, analysis.transResult);
		assertTrue(analysis.completeFunRequired);
		assertFalse(analysis.odaFail);

		byte[] iad = hex("1122334455667788"), scripts = hex("720A9F1804AABBCCDD860100");
		// The chip data is read again because completeEx writes its new outcome into the same rc.
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, cl.completeEx((byte) 1, iad, iad.length, scripts, scripts.length, "00".getBytes(), rc));
		chip = chip(rc);
		assertArrayEquals(hex("40"), chip.get(0x9F27));
		assertArrayEquals("00".getBytes(), chip.get(0x8A));
		assertArrayEquals(iad, chip.get(0x91));
		// 9F5B is expected to end with the four bytes that the script in the 72 template carried
		// after 9F18.
		assertArrayEquals(hex("20AABBCCDD"), chip.get(0x9F5B));
	}

	@Test
	public void oneShotTransactionRaisesTheKernelEventsAndAsksForThePin() {
		configure();
		listen();
		kernel.tap(card);
		// the pad the app shows has no 9, so the 9 pressed is not taken; the cancel key is confirmed away
		kernel.keyPin("192C34");
		EMVCLActData act = new EMVCLActData();
		act.transactionData = txnData("000000008000");
		act.transactionDataLen = act.transactionData.length;
		EMVCLRcDataEx rc = new EMVCLRcDataEx();
		// 80.00 is above the 50.00 CVM limit, so the card asks for a PIN, as the CVM result 020000
		// and the PIN events show.
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, cl.startTransactionEx(act, rc));
		// The expected list below fixes the order of kernel events and listener calls from card
		// selection through PIN entry to the final tone and message.
		assertArrayEquals(hex("020000"), chip(rc).get(0x9F34));
		assertEquals(Arrays.asList("message 15", "LED 8 8", "LED 4 4", "message 16", "APDU 00A404000E", "APDU 00A4040007", "message 09",
				"pad", "digits 1", "digits 2", "cancel PIN 0", "digits 3", "digits 4", "PIN done", "APDU 80A800000A", "LED 2 2", "tone 1",
				"message 1B"), events);

		// a cancel the cardholder confirms ends the PIN entry and the transaction
		cancelPin = 2;
		kernel.keyPin("12C34");
		assertEquals(CtEMVCL.d_EMVCL_TX_CANCEL, cl.startTransactionEx(act, rc));

		// below the floor limit the card approves offline, without a PIN
		events.clear();
		act.transactionData = txnData("000000000500");
		// act is reused with new transaction data; its length field still fits because txnData
		// always makes the same number of bytes.
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, cl.startTransactionEx(act, rc));
		assertArrayEquals(hex("40"), chip(rc).get(0x9F27));
		// 5.00 is under the 10.00 floor limit.
		assertTrue(events.contains("message 03") && !events.contains("PIN done"));
	}

	@Test
	public void applicationListV3SelectsTheApplicationTheListenerPicks() {
		configure();
		// The second Visa AID must be configured as well, or the application on the card that uses
		// it could not be offered.
		assertEquals(0, cl.aidSetTagData((byte) 0, tags("A0000000032010", LIMITS)));
		kernel.tap(card.app("A0000000032010", "VISA DEBIT", 2));
		assertEquals(0, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_APP_LIST_V3, (CtEMVCL.IEventEMVCLAppListV3) apps -> {
			events.add(apps.appNum + " " + new String(apps.appInfo[1].appLabel, 0, apps.appInfo[1].appLabelLen) + " " + apps.appInfo[1].applicationPriorityIndicator);
			// Picking index 1 selects the second application, which the 4F in the outcome
			// confirms.
			apps.appSelectedIndex = 1;
			return 0;
		}));
		EMVCLRcDataEx rc = transaction("000000000500");
		assertEquals(Arrays.asList("2 VISA DEBIT 2"), events);
		assertArrayEquals(hex("A0000000032010"), chip(rc).get(0x4F));
	}

	@Test
	public void kernelEventsOfTheCardsKernelAndOfANonEmvCard() throws Exception {
		configure();
		listen();
		// Each card below needs its AID configured before it is tapped.
		for (String aid : new String[] { "A0000000041010", "A0000000421010", "A00000002501" })
			assertEquals(0, cl.aidSetTagData((byte) 0, tags(aid, LIMITS)));
		// PayPass mag-stripe mode: the app sends the data asked for, and only that joins the chip data
		kernel.tap(new EMVCLService.Card("5413330089010012", "2711", "T", "1234").app("A0000000041010", "MC", 1));
		Map<Integer, byte[]> chip = chip(transaction("000000000500"));
		// The event's input lists tags DF8106 asks for, 9F1A and 9F35. The listener also writes
		// 9F33, and that tag is missing from the chip data.
		assertTrue(events.contains("RMR DF8106069F1A009F3500"));
		assertArrayEquals(hex("0826"), chip.get(0x9F1A));
		assertArrayEquals(hex("22"), chip.get(0x9F35));
		assertNull(chip.get(0x9F33));

		events.clear();
		kernel.tap(new EMVCLService.Card("4970100000000055", "2709", "T", "1234").app("A0000000421010", "CB", 1));
		// 80.00 is above the CVM limit, so the CVM result asks for online PIN; the test expects
		// the CPB event and no PIN entry.
		assertArrayEquals(hex("020000"), chip(transaction("000000008000")).get(0x9F34));
		assertTrue(events.contains("CPB 5A0849701000000000559F02060000000080005F2A020978") && !events.contains("PIN done"));
		kernel.tap(new EMVCLService.Card("374245455400126", "2705", "T", "1234").app("A00000002501", "AMEX", 1));
		transaction("000000008000");
		assertTrue(events.contains("AEF") && !events.contains("PIN done"));

		// no EMV application: offered before the PPSE, and after its select fails the app takes it
		events.clear();
		// A card of type 2 with empty card data has no EMV application.
		kernel.tap(new EMVCLService.Card("", "0000", "", "").type(2));
		EMVCLActData act = new EMVCLActData();
		act.transactionData = txnData("000000000500");
		act.transactionDataLen = act.transactionData.length;
		assertEquals(CtEMVCL.d_EMVCL_NON_EMV_CARD, cl.startTransactionEx(act, new EMVCLRcDataEx()));
		// The first four events are the messages and LEDs before the card is read, so sublist 4 to
		// 7 covers the non-EMV offer, the PPSE select and the final non-EMV event.
		assertEquals(Arrays.asList("pre-non-EMV 2", "APDU 00A404000E", "non-EMV 2"), events.subList(4, 7));

		// a card response that comes without its command still reaches the listener
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_OUTPUT_CARD_APDU, (CtEMVCL.IEventEMVCLOutputCardApdu) a -> note("response " + hex(a.rxApdu)));
		// The frame is passed straight to the callback and padded with zeros to 64 bytes, so no
		// transaction is needed for the listener to see the response.
		callbacks.callback().eventEMVCLCB_Fun_010(Arrays.copyOf(hex("0000001000000000000100000000000000029000"), 64));
		assertTrue(events.contains("response 9000"));
	}

	@Test
	public void preReadReturnsTheSelectResponsesAndTheRequestedCardData() {
		// the application listed first is not the highest-priority one
		kernel.tap(new EMVCLService.Card("4111111111111111", "2812", "CARDHOLDER/TEST", "1234").app("A0000000032010", "VISA DEBIT", 2)
				.app("A0000000031010", "VISA CREDIT", 1));
		EMVCLDetectTxnData detect = new EMVCLDetectTxnData();
		detect.transactionData = txnData("000000000500");
		detect.transactionDataLen = detect.transactionData.length;
		// Each length field is in and out: on input it is the buffer's room, on return the bytes
		// used.
		detect.selectedAidLen = 16;
		detect.selectAidRspLen = 512;
		detect.selectPpseRspLen = 8;
		// An 8-byte room cannot hold the PPSE response, so the call reports overflow and sets
		// selectedAidLen to 0. That is why every length has to be set again before retrying.
		assertEquals(CtEMVCL.d_EMVCL_BUF_OVERFLOW, cl.detectTransactionEx(detect));
		assertEquals(0, detect.selectedAidLen);
		detect.selectedAidLen = 16;
		detect.selectAidRspLen = 512;
		detect.selectPpseRspLen = 512;
		assertEquals(0, cl.detectTransactionEx(detect));
		// The application with priority 1 is selected even though it is listed second.
		assertArrayEquals(hex("A0000000031010"), Arrays.copyOf(detect.selectedAid, detect.selectedAidLen));
		assertEquals(0x6F, detect.selectAidRsp[0]);
		assertEquals("2PAY.SYS.DDF01", new String(detect.selectPpseRsp, 4, 14));

		EMVCLGetCardData data = new EMVCLGetCardData();
		data.requestedCardTag = hex("5F245A");
		data.requestedCardTagLen = 3;
		data.selectedAidLen = 16;
		data.selectAidRspLen = 512;
		data.selectPpseRspLen = 512;
		data.gotCardDataLen = 1024;
		assertEquals(0, cl.getCardData(data));
		// The card's expiry 2812 comes back under 5F24 as 281231, followed by 5A with the 8-byte
		// PAN.
		assertArrayEquals(hex("5F24032812315A084111111111111111"), Arrays.copyOf(data.gotCardData, data.gotCardDataLen));
		assertArrayEquals(hex("A0000000031010"), Arrays.copyOf(data.selectedAid, data.selectedAidLen));
	}

	@Test
	public void cancelStopsATransactionWaitingForACard() throws Exception {
		configure();
		byte[] data = txnData("000000002000");
		assertEquals(0, cl.initTransactionEx((short) 0, data, data.length));
		int[] result = new int[1];
		// A one-element array lets the thread hand back its result, and join makes that value
		// visible to the test.
		Thread perform = new Thread(() -> result[0] = cl.performTransactionEx(new EMVCLRcDataEx()));
		perform.start();
		// The sleep lets performTransactionEx start waiting, since no card is ever tapped.
		Thread.sleep(100);
		assertEquals(0, cl.cancelTransaction());
		perform.join();
		assertEquals(CtEMVCL.d_EMVCL_TX_CANCEL, result[0]);
		// the cancelled transaction is gone
		assertEquals(CtEMVCL.d_EMVCL_INVALID_PARA, cl.performTransactionEx(new EMVCLRcDataEx()));
	}

	@Test
	public void cardAcquisitionListsTheApplicationsOfTheCardInTheField() {
		// Before a tap the field is empty.
		assertEquals(CtEMVCL.d_EMVCL_RC_NO_CARD, cl.detectCard());
		kernel.tap(card.app("A0000000032010", "VISA DEBIT", 2));
		assertEquals(0, cl.detectCard());
		assertEquals(0, cl.performCardAcquisition());
		assertEquals(2, cl.getCardAcquisitionAppNum());
		EMVCLCardAcquisitionData[] apps = new EMVCLCardAcquisitionData[2];
		// The array is passed with null slots, and the call fills both of them.
		assertEquals(0, cl.getCardAcquisitionAppData(apps));
		assertArrayEquals(hex("A0000000032010"), apps[1].aid.dataBuf);
		assertEquals("4111111111111111", new String(apps[1].pan.dataBuf));
		assertArrayEquals(hex("0826"), apps[1].issuerCountryCode.dataBuf);
		// Five calls made five dispatches: detectCard twice, performCardAcquisition once, and the
		// count and data calls once each.
		assertEquals(Arrays.asList(0x1609, 0x1609, 0x160A, 0x160C, 0x160C), kernel.commands);
	}

	@Test
	public void eventRegistrationChecksTheListenerTypeAndKeepsTheEarlierListener() {
		assertEquals(0, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_SHOW_MESSAGE,
				(CtEMVCL.IEventEMVCLShowMessage) (m, l, ui) -> note(new String(m, 0, l))));
		// A listener whose type does not match the event is refused with -1, and the message
		// listener from the line before stays registered.
		assertEquals(-1, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_SHOW_MESSAGE, (CtEMVCL.IEventEMVCLAudioIndication) t -> 0));
		assertEquals(-1, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_LED_PIC_SHOW, null));
		// The debug event is refused with a code of its own, distinct from the -1 for a listener
		// type mismatch or a null listener.
		assertEquals(-0xF000001, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_DEBUG_MSG, (CtEMVCL.IEventEMVCLDebugMsg) (m, l) -> 0));
		configure();
		kernel.tap(card);
		transaction("000000000500");
		// Only the first message listener ran, which shows the refused registrations replaced
		// nothing.
		assertEquals(Arrays.asList("PRESENT", "PROCESS.", "APPROVED"), events);
	}

	@Test
	public void offlinePinIsVerifiedAgainstTheCardAndCountsTries() {
		listen();
		kernel.tap(card);
		EMVCLGetPinFuncPara pin = new EMVCLGetPinFuncPara();
		pin.pinDigitMaxLength = 12;
		pin.pinDigitMinLength = 4;
		kernel.keyPin("4321");
		assertEquals(0, cl.offlinePin(pin));
		// The wrong PIN gets 63C2 from the card, and the try counter reads 2.
		assertTrue(events.containsAll(Arrays.asList("verify 63C2", "tries 2")));
		events.clear();
		kernel.keyPin("1234");
		assertEquals(0, cl.offlinePin(pin));
		// After the right PIN the try counter reads 3 again.
		assertTrue(events.containsAll(Arrays.asList("digits 4", "PIN done", "verify 9000", "tries 3")));

		kernel.keyPin("");
		pin.isEnableNullPIN = 1;
		assertEquals(0, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_PIN_BYPASS, (CtEMVCL.IEventEMVCLPinBypass) () -> 1));
		// An empty PIN is accepted here because null PIN is enabled and the bypass listener
		// answers 1.
		assertEquals(0, cl.offlinePin(pin));
		kernel.keyPin("98");
		assertEquals(0, cl.cancelOfflinePin());
		// The test expects the online PIN entry that follows cancelOfflinePin to come back
		// cancelled.
		assertEquals(CtEMVCL.d_EMVCL_TX_CANCEL, cl.secureDataInputForOnlinePin(30));
	}

	@Test
	public void dataProtectionMasksCardDataUnlessTheCardIsWhitelisted() {
		configure();
		kernel.tap(card);
		EMVCLSecureDataInfo info = new EMVCLSecureDataInfo();
		info.version = 3;
		info.keyType = 9;
		// Key type 9 is refused, while KeyType_AES_DUKPT with a 16-byte ICV and an 8-byte MAC ICV
		// is taken.
		assertEquals(CtEMVCL.d_EMVCL_INVALID_PARA, cl.secureDataEncryptInfoSet(info));
		info.keyType = CtEMVCL.KeyType_AES_DUKPT;
		info.ICVLen = 16;
		info.ICV = new byte[16];
		info.cipherMethod = CtEMVCL.DATA_ENCRYPT_METHOD_CBC;
		info.macICVLen = 8;
		info.macICV = new byte[8];
		assertEquals(0, cl.secureDataEncryptInfoSet(info));
		assertEquals(0, cl.setMaskChar((byte) '#'));
		assertEquals(0, cl.maskPANDigits1To6((byte) 2));
		assertEquals(0, cl.maskPANDigits13To16((byte) 1));
		assertEquals(0, cl.maskEXPDigits1To4((byte) 4));
		// Four is more than the three card security code digits there are, so the call is refused.
		assertEquals(CtEMVCL.d_EMVCL_INVALID_PARA, cl.maskCSCDigits1To3((byte) 4));
		EMVCLRcDataEx rc = transaction("000000000500");
		// Masking 2 of digits 1 to 6 hides the first two, and 1 of digits 13 to 16 hides the 13th.
		// Digits 7 to 12 come back masked with no setting of their own, and all 4 expiry digits
		// are masked.
		assertEquals("##1111#######111=####20100001", new String(rc.track2Data, 0, rc.track2Len));
		// While masking is active the PAN tag 5A is left out of the chip data.
		assertNull(chip(rc).get(0x5A));

		// A whitelist entry for the first six PAN digits turns masking off for this card.
		assertEquals(0, cl.secureDataWhitelistSet((byte) 1, "411111".getBytes(), 6));
		rc = transaction("000000000500");
		assertEquals("4111111111111111=281220100002", new String(rc.track2Data, 0, rc.track2Len));
	}

	@Test
	public void uiTypeEuropeDrivesTheLedPatternInTheLibrary() throws Exception {
		List<String> leds = Collections.synchronizedList(new ArrayList<>());
		assertEquals(0, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_LED_PIC_SHOW, (CtEMVCL.IEventEMVCLLEDPicShow) (l, s) -> {
			leds.add(l + " " + s);
			return 0;
		}));
		configure();
		kernel.tap(card);
		transaction("000000000500");
		assertEquals(Arrays.asList("8 8", "4 4", "2 2"), leds);

		EMVCLUIType ui = new EMVCLUIType();
		ui.type = 1;
		assertEquals(0, cl.setUIType(ui));
		ui.type = 0;
		assertEquals(0, cl.getUIType(ui));
		assertEquals(1, ui.type);
		leds.clear();
		transaction("000000000500");
		// The sleep leaves the library's LED threads time to finish the read-OK sequence before
		// the list is checked.
		Thread.sleep(1300);
		// ready, then the read-OK sequence run by the library's LED threads
		assertEquals(Arrays.asList("15 8", "15 8", "4 4", "2 2", "1 1", "15 0"), leds);
		leds.clear();
		assertEquals(0, cl.startIdleLEDBehavior(null));
		Thread.sleep(100);
		assertEquals(0, cl.stopIdleLEDBehavior(null));
		assertEquals(0, cl.setLED((byte) 3, (byte) 1));
		// Stopping the idle behavior reports 15 0, and then the direct setLED call goes through
		// unchanged.
		assertEquals(Arrays.asList("15 0", "3 1"), leds);
	}

	@Test
	public void workingDatabasePathChangesAndResets() {
		assertEquals(0, cl.getWDBPath());
		assertEquals("/data/emvcl/wdb", cl.getRtnString());
		// A path that does not start with / is refused.
		assertEquals(CtEMVCL.d_EMVCL_INVALID_PARA, cl.changeWDBPath("relative"));
		assertEquals(0, cl.changeWDBPath("/sdcard/emvcl"));
		assertEquals(0, cl.getWDBPath());
		assertEquals("/sdcard/emvcl", cl.getRtnString());
		assertEquals(0, cl.resetWDBPath());
		assertEquals(0, cl.getWDBPath());
		// resetWDBPath brings back the default path read at the start.
		assertEquals("/data/emvcl/wdb", cl.getRtnString());
	}

	// ------------------------------------------------------------------ framing rules

	@Test
	public void dispatchRepliesAreCheckedBeforeTheirReturnCodeIsUsed() {
		// Each answer replaces the kernel's reply, and resetWDBPath returns whichever framing
		// error or code the client gets from it.
		kernel.answer = new byte[12];
		assertEquals(CtEMVCL.d_JAR_ERR_RSP_DATA_MISSING, cl.resetWDBPath());
		kernel.answer = hex("0000000800000003000000");
		assertEquals(CtEMVCL.d_JAR_ERR_RSP_DATA_LEN_ERROR, cl.resetWDBPath());
		kernel.answer = hex("00000006000000020000");
		assertEquals(CtEMVCL.d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT, cl.resetWDBPath());
		kernel.answer = hex("0000000C00000008000005FFFFFFFFFF");
		assertEquals(CtEMVCL.d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT, cl.resetWDBPath());
		kernel.answer = hex("000000080000000400000180");
		// The code is read at the width given before it, so a one-byte 80 comes out as -128 while
		// a two-byte 8001 stays 0x8001.
		assertEquals(-128, cl.resetWDBPath());
		kernel.answer = hex("00000009000000050000028001");
		assertEquals(0x8001, cl.resetWDBPath());
		// the hand-built decoders read the same width-prefixed code
		kernel.answer = hex("000000080000000400000180");
		assertEquals(-128, cl.detectCard());
		kernel.answer = hex("0000000800000000");
		assertEquals(0, cl.getLastError());
	}

	@Test
	public void applicationListV4ArrivesInPartsAndIsJoined() {
		configure();
		for (String aid : new String[] { "A0000000032010", "A0000000033010" })
			assertEquals(0, cl.aidSetTagData((byte) 0, tags(aid, LIMITS)));
		List<CTOS.emvcl.EMVCLAppListV4> lists = new ArrayList<>();
		assertEquals(0, cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_APP_LIST_V4, (CtEMVCL.IEventEMVCLAppListV4) apps -> {
			lists.add(apps);
			// Index 2 picks the third application, the one whose label is longest.
			apps.appSelectedIndex = 2;
			return 0;
		}));
		kernel.tap(card.app("A0000000032010", "VISA DEBIT ELECTRON CARD", 2).app("A0000000033010", "VISA INTERLINK PREPAID CARD", 3));
		EMVCLRcDataEx rc = transaction("000000000500");
		// The list arrives in parts but reaches the listener once, already joined.
		assertEquals(1, lists.size());
		assertEquals(9, lists.get(0).version);
		assertEquals(3, lists.get(0).appNum);
		CTOS.emvcl.EMVCLAppInfo last = lists.get(0).appInfo[2];
		assertEquals("VISA INTERLINK PREPAID CARD", new String(last.appLabel, 0, last.appLabelLen));
		assertArrayEquals(new byte[] { 3 }, last.baKernelIdentifier);
		// The directory entry starts with 4F, length 07 and the AID, then 50 and 1B, which is the
		// 27-character length of the label.
		assertArrayEquals(hex("4F07A0000000033010501B") , Arrays.copyOf(last.baDirEntry, 11));
		assertArrayEquals(hex("A0000000033010"), chip(rc).get(0x4F));

		// a list that fits one part goes whole
		lists.clear();
		kernel.tap(new EMVCLService.Card("4111111111111111", "2812", "T", "1234").app("A0000000031010", "A", 1).app("A0000000032010", "B", 2));
		transaction("000000000500");
		// The version differs from the joined list's 9 and follows from the size of the list.
		assertEquals(4, lists.get(0).version);
		assertEquals(2, lists.get(0).appNum);
	}

	// ------------------------------------------------------------------ error paths and binder

	@Test
	public void errorPathsReturnTheLibrarysCodes() {
		// A null stream fails while the data is being packed, and an empty name or an empty
		// EMVCLConfigData fails with BUF_NULL.
		assertEquals(CtEMVCL.d_JAR_ERR_PACK_DATA_ERROR, cl.setConfiguration((InputStream) null));
		assertEquals(CtEMVCL.d_JAR_ERR_BUF_NULL, cl.setConfiguration(""));
		assertEquals(CtEMVCL.d_JAR_ERR_BUF_NULL, cl.setConfigurationEx(new EMVCLConfigData()));
		assertEquals(CtEMVCL.d_EMVCL_RC_INVALID_PARAM, cl.setCAPKEx(0, new EMVCLCAPublicKeyEx[0]));
		// A count of 0, or an array whose slot is null, is refused before anything is sent.
		assertEquals(CtEMVCL.d_EMVCL_RC_INVALID_PARAM, cl.setCAPKEx(1, new EMVCLCAPublicKeyEx[1]));
		assertEquals(CtEMVCL.d_EMVCL_RC_INVALID_PARAM, cl.setDefAIDKenrel((byte) 0, new EMVCLDefAIDKenrel()));
		assertEquals(CtEMVCL.d_EMVCL_INVALID_PARA, cl.performTransactionEx(new EMVCLRcDataEx()));
		assertEquals(CtEMVCL.d_EMVCL_PAYMENT_NOT_SUPPORT_COMPLETE,
				cl.completeEx((byte) 1, new byte[0], 0, new byte[0], 0, "00".getBytes(), new EMVCLRcDataEx()));
		kernel.failure = new IllegalStateException("binder died");
		// When the kernel call throws, the general path reports PACK_DATA_ERROR while detectCard,
		// with its hand-built decoder, returns -1.
		assertEquals(CtEMVCL.d_JAR_ERR_PACK_DATA_ERROR, cl.resetWDBPath());
		assertEquals(-1, cl.detectCard());
	}

	@Test
	public void aTransactionRunsThroughTheBinderProxies() throws Exception {
		EMVCLCallbackService callbacks = new EMVCLCallbackService() {
			@Override
			public int setCallback(IEMVCLCallback callback) {
				// The callback the client registers is wrapped in a binder proxy, so events also
				// cross a binder on their way back.
				return super.setCallback(IEMVCLCallback.Stub.asInterface(TerminalServices.remote(callback)));
			}
		};
		// remoteKernel is the plain EMVCLService, so no commands are recorded and no frames are
		// injected in this test.
		EMVCLService remoteKernel = new EMVCLService(callbacks);
		ShadowServiceManager.addBinderService("android.binder.emvclcallback", IEMVCLCallbackService.class,
				IEMVCLCallbackService.Stub.asInterface(TerminalServices.remote(callbacks)));
		ShadowServiceManager.addBinderService("android.binder.emvcl", IEMVCLAPI.class, IEMVCLAPI.Stub.asInterface(TerminalServices.remote(remoteKernel)));
		CtEMVCL client = new CtEMVCL();
		assertEquals(0, client.initialize());
		assertEquals(0, client.aidSetTagData((byte) 0, tags("A0000000031010", LIMITS)));
		assertEquals(0, client.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_AUDIO_INDICATION, (CtEMVCL.IEventEMVCLAudioIndication) t -> {
			events.add("tone " + t);
			return 0;
		}));
		remoteKernel.tap(card);
		EMVCLActData act = new EMVCLActData();
		act.transactionData = txnData("000000000500");
		act.transactionDataLen = act.transactionData.length;
		EMVCLRcDataEx rc = new EMVCLRcDataEx();
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, client.startTransactionEx(act, rc));
		assertArrayEquals(hex("000000000500"), chip(rc).get(0x9F02));
		// Only the audio listener is registered, so its single tone is the whole event list.
		assertEquals(Arrays.asList("tone 1"), events);
		assertEquals(0, client.getWDBPath());
		assertEquals("/data/emvcl/wdb", client.getRtnString());
	}

	// ------------------------------------------------------------------ helpers

	/** Chip data of an outcome as tag to value. */
	static Map<Integer, byte[]> chip(EMVCLRcDataEx rc) {
		Map<Integer, byte[]> m = new HashMap<>();
		byte[] d = rc.chipData;
		// The loop reads BER-TLV. A tag whose first byte has its low five bits all set goes on
		// while each following byte has bit 7 set; for example, 9F 27 gives 0x9F27. Lengths are
		// read as a single byte, and a repeated tag keeps its last value.
		for (int i = 0; i < rc.chipDataLen;) {
			int tag = d[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F)
				do
					tag = tag << 8 | d[i] & 0xFF;
				while ((d[i++] & 0x80) != 0);
			int len = d[i++] & 0xFF;
			m.put(tag, Arrays.copyOfRange(d, i, i + len));
			i += len;
		}
		return m;
	}

	/** The Visa AID with its limits and the CA key of the test card (index 92). */
	void configure() {
		assertEquals(0, cl.aidSetTagData((byte) 0, tags("A0000000031010", LIMITS)));
		try {
			// capk declares a checked exception, so it is wrapped in an AssertionError to keep
			// configure free of a throws clause.
			assertEquals(0, cl.setCAPK(VISA, capk(0x92, 176)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	EMVCLRcDataEx transaction(String amount) {
		EMVCLActData act = new EMVCLActData();
		act.transactionData = txnData(amount);
		act.transactionDataLen = act.transactionData.length;
		EMVCLRcDataEx rc = new EMVCLRcDataEx();
		// Each caller expects a completed outcome, so any other code fails the test here.
		assertEquals(CtEMVCL.d_EMVCL_RC_DATA, cl.startTransactionEx(act, rc));
		return rc;
	}

	/** Listeners that note each event in events. */
	void listen() {
		// Registration results are ignored here; the tests that check them do so directly.
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_LED_PIC_SHOW, (CtEMVCL.IEventEMVCLLEDPicShow) (l, s) -> note("LED " + l + " " + s));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_AUDIO_INDICATION, (CtEMVCL.IEventEMVCLAudioIndication) t -> note("tone " + t));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_SHOW_MESSAGE,
				(CtEMVCL.IEventEMVCLShowMessage) (m, l, ui) -> note(String.format("message %02X", ui.messageIdentifier)));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_OUTPUT_CARD_APDU,
				(CtEMVCL.IEventEMVCLOutputCardApdu) a -> note("APDU " + hex(a.txApdu).substring(0, 10)));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_SHOW_PIN_DIGIT, (CtEMVCL.IEventEMVCLShowPINDigit) d -> note("digits " + d));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_GET_PIN_DONE, (CtEMVCL.IEventEMVCLGetPINDone) () -> note("PIN done"));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT,
				(CtEMVCL.IEventEMVCLOfflinePinVerifyResult) r -> note(String.format("verify %04X", r)));
		cl.specialEventRegister(CtEMVCL.EVENT_EMVCL_PIN_TRY_COUNTER, (CtEMVCL.IEventEMVCLPinTryCounter) c -> note("tries " + c));
		String keys = "12345678C0A";
		// Each key gets a 90-pixel cell on a three-column grid 100 pixels apart, as left, top,
		// right, bottom and key character. For example, i = 4 gives '5' at 100,100 to 190,190. The
		// keys have no 9, so a pressed 9 matches no cell.
		int[][] pad = new int[keys.length()][];
		for (int i = 0; i < pad.length; i++)
			pad[i] = new int[] { i % 3 * 100, i / 3 * 100, i % 3 * 100 + 90, i / 3 * 100 + 90, keys.charAt(i) };
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX, (CtEMVCL.IEventEMVCLShowVirtualPIN) () -> note("pad") == 0 ? pad : null);
		// note always returns 0, so the answer is cancelPin: 1 goes on and 2 cancels.
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM, (CtEMVCL.IEventEMVCLCancelPinConfirm) t -> (byte) (note("cancel PIN " + t) + cancelPin));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_PRE_NON_EMV_CARD, (CtEMVCL.IEventEMVCLPreNonEMVCard) t -> (byte) note("pre-non-EMV " + t));
		// The non-EMV listener answers 1, and the pre-non-EMV one answers 0.
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_NON_EMV_CARD, (CtEMVCL.IEventEMVCLNonEMVCard) t -> (byte) (note("non-EMV " + t) + 1));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_CPB_ONL_PIN, (CtEMVCL.IEventEMVCLCPBOnlPin) d -> note("CPB " + hex(Arrays.copyOf(d.dataBuf, d.dataLen))));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_AEF_ONL_PIN, (CtEMVCL.IEventEMVCLAEFOnlinePIN) () -> note("AEF"));
		cl.specialEventRegister(CtEMVCL.d_EMVCL_EVENTID_RMR_DATA_EXCHANGE, (CtEMVCL.IEventEMVCLRMRDataExchange) (in, out) -> {
			byte[] d = hex("9F1A0208269F3501229F330360F8C8");
			// The listener fills out itself and sets its length; which of these tags reach the
			// chip data depends on the request.
			System.arraycopy(d, 0, out.dataBuf, 0, d.length);
			out.dataLen = d.length;
			return note("RMR " + hex(in.dataBuf));
		});
	}

	/**
	 * It returns 0 so that listeners can fold the note into their return value.
	 */
	int note(String event) {
		events.add(event);
		return 0;
	}

	static byte[] txnData(String amount) {
		// The amount must be exactly 12 hex digits, since its length byte is fixed at 06; for
		// example, "000000001200" gives 9F0206 followed by 00 00 00 00 12 00.
		return hex("9F0206" + amount + "5F2A0209789A032504019F2103103000");
	}

	static EMVCLAidSetTagData tags(String aid, byte[] tags) {
		EMVCLAidSetTagData t = new EMVCLAidSetTagData();
		t.aid = hex(aid);
		t.aidLen = (byte) t.aid.length;
		// Every tag set uses kernel id 3, matching the kernelId that
		// parametersAndAidTagDataRoundTrip reads back with.
		t.kernelId = new byte[] { 3 };
		t.kernelIdLen = 1;
		t.tagData = tags;
		t.tagDataLen = tags.length;
		return t;
	}

	static EMVCLCAPublicKey capk(int index, int size) throws Exception {
		EMVCLCAPublicKey k = new EMVCLCAPublicKey();
		k.index = (byte) index;
		k.modulusLen = size;
		for (int i = 0; i < size; i++)
			k.modulus[i] = (byte) (index * 7 + i);
		k.exponentLen = 1;
		k.exponent = new byte[] { 3 };
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(VISA);
		md.update((byte) index);
		md.update(k.modulus, 0, size);
		md.update(k.exponent);
		// The check value is SHA-1 over RID, index, modulus and exponent in that order, which is
		// what setCAPK checks.
		k.hash = md.digest();
		return k;
	}

	static EMVCLCAPublicKeyEx capkEx(int index, int size) throws Exception {
		EMVCLCAPublicKey k = capk(index, size);
		EMVCLCAPublicKeyEx x = new EMVCLCAPublicKeyEx();
		// The extended form carries the RID inside each key, where setCAPK takes it as a separate
		// argument.
		x.rid = VISA;
		x.index = k.index;
		x.modulusLen = size;
		x.modulus = k.modulus;
		x.exponentLen = 1;
		x.exponent = k.exponent;
		x.hash = k.hash;
		return x;
	}

	static byte[] hex(String s) {
		// Two hex digits make each byte, and a trailing odd character is ignored.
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
}
