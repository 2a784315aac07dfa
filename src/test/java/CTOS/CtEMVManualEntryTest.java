/*
 * Exercises the key-in flow of CtEMVManualEntry: EmvTerminal.type feeds touches at key centres to
 * the EMV service, then each keyinX call takes its field. As it does, the registered listener gets
 * count events, and keyinDone completes the entry for the masked, encrypted and additional
 * getters. The second test covers timeout, cancel and calls made before any entry is complete.
 */
package CTOS;

import static CTOS.EmvTerminal.HEX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import CTOS.emv.EMVManualEntryEncryptedData;
import CTOS.emv.EMVManualEntryEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import terminal.services.SecureModule;

@RunWith(RobolectricTestRunner.class)
public class CtEMVManualEntryTest {
	/**
	 * Collects each event as its field tag plus the count; JUnit builds a new test instance per
	 * test, so it starts empty each time.
	 */
	private final List<String> events = new ArrayList<>();
	private final EMVManualEntryEvent listener = new EMVManualEntryEvent() {
		public void onShowPAN(byte count) { events.add("PAN" + count); }
		public void onShowEXP(byte count) { events.add("EXP" + count); }
		public void onShowCSC(byte count) { events.add("CSC" + count); }
		public void onShowADR(byte count) { events.add("ADR" + count); }
		public void onShowZIP(byte count) { events.add("ZIP" + count); }
	};

	@Test
	public void entryKeyedOnTheKeyRectanglesRaisesEventsAndIsEncryptedAndMasked() throws Exception {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVManualEntry entry = new CtEMVManualEntry();
		int[][] keys = EmvTerminal.keypad();
		byte[] sessionKey = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
		assertEquals(0, entry.initialize());
		assertEquals(0, entry.registerEvent(listener));
		// AES at set 2 with cipher method 0 and checksum and padding 0x02; the checks below show
		// these give ECB, SHA-256 and PKCS5 padding.
		assertEquals(0, entry.setEncryptInfo(EmvTerminal.info(SecureModule.KEY_AES, 2, 0, new byte[0], 0x02, 0x02)));
		assertEquals(0, entry.setEncrpytedSK(EmvTerminal.wrap("AES", EmvTerminal.AES_KEY, sessionKey), 16));
		entry.setMaskChar((byte) '#');
		// Value 1 also masks the first six PAN digits, and below all four expiry digits.
		entry.maskPANDigits1To6((byte) 1);
		entry.maskEXPDigits1To4((byte) 1);
		// 16 digits raise PAN1 to PAN16, R removes the final 7 (PAN15) and 9 replaces it (PAN16),
		// giving 4761739001010119; A ends the field.
		terminal.type(keys, "4761739001010117R9A");
		assertEquals(0, entry.keyinPAN(keys));
		terminal.type(keys, "1225A");
		assertEquals(0, entry.keyinEXP(keys));
		terminal.type(keys, "123A");
		assertEquals(0, entry.keyinCSC(keys));
		terminal.type(keys, "7A");
		assertEquals(0, entry.keyinADR(keys));
		terminal.type(keys, "80A");
		assertEquals(0, entry.keyinZIP(keys));
		assertEquals(0, entry.keyinDone());
		// Skips the first 14 events, PAN1 to PAN14.
		assertEquals(List.of("PAN15", "PAN16", "PAN15", "PAN16", "EXP1", "EXP2", "EXP3", "EXP4", "CSC1", "CSC2", "CSC3",
				"ADR1", "ZIP1", "ZIP2"), events.subList(14, events.size()));

		// PAN, expiry and CSC joined by '='; address and ZIP are kept apart as 7=80.
		String plain = "4761739001010119=1225=123";
		assertEquals(plain.length(), entry.getManualEntryLen());
		// Only the last four PAN digits stay clear.
		assertEquals("############0119=####=###", new String(entry.getMaskedManualEntry()));
		assertEquals("############0119", new String(entry.getMaskedPAN()));
		assertEquals("7=80", new String(entry.getAdditionalEntry()));
		EMVManualEntryEncryptedData data = new EMVManualEntryEncryptedData();
		assertEquals(0, entry.getEncryptedManualEntry(data));
		assertEquals(plain, new String(EmvTerminal.decrypt("AES/ECB/PKCS5Padding", sessionKey, null, data.encryptedData)));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.US_ASCII)), data.checksum);
		assertEquals("7=80", new String(EmvTerminal.decrypt("AES/ECB/PKCS5Padding", sessionKey, null, data.additionalEncryptedData)));
		assertEquals(0, data.KSNLen);
		assertEquals(0, entry.flushBuffer());
		assertEquals(0, entry.getManualEntryLen());
	}

	@Test
	public void cancelTimeoutAndUnfinishedEntryGiveTheirCodes() {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVManualEntry entry = new CtEMVManualEntry();
		int[][] keys = EmvTerminal.keypad();
		entry.initialize();
		entry.setEncryptInfo(EmvTerminal.info(SecureModule.KEY_AES, 2, 0, new byte[0], 0x02, 0x02));
		terminal.type(keys, "4761");
		// No A or C follows, so entry runs out of touches and times out.
		assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_KEY_IN_TIMEOUT, entry.keyinPAN(keys));
		terminal.type(keys, "4761C");
		assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_KEY_IN_CANCEL, entry.keyinPAN(keys));
		// No listener was registered in this test, so no events arrive.
		assertEquals(List.of(), events);
		// the manetry_* calls map 0x62xx, the dispatched ones return it as sent
		assertEquals(0, entry.getManualEntryLen());
		assertNull(entry.getMaskedPAN());
		assertEquals(0x6204, entry.getEncryptedManualEntry(new EMVManualEntryEncryptedData()));
		// The raw status bytes come back in place of data.
		assertArrayEquals(new byte[] { 0, 0, 0x62, 0x04 }, entry.getAdditionalEntry());
		// Nothing was keyed in, so finishing is refused.
		assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_INVALID_INPUT_PARA, entry.keyinDone());
	}
}
