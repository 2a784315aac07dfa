/*
 * Tests of the internal EMV wrapper: library version, system reset, how the return code in a reply
 * is read at each length, and failure when the service is absent. answering() installs a stub
 * EmvService through a second EmvTerminal; the stub writes one reply frame and returns a chosen
 * transport result. @After makes the "android.binder.emv" service available again.
 */
package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.EmvService;

@RunWith(RobolectricTestRunner.class)
public class CtEMVInternalTest {

	/** An EMV service that answers every dispatch with one reply frame and the transport result. */
	private static void answering(int transport, int rcLen, long rc, byte[] data) {
		EmvTerminal t = new EmvTerminal();
		new EmvTerminal(new EmvService(t.module, t.callbacks) {
			@Override
			public int serviceDispatch(byte[] buf) {
				EmvTerminal.frame(buf, 0, rcLen, rc, data);
				return transport;
			}
		}, null);
	}

	@After
	public void available() {
		ShadowServiceManager.setServiceAvailability("android.binder.emv", true);
	}

	@Test
	public void libraryVersionAndSecureModuleReset() {
		EmvTerminal terminal = new EmvTerminal();
		CtEMVInternal internal = new CtEMVInternal();
		assertEquals(EmvService.VERSION, internal.CTOS_GetLibVersion((short) 64));
		// With 3 the result is cut to its first three characters.
		assertEquals("EMV", internal.CTOS_GetLibVersion((short) 3));
		assertEquals(0, internal.CTOS_SystemReset());
		assertEquals(1, terminal.emv.resets());
	}

	@Test
	public void versionFollowsAReturnCodeOfEachLength() {
		// Four bytes 0, 0, 0, 5 read as a big-endian length of 5, followed by the five characters
		// "1.2.3".
		byte[] version = { 0, 0, 0, 5, '1', '.', '2', '.', '3' };
		for (int rcLen = 0; rcLen <= 4; rcLen++) {
			answering(0, rcLen, 0, version);
			assertEquals("return code length " + rcLen, "1.2.3", new CtEMVInternal().CTOS_GetLibVersion((short) 64));
		}
		// A nonzero transport result gives null, whatever the reply holds.
		answering(7, 0, 0, version);
		assertNull(new CtEMVInternal().CTOS_GetLibVersion((short) 64));
	}

	@Test
	public void resetReturnsTheServiceCodeReadByItsLength() {
		// A 1-byte code of 0xFF is read signed, as -1. 2- and 4-byte codes come back as they are,
		// and a nonzero transport result such as 5 takes their place.
		answering(0, 1, 0xFF, new byte[0]);
		assertEquals(-1, new CtEMVInternal().CTOS_SystemReset());
		answering(0, 2, 0x6107, new byte[0]);
		assertEquals(0x6107, new CtEMVInternal().CTOS_SystemReset());
		answering(0, 4, 0x01020304, "x".getBytes(StandardCharsets.US_ASCII));
		assertEquals(0x01020304, new CtEMVInternal().CTOS_SystemReset());
		answering(5, 2, 0x6107, new byte[0]);
		assertEquals(5, new CtEMVInternal().CTOS_SystemReset());
	}

	@Test
	public void withoutTheServiceCallsFail() {
		// Without the service, the string call gives null and the int calls give -1.
		ShadowServiceManager.setServiceAvailability("android.binder.emv", false);
		CtEMVInternal internal = new CtEMVInternal();
		assertNull(internal.CTOS_GetLibVersion((short) 64));
		assertEquals(-1, internal.CTOS_SystemReset());
		assertEquals(-1, internal.setDebug((byte) 1, (byte) 0));
	}
}
