/*
 * Robolectric tests that run CtCertificate against a CertificateService published under the binder
 * name NAME. They check installing, listing, fetching and deleting CA certificates, and how each
 * call behaves while the service is absent or after it has been stopped. Each test certificate is
 * a self-signed v1 certificate built byte by byte with der and certificate, and each gets a fresh
 * RSA key.
 */
package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.binder.aidl.ICtCertificateRemote;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.CertificateService;

@RunWith(RobolectricTestRunner.class)
public class CtCertificateTest {
	private static final String NAME = "android.binder.ctcertificate";

	/**
	 * Writes one DER element: the tag byte, then the length of the joined parts in short form up
	 * to 127, otherwise as 0x81 plus one byte or 0x82 plus two bytes, then the content. For
	 * example, n = 200 gives 81 C8 and n = 300 gives 82 01 2C.
	 */
	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] p : parts)
			content.writeBytes(p);
		int n = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		out.writeBytes(n > 255 ? new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n } : n > 127 ? new byte[] { (byte) 0x81, (byte) n } : new byte[] { (byte) n });
		out.writeBytes(content.toByteArray());
		return out.toByteArray();
	}

	/** A self-signed X.509 v1 certificate for CN=cn. */
	private static byte[] certificate(String cn) throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		KeyPair keys = rsa.generateKeyPair();
		// The same algorithm identifier goes inside tbs and again after it; der(0x05) with no
		// parts writes the empty 05 00.
		byte[] algorithm = der(0x30, der(0x06, HexFormat.of().parseHex("2a864886f70d01010b")), der(0x05));
		// One name serves as both issuer and subject, which makes the certificate self-signed; the
		// first test expects it to read back as CN=<cn>.
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] { 0x55, 4, 3 }), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
		// There is no version element, which leaves the certificate at v1; the serial number is 7,
		// and getEncoded supplies the subject public key info.
		byte[] tbs = der(0x30, der(0x02, new byte[] { 7 }), algorithm, name,
				der(0x30, der(0x17, "250101000000Z".getBytes()), der(0x17, "300101000000Z".getBytes())), name, keys.getPublic().getEncoded());
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(tbs);
		// The leading 0 inside the bit string says no bits of the signature are unused.
		return der(0x30, tbs, algorithm, der(0x03, new byte[] { 0 }, signer.sign()));
	}

	private static Runnable serve() {
		// The returned Runnable is kept by the second test, which runs it to take the service
		// down.
		return TerminalServices.serve(NAME, ICtCertificateRemote.class, new CertificateService(), ICtCertificateRemote.Stub::asInterface);
	}

	@Test
	public void installsListsFetchesAndDeletesCaCertificates() throws Exception {
		serve();
		CtCertificate store = new CtCertificate();
		assertTrue(store.installCaCert(certificate("Shop Root CA")));
		assertTrue(store.installCaCert(certificate("Bank CA")));
		// The aliases come back in install order, so index 1 is the "Bank CA" certificate.
		List<String> aliases = store.getUserCaAliases();
		assertEquals(2, aliases.size());
		X509Certificate cert = store.getEncodedCaCertificate(aliases.get(1));
		assertEquals("CN=Bank CA", cert.getSubjectX500Principal().getName());
		// Verifying with the certificate's own key only passes because certificate signed tbs with
		// the matching private key.
		cert.verify(cert.getPublicKey());
		assertTrue(store.deleteCaCertificate(aliases.get(1)));
		assertEquals(aliases.subList(0, 1), store.getUserCaAliases());
		assertNull(store.getEncodedCaCertificate(aliases.get(1)));
		assertFalse(store.deleteCaCertificate(aliases.get(1)));
	}

	@Test
	public void missingServiceIsLookedUpAgainAtEachCallAndADeadOneGivesNullOrFalse() throws Exception {
		// The service is unavailable when the store is built, so the store cannot have bound to it
		// at construction.
		ShadowServiceManager.setServiceAvailability(NAME, false);
		CtCertificate store = new CtCertificate();
		byte[] ca = certificate("Shop Root CA");
		assertFalse(store.installCaCert(ca));
		assertNull(store.getUserCaAliases());
		ShadowServiceManager.setServiceAvailability(NAME, true);
		Runnable kill = serve();
		// The same store succeeds once the service is up, which shows it looks the service up
		// again at each call.
		assertTrue(store.installCaCert(ca));
		// After the service is stopped, every call gives null or false instead of throwing.
		kill.run();
		assertNull(store.getUserCaAliases());
		assertNull(store.getEncodedCaCertificate("user:0.0"));
		assertFalse(store.deleteCaCertificate("user:0.0"));
		assertFalse(store.installCaCert(ca));
	}
}
