/*
 * Tests how CtMSR reads swipes from an MSRService served under android.binder.msr, including
 * per-track errors and how a dead or restarted service is handled. serve gives each test a fresh
 * service, and kill stops it so the reconnection can be traced.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.binder.aidl.IMSRAPI;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import terminal.services.MSRService;

@RunWith(RobolectricTestRunner.class)
public class CtMSRTest {
	private static final String TRACK1 = "%B4111111111111111^DOE/JOHN^29121010000?", TRACK2 = ";4111111111111111=2912101?";
	/**
	 * Caller buffers that read fills; the lengths come from the getters.
	 */
	private final byte[] t1 = new byte[128], t2 = new byte[128], t3 = new byte[128];
	private MSRService msr;
	private Runnable kill;

	@Before
	public void serve() {
		msr = new MSRService();
		kill = TerminalServices.serve("android.binder.msr", IMSRAPI.class, msr, IMSRAPI.Stub::asInterface);
	}

	/**
	 * Only the first len bytes are track data.
	 */
	private static String text(byte[] track, int len) {
		return new String(track, 0, len, StandardCharsets.US_ASCII);
	}

	@Test
	public void readsTheSwipedTracksAndTheirLengths() {
		CtMSR reader = new CtMSR();
		msr.swipe(TRACK1, TRACK2, ";0119?");
		assertEquals(0, reader.read(t1, t2, t3));
		assertEquals(TRACK1, text(t1, reader.getTk1Len()));
		assertEquals(TRACK2, text(t2, reader.getTk2Len()));
		assertEquals(";0119?", text(t3, reader.getTk3Len()));
	}

	@Test
	public void badSwipeGivesPerTrackErrors() {
		CtMSR reader = new CtMSR();
		// Track 2 lacks its end sentinel and track 3 is absent.
		msr.swipe(TRACK1, ";41111111=29", null);
		assertEquals(MSRService.READ_ERROR, reader.read(t1, t2, t3));
		assertArrayEquals(new int[] { TRACK1.length(), 0, 0 }, new int[] { reader.getTk1Len(), reader.getTk2Len(), reader.getTk3Len() });
		// Per-track failure shows in the read result and the track errors, not in the last error.
		assertEquals(0, reader.getLastErr());
		assertArrayEquals(new byte[] { MSRService.TRACK_OK, MSRService.TRACK_BAD, MSRService.TRACK_BLANK },
				new byte[] { reader.getTk1Err(), reader.getTk2Err(), reader.getTk3Err() });
	}

	@Test
	public void deadServiceGives513AndClearedResultsThenTheRestartedOneIsRead() {
		CtMSR reader = new CtMSR();
		msr.swipe(TRACK1, TRACK2, null);
		reader.read(t1, t2, t3);
		reader.getLastErr();
		assertEquals(MSRService.TRACK_BLANK, reader.getTk3Err());
		// After the restart the reader is still bound to the stopped service.
		kill.run();
		serve();
		msr.swipe(TRACK1, TRACK2, null);
		// The first call after the restart still fails with 0x201 (513) and clears the track
		// error; the following read reaches the new service.
		assertEquals(0x201, reader.getLastErr());
		assertEquals(0, reader.getTk3Err());
		assertEquals(0, reader.read(t1, t2, t3));
		assertEquals(TRACK2.length(), reader.getTk2Len());
		kill.run();
		// With no service, read fails and resets all three lengths to 0.
		assertEquals(0x201, reader.read(t1, t2, t3));
		assertEquals(0, reader.getTk1Len() + reader.getTk2Len() + reader.getTk3Len());
	}
}
