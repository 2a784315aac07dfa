/*
 * Stand-in for the terminal's CA certificate store "android.binder.ctcertificate" (a device service, not rebuilt):
 * installCaCert parses the certificate (DER or PEM) and keeps it as DER under the alias "user:" + the first four
 * bytes of the SHA-1 of its subject in hex + ".0" (installing the same subject again replaces it); the other calls
 * list, hand back and delete what was installed. Register it with
 * ShadowServiceManager.addBinderService("android.binder.ctcertificate", ICtCertificateRemote.class, service).
 */
package terminal.services;

import android.binder.aidl.ICtCertificateRemote;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CertificateService extends ICtCertificateRemote.Stub {
	private final Map<String, byte[]> store = new LinkedHashMap<>();

	/** The flag (always true from CTOS.CtCertificate) does not change the answer. */
	public byte[] getEncodedCaCertificate(String alias, boolean flag) {
		byte[] der = store.get(alias);
		return der == null ? null : der.clone();
	}

	public boolean deleteCaCertificate(String alias) {
		return store.remove(alias) != null;
	}

	public List<String> getUserCaAliases() {
		return new ArrayList<>(store.keySet());
	}

	public boolean installCaCert(byte[] cert) {
		try {
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert));
			byte[] subject = MessageDigest.getInstance("SHA-1").digest(x509.getSubjectX500Principal().getEncoded());
			store.put("user:" + HexFormat.of().formatHex(subject, 0, 4) + ".0", x509.getEncoded());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
