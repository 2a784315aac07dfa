/*
 * Runs CtEMVMSR, CtEMVManualEntry and CtEMVEDL through binder proxies and stubs, after registering
 * the terminal's services again wrapped by TerminalServices.remote, so arguments and results are
 * marshalled both ways. The second test checks that the callback interface sends each event method
 * to its matching implementation and carries its byte array and result back.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVEDLAPI;
import android.binder.aidl.IEMVManualEntryCallback;
import android.binder.aidl.IEMVManualEntryCallbackService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import terminal.services.EmvEdlService;
import terminal.services.SecureModule;

/** The EMV jobs with every service in another process: each call crosses its interface's Proxy and Stub. */
@RunWith(RobolectricTestRunner.class)
public class EmvBindersTest {

	@Test
	public void jobsRunThroughTheProxiesAndStubs() {
		EmvTerminal terminal = new EmvTerminal();
		// Registered after the terminal's own registration, so the proxies take the place of the
		// direct service objects.
		EmvTerminal.register(IEMVAPI.Stub.asInterface(TerminalServices.remote(terminal.emv)),
				IEMVManualEntryCallbackService.Stub.asInterface(TerminalServices.remote(terminal.callbacks)),
				IEMVEDLAPI.Stub.asInterface(TerminalServices.remote(terminal.edl)));

		CtEMVMSR msr = new CtEMVMSR();
		msr.setTracksEncryptInfo(EmvTerminal.info(SecureModule.KEY_3DES, 3, 0, new byte[0], 0, 0));
		terminal.emv.swipe(null, EmvTerminal.TRACK2, null);
		assertEquals(0, msr.readTracks());
		assertEquals(EmvTerminal.TRACK2.length(), msr.getTracksLen().track2Len);
		// No PAN mask char was set, so '*' fills the middle six digits.
		assertEquals("476173******0119", new String(msr.getMaskedPAN()));

		List<Byte> shown = new ArrayList<>();
		CtEMVManualEntry entry = new CtEMVManualEntry();
		entry.initialize();
		entry.registerEvent(new CTOS.emv.EMVManualEntryEvent() {
			public void onShowPAN(byte count) { shown.add(count); }
			public void onShowEXP(byte count) {}
			public void onShowCSC(byte count) {}
			public void onShowADR(byte count) {}
			public void onShowZIP(byte count) {}
		});
		// Two digits and A, so onShowPAN sees counts 1 and 2.
		terminal.type(EmvTerminal.keypad(), "47A");
		assertEquals(0, entry.keyinPAN(EmvTerminal.keypad()));
		assertEquals(List.of((byte) 1, (byte) 2), shown);

		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(0, edl.getWDBPath());
		// getWDBPath leaves the path in getRtnString.
		assertEquals(EmvEdlService.DEFAULT_PATH, edl.getRtnString());
	}

	@Test
	public void callbackProxyDeliversEachEvent() throws Exception {
		List<String> seen = new ArrayList<>();
		IEMVManualEntryCallback app = IEMVManualEntryCallback.Stub.asInterface(TerminalServices.remote(new IEMVManualEntryCallback.Stub() {
			// Distinct results show each call reached its own method; d[4] carries the count.
			public int eventShowPAN(byte[] d) { seen.add("PAN" + d[4]); return 1; }
			public int eventShowEXP(byte[] d) { seen.add("EXP" + d[4]); return 2; }
			public int eventShowCSC(byte[] d) { seen.add("CSC" + d[4]); return 3; }
			public int eventShowADR(byte[] d) { seen.add("ADR" + d[4]); return 4; }
			public int eventShowZIP(byte[] d) { seen.add("ZIP" + d[4]); return 5; }
		}));
		// Count 7 at offset 4, after four leading bytes.
		byte[] event = { 0, 0, 0, 1, 7 };
		int[] results = { app.eventShowPAN(event), app.eventShowEXP(event), app.eventShowCSC(event), app.eventShowADR(event), app.eventShowZIP(event) };
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, results);
		assertEquals(List.of("PAN7", "EXP7", "CSC7", "ADR7", "ZIP7"), seen);
	}
}
