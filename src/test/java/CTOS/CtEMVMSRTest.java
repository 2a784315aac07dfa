/*
 * Drives CtEMVMSR against the EMV service that EmvTerminal registers, so each test builds the
 * terminal before the CtEMVMSR. A test configures encryption, has the terminal swipe or press
 * keys, then checks what readTracks and the getters give back. The first test rebuilds the
 * expected ciphertext, checksum and masks from the plaintext track. The later tests map service
 * status codes to CtEMVMSR errors and use answering to hand back crafted reply frames.
 */
package CTOS;

import static CTOS.EmvTerminal.HEX;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CTOS.emv.EMVMSREncryptedTracks;
import CTOS.emv.EMVMSRTracksLen;
import android.os.RemoteException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import terminal.services.EmvService;
import terminal.services.SecureModule;

@RunWith(RobolectricTestRunner.class)
public class CtEMVMSRTest {

	@Test
	public void secureSwipeGivesEncryptedAndMaskedTracksAndMaskedPan() throws Exception {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVMSR msr = new CtEMVMSR();
		byte[] icv = HEX.parseHex("000102030405060708090A0B0C0D0E0F");
		byte[] sessionKey = HEX.parseHex("00112233445566778899AABBCCDDEEFF");
		// AES key at set 2 index 1 as loaded by EmvTerminal, cipher method 1 with the 16-byte ICV,
		// checksum type 0x00 and padding 0x00; the checks below show these give CBC, SHA-1 and
		// zero padding.
		CTOS.emv.EMVSecureDataInfo info = EmvTerminal.info(SecureModule.KEY_AES, 2, 1, icv, 0x00, 0x00);
		info.LRCIncluded = 1;
		assertEquals(0, msr.initialize());
		assertEquals(0, msr.enableTracks(false, true, false));
		assertEquals(0, msr.setTracksEncryptInfo(info));
		// The session key goes in wrapped by ECB under the loaded AES key; 16 is its length in
		// bytes.
		assertEquals(0, msr.setTracksEncrpytedSK(EmvTerminal.wrap("AES", EmvTerminal.AES_KEY, sessionKey), 16));
		assertEquals(0, msr.setTracksMaskChar((byte) '#'));
		assertEquals(0, msr.setPANMaskChar((byte) 'X'));
		// Only track 2 is enabled, so the swiped track 1 must come back null.
		terminal.emv.swipe(EmvTerminal.TRACK1, EmvTerminal.TRACK2, null);
		assertEquals(0, msr.readTracks());

		EMVMSRTracksLen lens = msr.getTracksLen();
		assertFalse(lens.track1Enabled);
		assertTrue(lens.track2Enabled);
		// The length counts the sentinels: TRACK2 has 39 characters including ';' and '?'.
		assertEquals(EmvTerminal.TRACK2.length(), lens.track2Len);
		EMVMSREncryptedTracks enc = msr.getEncrptedTracks();
		assertNull(enc.track1EncryptedData);
		// without sentinels, with the LRC, zero padded; CBC under the session key with the ICV set
		byte[] plain = "4761739001010119=25122011000000000000".getBytes(StandardCharsets.US_ASCII);
		// The LRC is the XOR of all 37 plaintext bytes and is appended as byte 38.
		byte lrc = 0;
		for (byte b : plain)
			lrc ^= b;
		plain = Arrays.copyOf(plain, plain.length + 1);
		plain[plain.length - 1] = lrc;
		// Zero padding up to 48, the next multiple of the 16-byte AES block after 38.
		assertArrayEquals(Arrays.copyOf(plain, 48), EmvTerminal.decrypt("AES/CBC/NoPadding", sessionKey, icv, enc.track2EncryptedData));
		assertEquals(48, enc.track2EncryptedDataLen);
		// The checksum covers the 38 bytes with the LRC but not the padding.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(plain), enc.track2Checksum);
		assertEquals(0, enc.track2KSNLen);
		// The first 6 and last 4 PAN digits stay clear, the middle 6 take the track mask char, and
		// the sentinels are kept.
		assertEquals(";476173######0119=25122011000000000000?", new String(msr.getMaskedTracks().track2maskedData));
		assertEquals("476173XXXXXX0119", new String(msr.getMaskedPAN()));
		assertEquals(0, msr.flushTracksBuffer());
		// Flushing drops the read result, so the masked PAN is gone.
		assertNull(msr.getMaskedPAN());
	}

	@Test
	public void onlinePinEntryMakesAnEncryptedFormat0PinBlock() throws Exception {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVMSR msr = new CtEMVMSR();
		msr.initialize();
		// 3DES at key set 3, cipher method 0 with no ICV; the PIN block below decrypts with
		// DESede/ECB under TDES_KEY expanded by tdes.
		msr.setTracksEncryptInfo(EmvTerminal.info(SecureModule.KEY_3DES, 3, 0, new byte[0], 0xFF, 0x00));
		terminal.emv.swipe(null, EmvTerminal.TRACK2, null);
		msr.readTracks();
		// R drops the digit before it, so the PIN entered is 1345, and A ends entry.
		terminal.emv.press("12R345A");
		assertEquals(0, msr.secureDataInputForOnlinePin(0));
		byte[] block = EmvTerminal.decrypt("DESede/ECB/NoPadding", EmvTerminal.tdes(EmvTerminal.TDES_KEY), null, terminal.emv.onlinePinBlock());
		// Format 0 account field: four zero nibbles, then the 12 rightmost PAN digits before the
		// check digit, 173900101011 from 4761739001010119.
		byte[] account = HEX.parseHex("0000173900101011");
		for (int i = 0; i < 8; i++)
			block[i] ^= account[i];
		// XOR with the account field leaves the PIN field: length 04, digits 1345, then F fill.
		assertEquals("041345FFFFFFFFFF", HEX.formatHex(block));
		terminal.emv.press("12A");
		// A two-digit PIN is refused.
		assertEquals(CtEMVMSR.d_EMVMSR_ERR_INVALID_INPUT_PARA, msr.secureDataInputForOnlinePin(0));
	}

	@Test
	public void serviceCodesComeBackAsEMVMSRErrors() {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVMSR msr = new CtEMVMSR();
		msr.initialize();
		terminal.emv.swipe(null, EmvTerminal.TRACK2, null);
		// Without encrypt info the swipe is not read.
		assertEquals(CtEMVMSR.d_EMVMSR_ERR_ENCRYPTINFO_NOT_SET, msr.readTracks());
		msr.setTracksEncryptInfo(EmvTerminal.info(SecureModule.KEY_AES, 3, 0, new byte[0], 0, 0));
		// Set 3 holds only a 3DES key, so asking for AES there fails.
		assertEquals(CtEMVMSR.d_EMVMSR_ERR_ENRYPT_KEY_NOT_EXIST, msr.readTracks());
		msr.setTracksEncryptInfo(EmvTerminal.info(SecureModule.KEY_3DES, 3, 0, new byte[0], 0, 0));
		assertEquals(0, msr.readTracks());
		// The swipe was used up by the previous successful read.
		assertEquals(CtEMVMSR.d_EMVMSR_ERR_NO_SWIPE, msr.readTracks());
		msr.flushTracksBuffer();
		assertNull(msr.getMaskedTracks());
		assertNull(msr.getEncrptedTracks());
		assertEquals(CtEMVMSR.d_EMVMSR_ERR_NO_SWIPE, msr.secureDataInputForOnlinePin(0));
	}

	/** A CtEMVMSR whose service answers readTracks with one reply frame, or throws when throwing is set. */
	private static CtEMVMSR answering(int skew, int rcLen, long rc, byte[] data, boolean throwing) {
		// t registers a full terminal first; the second EmvTerminal registers again under the same
		// names with the overridden service, and the CtEMVMSR built last is meant to bind to that
		// one.
		EmvTerminal t = new EmvTerminal();
		new EmvTerminal(new EmvService(t.module, t.callbacks) {
			@Override
			public int serviceDispatch(byte[] buf) throws RemoteException {
				if (throwing)
					throw new RemoteException("service died");
				// Every dispatch gets the same reply frame, whatever was asked.
				EmvTerminal.frame(buf, skew, rcLen, rc, data);
				return 0;
			}

			@Override
			public int msr_enableTracks(byte[] buf) {
				// Unchecked, unlike the RemoteException of serviceDispatch.
				throw new IllegalStateException("service died");
			}
		}, null);
		return new CtEMVMSR();
	}

	@Test
	public void repliesAreCheckedBeforeTheirDataIsRead() {
		// Track length data that readTracks receives as 19 bytes of reply data.
		byte[] lens = HEX.parseHex("00000002" + "0100000010" + "0100000020" + "0000000000");
		// rcLen 4 and rc 0 with no skew: R = 3 + 4 + 19 = 26 and T = 30, a well-formed reply.
		CtEMVMSR msr = answering(0, 4, 0, lens, false);
		assertEquals(0, msr.readTracks());
		assertEquals(0x20, msr.getTracksLen().track2Len);
		// Skew -7 with rcLen 0 and no data gives R = 3 and T = 0.
		assertEquals(CtEMVMSR.d_JAR_ERR_RSP_DATA_MISSING, answering(-7, 0, 0, new byte[0], false).readTracks());
		// T is one more than R + 4.
		assertEquals(CtEMVMSR.d_JAR_ERR_RSP_DATA_LEN_ERROR, answering(1, 2, 0, lens, false).readTracks());
		// A five-byte return code field.
		assertEquals(CtEMVMSR.d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT, answering(0, 5, 0, lens, false).readTracks());
		// A one-byte code 0xFF comes back as -1.
		assertEquals(-1, answering(0, 1, 0xFF, new byte[0], false).readTracks());
		// A nonzero code means no lengths are read, so the getter gives null.
		assertNull(answering(0, 2, 0x6107, lens, false).getTracksLen());
		// The RemoteException maps to SERVICE_ERROR, while enableTracks gives -1 when the service
		// throws.
		assertEquals(CtEMVMSR.d_JAR_ERR_SERVICE_ERROR, answering(0, 0, 0, lens, true).readTracks());
		assertEquals(-1, answering(0, 0, 0, lens, true).enableTracks(true, true, true));
	}
}
