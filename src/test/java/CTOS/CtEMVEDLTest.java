/*
 * Tests of the EDL wrapper against an in-process EmvEdlService. They cover loading the white list
 * and looking up a BIN, changing and resetting the database path, P2PE encryption of requested
 * card data, and the error codes returned when a chunk is rejected or the service throws. Each
 * test first constructs an EmvTerminal; the wrappers created after it talk to the services that
 * the latest terminal installed. Tests that look up or encrypt data first swipe a test card
 * through the MSR, because both work on the card that was read.
 */
package CTOS;

import static CTOS.EmvTerminal.HEX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import terminal.services.EmvEdlService;
import terminal.services.SecureModule;

@RunWith(RobolectricTestRunner.class)
public class CtEMVEDLTest {

	/** The card swiped and read by the secure MSR, which the EDL service works on. */
	private static void swipe(EmvTerminal terminal) {
		CtEMVMSR msr = new CtEMVMSR();
		msr.initialize();
		// The MSR is initialized and given track encryption info before the card is swiped into
		// the EMV service; readTracks must then return 0.
		msr.setTracksEncryptInfo(EmvTerminal.info(SecureModule.KEY_3DES, 3, 0, new byte[0], 0xFF, 0));
		terminal.emv.swipe(EmvTerminal.TRACK1, EmvTerminal.TRACK2, null);
		assertEquals(0, msr.readTracks());
	}

	private static int load(CtEMVEDL edl, String file) {
		// The list text goes in as a UTF-8 byte stream, exactly as a file would.
		return edl.setWhiteListFile(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void whiteListSentInPacketsIsSearchedByBin() {
		EmvTerminal terminal = new EmvTerminal();
		swipe(terminal);
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(0, edl.initialize());
		StringBuilder file = new StringBuilder("# test list\n");
		// 76 filler ranges, 400000 to 475999, each 1000 wide, push the file past 2000 characters.
		// The swiped PAN 4761739001010119 falls only in the last range, 476173 to 476199.
		for (int bin = 400000; bin < 476000; bin += 1000)
			file.append(bin).append(';').append(bin + 999).append(";OTHER;DEBIT;0;16;16;6;4;0\n");
		// The assertions below read this line as follows. The cipher flag is 1, PAN length runs 13
		// to 15, and 2 digits are masked after the delimiter. CVV has prompt 1, length 3 to 4,
		// format NNN and the label "Security code". ADDR has prompt 0, length 1 to 40 and the
		// label "Street".
		file.append("476173;476199;VISA;CREDIT;1;13;15;6;4;2;CVV:1:3:4:NNN:Security code;ADDR:0:1:40:A:Street\n");
		assertTrue(file.length() > 2000);
		assertEquals(0, load(edl, file.toString()));
		EMVEDLBinInfo bin = new EMVEDLBinInfo();
		assertEquals(0, edl.getWhiteListMatchedBinInfo(bin));
		assertTrue(bin.isMatch);
		assertEquals("476173-476199 VISA CREDIT", new String(bin.binStart) + "-" + new String(bin.binEnd) + " " + new String(bin.brand) + " " + new String(bin.type));
		assertTrue(bin.gotCipher && bin.isCipher && bin.gotPanLen && bin.invalidPanLen);
		assertEquals(13, bin.panLenMin);
		assertEquals(2, bin.maskDigit2_AfterDelimiter);
		assertTrue(bin.gotCVV && bin.cvvPrompt && bin.gotAddr && !bin.addrPrompt && !bin.gotExpdate && !bin.gotPostcode);
		assertEquals("Security code NNN 3..4", new String(bin.cvvLabel) + " " + new String(bin.cvvFormat) + " " + bin.cvvLenMin + ".." + bin.cvvLenMax);
		assertEquals("Street", new String(bin.addrLabel));

		assertEquals(0, edl.deleteWhiteListFile());
		// Once the list is deleted, the lookup still returns 0 but clears isMatch and gotCVV in
		// the same object.
		assertEquals(0, edl.getWhiteListMatchedBinInfo(bin));
		assertFalse(bin.isMatch);
		assertFalse(bin.gotCVV);
	}

	@Test
	public void databasePathIsChangedReadAndReset() {
		new EmvTerminal();
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(0, edl.getWDBPath());
		// getWDBPath returns a status code, and the path itself is fetched separately through
		// getRtnString.
		assertEquals(EmvEdlService.DEFAULT_PATH, edl.getRtnString());
		String path = "/sdcard/listes/privilégiés.db";
		assertEquals(0, edl.changeWDBPath(path));
		assertEquals(0, edl.getWDBPath());
		// A path with non-ASCII letters is expected back exactly as encoded by the platform's
		// default charset.
		assertEquals(new String(path.getBytes()), edl.getRtnString());
		assertEquals(0, edl.resetWDBPath());
		assertEquals(0, edl.getWDBPath());
		assertEquals(EmvEdlService.DEFAULT_PATH, edl.getRtnString());
	}

	@Test
	public void p2peEncryptsTheCardDataAskedForWithTheKeyIcvAndMethodSet() throws Exception {
		EmvTerminal terminal = new EmvTerminal();
		swipe(terminal);
		CtEMVEDL edl = new CtEMVEDL();
		byte[] icv = HEX.parseHex("0102030405060708");
		byte[] transportKey = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
		byte[] sessionKey = HEX.parseHex("FEDCBA98765432100123456789ABCDEF");
		edl.setEncMode(1);
		edl.setEncKey(1, 1);
		edl.setCipherMethod((byte) 1);
		edl.setICV(icv, 8);
		// Keys are chained: the transport key is wrapped under the terminal's 3DES key, and the
		// session key is wrapped under the transport key.
		byte[] wrappedTransport = EmvTerminal.wrap("DESede", EmvTerminal.tdes(EmvTerminal.TDES_KEY), transportKey);
		edl.setTransportKey(wrappedTransport, 16);
		edl.setSessionKey(EmvTerminal.wrap("DESede", EmvTerminal.tdes(transportKey), sessionKey), 16);
		edl.requestSensitiveEmvData(3, new int[] { 0x5F20, 0x9F99, 0x5A });
		edl.requestToken(2, new int[] { 1, 3 });
		EMVEDLEncryptedData data = new EMVEDLEncryptedData();
		assertEquals(0, edl.getEncryption(data));
		// Only 5F20 (15 bytes) and 5A (8 BCD bytes) appear, so the requested tag 9F99 is absent
		// from the result. The requested tokens add DF01 with the 0x43 bytes of track 1.
		String expected = "5F200F" + HEX.formatHex("CARDHOLDER/TEST".getBytes(StandardCharsets.US_ASCII)) + "5A084761739001010119"
				+ "DF0143" + HEX.formatHex(EmvTerminal.TRACK1.getBytes(StandardCharsets.US_ASCII));
		// The result decrypts under the session key in CBC mode, using the ICV set above and PKCS5
		// padding.
		assertEquals(expected, HEX.formatHex(EmvTerminal.decrypt("DESede/CBC/PKCS5Padding", EmvTerminal.tdes(sessionKey), icv, data.encryptedData)));
		assertEquals("00000001000000010001", HEX.formatHex(data.KSN));
		edl.setEncMode(2);
		// Mode 2 makes getEncryption return 0x00FFFFFF instead of 0.
		assertEquals(0x00FFFFFF, edl.getEncryption(data));
	}

	@Test
	public void aRejectedWhiteListChunkFailsTheLoad() {
		EmvTerminal t = new EmvTerminal();
		// The counter is a one-element array so that the anonymous service can update it.
		int[] packets = { 0 };
		new EmvTerminal(null, new EmvEdlService(t.module, t.emv) {
			@Override
			public int serviceDispatch(byte[] buf) {
				int rc = super.serviceDispatch(buf);
				// The second packet's reply is overwritten with a 2-byte return code of 1. Sixty
				// 40-character lines (2400 characters) need more than two packets, so packets
				// staying at 2 shows the load stopped at the rejection and returned 1.
				if (++packets[0] == 2)
					EmvTerminal.frame(buf, 0, 2, 1, new byte[0]);
				return rc;
			}
		});
		assertEquals(1, load(new CtEMVEDL(), "400000;400999;OTHER;DEBIT;0;16;16;6;4;0\n".repeat(60)));
		assertEquals(2, packets[0]);
	}

	@Test
	public void aFailingServiceIsReportedAsAnError() {
		EmvTerminal t = new EmvTerminal();
		new EmvTerminal(null, new EmvEdlService(t.module, t.emv) {
			@Override
			public int serviceDispatch(byte[] buf) {
				throw new IllegalStateException("service died");
			}
		});
		CtEMVEDL edl = new CtEMVEDL();
		// A throwing service gives SERVICE_ERROR from lookup and encryption, leaves encryptedData
		// null, and gives PACK_DATA_ERROR from initialize and setWhiteListFile.
		assertEquals(CtEMVEDL.d_JAR_ERR_SERVICE_ERROR, edl.getWhiteListMatchedBinInfo(new EMVEDLBinInfo()));
		edl.setEncMode(1);
		EMVEDLEncryptedData data = new EMVEDLEncryptedData();
		assertEquals(CtEMVEDL.d_JAR_ERR_SERVICE_ERROR, edl.getEncryption(data));
		assertNull(data.encryptedData);
		assertEquals(CtEMVEDL.d_JAR_ERR_PACK_DATA_ERROR, edl.initialize());
		assertEquals(CtEMVEDL.d_JAR_ERR_PACK_DATA_ERROR, edl.setWhiteListFile(null));
	}
}
