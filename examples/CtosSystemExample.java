/*
 * Exercises the CTOS system, magnetic-stripe and certificate clients against in-process services
 * registered with Robolectric's service manager under binder names. run() builds the two system
 * services with fixed device data, module versions and one key slot. It then calls CtSystem
 * methods and prints both their return values and the public fields the services expose, so each
 * call can be checked against the state it changed. The MSR part feeds a swipe through msr.swipe
 * before each read. The certificate part builds a self-signed CA with der and caCertificate,
 * installs it, reads it back, verifies it and deletes it.
 */
import CTOS.CtCertificate;
import CTOS.CtMSR;
import CTOS.CtSystem;
import CTOS.CtSystemException;
import android.binder.aidl.ICtCertificateRemote;
import android.binder.aidl.IMSRAPI;
import android.binder.aidl.ISystemAPI;
import android.binder.aidl.ISystemAPI2;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import terminal.services.CastlesSystemService;
import terminal.services.CertificateService;
import terminal.services.MSRService;
import terminal.services.SystemService;

/** Plays the host app on a terminal: registers the system, MSR and certificate services, then runs each CtSystem, CtMSR and CtCertificate job. */
@RunWith(RobolectricTestRunner.class)
public class CtosSystemExample {

	/** One DER element: tag, length, content. */
	static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The content is gathered first because the length prefix depends on its total size.
		for (byte[] p : parts)
			content.writeBytes(p);
		int n = content.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A length up to 127 is one byte, up to 255 is 0x81 plus one byte, and above that 0x82
		// plus two bytes. 200 content bytes give 81 C8; 300 give 82 01 2C.
		out.write(tag);
		if (n > 255)
			out.writeBytes(new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n });
		else if (n > 127)
			out.writeBytes(new byte[] { (byte) 0x81, (byte) n });
		else
			out.write(n);
		out.writeBytes(content.toByteArray());
		return out.toByteArray();
	}

	/** A self-signed CA certificate (X.509 v3, RSA with SHA-256, basic constraints CA) for the common name cn. */
	static byte[] caCertificate(String cn) throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		// 2048-bit RSA key pair, made fresh on every run, so the signature differs each time.
		rsa.initialize(2048);
		KeyPair keys = rsa.generateKeyPair();
		HexFormat hex = HexFormat.of();
		// The same algorithm element appears inside tbs and again after it, since X.509 repeats
		// the signature algorithm in both places.
		byte[] algorithm = der(0x30, der(0x06, hex.parseHex("2a864886f70d01010b")), der(0x05));
		// A single attribute wrapped in SET and SEQUENCE, with the value as UTF8String (tag 0x0c).
		// Using it as both issuer and subject makes the certificate self-issued.
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, hex.parseHex("550403")), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
		byte[] validity = der(0x30, der(0x17, "250101000000Z".getBytes(StandardCharsets.US_ASCII)), der(0x17, "350101000000Z".getBytes(StandardCharsets.US_ASCII)));
		// Extension element: the identifier, BOOLEAN true marking it critical, then an OCTET
		// STRING wrapping a SEQUENCE whose cA flag is true, which getBasicConstraints later
		// reports as CA.
		byte[] basicConstraints = der(0x30, der(0x06, hex.parseHex("551d13")), der(0x01, new byte[] { -1 }), der(0x04, der(0x30, der(0x01, new byte[] { -1 }))));
		// The version [0] holds INTEGER 2, which X.509 reads as v3. Serial 0x42 prints as 66.
		// getEncoded supplies the SubjectPublicKeyInfo, and [3] holds the extensions.
		byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] { 2 })), der(0x02, new byte[] { 0x42 }), algorithm, name, validity, name,
				keys.getPublic().getEncoded(), der(0xa3, der(0x30, basicConstraints)));
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(tbs);
		// A BIT STRING begins with the count of unused bits, here 0, before the signature bytes.
		return der(0x30, tbs, algorithm, der(0x03, new byte[] { 0 }, signer.sign()));
	}

	@Test
	public void run() throws Exception {
		// Module versions exist for 0 and 1 and a key for slot 1 only, so the later requests for
		// module 7 and slot 2 end in a CtSystemException.
		SystemService system = new SystemService("S1F2-000417", "FSN0042A7B9C3D1", 14,
				Map.of(0, "SYS 1.4.2", 1, "EMV 2.0.7"), Map.of(1, HexFormat.of().parseHex("0123456789ABCDEFFEDCBA9876543210")));
		// The value given here is the one the second changePassword call passes as the old
		// password.
		CastlesSystemService castles = new CastlesSystemService("0000");
		MSRService msr = new MSRService();
		CertificateService certificates = new CertificateService();
		ShadowServiceManager.addBinderService("android.binder.system", ISystemAPI.class, system);
		ShadowServiceManager.addBinderService("android.binder.CastlesSystem", ISystemAPI2.class, castles);
		ShadowServiceManager.addBinderService("android.binder.msr", IMSRAPI.class, msr);
		ShadowServiceManager.addBinderService("android.binder.ctcertificate", ICtCertificateRemote.class, certificates);

		System.out.println("== CtSystem");
		CtSystem sys = new CtSystem();
		System.out.println("module version 0 = " + sys.getModuleVersion(0) + ", module 1 = " + sys.getModuleVersion(1));
		try {
			sys.getModuleVersion(7);
		} catch (CtSystemException e) {
			System.out.println("module version 7 (not on the terminal): CtSystemException " + e.getMessage());
		}
		byte[] serial = new byte[16];
		// The serial is read into a 16-byte buffer; trim removes padding, because it strips every
		// character up to U+0020, zero bytes included.
		int rc = sys.getSerialNumber(serial);
		System.out.println("getSerialNumber = " + rc + ", " + new String(serial, StandardCharsets.US_ASCII).trim());
		System.out.println("factory SN bytes " + new String(sys.getFactorySN(), StandardCharsets.US_ASCII).trim() + ", getFactorySNEx = " + sys.getFactorySNEx());
		System.out.println("device model = " + sys.getDeviceModel() + ", model name (getprop, empty off the device) = \"" + sys.getModelName() + "\"");

		System.out.println("key hash of slot 1 = " + sys.getKeyHash(1));
		try {
			sys.getKeyHash(2);
		} catch (CtSystemException e) {
			System.out.println("key hash of empty slot 2: CtSystemException " + e.getMessage());
		}
		try {
			// Called before setULDPassword, so there is no hash yet and the call throws.
			sys.getULDPasswordHash();
		} catch (CtSystemException e) {
			System.out.println("ULD password hash before one is set: CtSystemException " + e.getMessage());
		}
		System.out.println("setULDPassword(4711) = " + sys.setULDPassword("4711") + ", hash = " + sys.getULDPasswordHash());
		System.out.println("setDeviceOwner = " + sys.setDeviceOwner("com.shop.kiosk") + ", ULDMS hash = " + sys.getUldmsHash());
		// The wrong old password is tried first, so the second call still meets the original
		// password.
		System.out.println("changePassword(wrong old) = " + sys.changePassword("1234", "9876", "com.android.settings", "birthday")
				+ ", changePassword(0000 -> 9876) = " + sys.changePassword("0000", "9876", "com.android.settings", "birthday")
				+ ", hint kept " + castles.passwordHint + ", disabled " + castles.disabledPackages);
		System.out.println("securityReboot = " + sys.securityReboot());

		System.out.println("shutdown(reboot) = " + sys.shutdown(CtSystem.d_PWR_REBOOT) + ", shutdown(power off) = " + sys.shutdown(CtSystem.d_PWR_POWER_OFF)
				+ ", shutdown(7) = " + sys.shutdown((byte) 7) + ", gotoSleep = " + sys.gotoSleep());
		// Each service records the power requests it got, so the printed lists show which service
		// handled each call.
		System.out.println("power actions: system " + system.powerActions + ", CastlesSystem " + castles.powerActions);
		// String concatenation evaluates left to right, so each field printed between calls shows
		// the state after the call just before it.
		System.out.println("setAutoRebootTime(3, 30) = " + sys.setAutoRebootTime(3, 30) + " -> " + system.autoReboot + " enabled " + system.autoRebootEnabled
				+ "; setAutoRebootTime(24, 0) = " + sys.setAutoRebootTime(24, 0) + " (refused, still " + system.autoReboot + ")"
				+ "; setAutoRebootTime(-1, -1) = " + sys.setAutoRebootTime(-1, -1) + " -> enabled " + system.autoRebootEnabled);
		byte[] source = new byte[1];
		rc = sys.powerSource(source);
		System.out.println("powerSource = " + rc + ", on adapter " + source[0]);
		// After onAdapter is switched off, the same one-byte buffer is filled again by the second
		// powerSource call.
		system.onAdapter = false;
		sys.powerSource(source);
		sys.setBatteryPowerMode(true);
		sys.setPowerKey(false);
		System.out.println("unplugged: on adapter " + source[0] + "; battery power mode " + system.batteryPowerMode + ", power key " + castles.powerKey);

		// As the label reads the arguments, the year counts from 1900 and the month from 0, as in
		// java.util.Date, so the next call's month 12 lies past the last month.
		System.out.println("setSystemTime(2024-06-15 10:30:00) = " + sys.setSystemTime(124, 5, 15, 10, 30, 0) + " -> " + system.systemTime
				+ ", clock syncs " + castles.timeSyncs);
		System.out.println("setSystemTime(month 12) = " + sys.setSystemTime(124, 12, 1, 0, 0, 0));
		System.out.println("setSystemTime(Date 0) = " + sys.setSystemTime(new Date(0)) + " -> " + system.systemTime);
		System.out.println("setTimeZone(Europe/Oslo) = " + sys.setTimeZone("Europe/Oslo") + " -> " + system.timeZone + " / " + castles.timeZone
				+ "; setTimeZone(Mars/Olympus) = " + sys.setTimeZone("Mars/Olympus"));
		// The second update uses a different password, and the printed server shows whether it
		// took effect.
		System.out.println("updateNTPSetting(ntp.shop.example, 123, alarm, 7) = " + sys.updateNTPSetting("ntp.shop.example", "123", true, 7)
				+ " -> " + castles.ntpServer + " every " + castles.ntpDayPeriod + " days; with password 456 = "
				+ sys.updateNTPSetting("ntp2.shop.example", "456", true, 7) + " (server still " + castles.ntpServer + ")");

		System.out.println("setBackLight(on) = " + sys.setBackLight(true) + ", setBackLight(2, off) = " + sys.setBackLight(2, false) + " -> " + system.backLights);
		System.out.println("setNavigationbar(off) = " + sys.setNavigationbar(false) + ", setNavBarIcon(back, home) = " + sys.setNavBarIcon(true, true, false)
				+ ", setStatusBar(2) = " + sys.setStatusBar(2) + " -> bar " + castles.navigationBar + ", icons " + Arrays.toString(castles.navBarIcons)
				+ ", status bar mode " + castles.statusBarMode);
		// The second capture passes an empty path, and its return code is printed.
		System.out.println("screenCap = " + sys.screenCap("/sdcard/Pictures/till.png") + " -> " + system.screenCaps + ", screenCap(\"\") = " + sys.screenCap(""));
		// The beep counts on both services show which one handled it for the model number given to
		// SystemService.
		System.out.println("cl_led(3) = " + sys.cl_led(3) + ", sc_led(1) = " + sys.sc_led(1) + " -> " + system.clLed + "/" + system.scLed
				+ "; beep = " + sys.beep() + " (model 14 beeps on CastlesSystem: " + castles.beeps + ", system: " + system.beeps + ")");

		sys.setDefaultApp("com.shop.pos");
		sys.setSecondDefaultApp("com.shop.kiosk");
		System.out.println("default app = " + sys.getDefaultApp() + ", second default app = " + sys.getSecondDefaultApp());
		System.out.println("killAPP = " + sys.killAPP("com.game.idle") + " -> " + system.killedApps + ", device owner " + system.deviceOwner);
		System.out.println("setLanguage(nb, NO) = " + sys.setLanguage("nb", "NO") + " -> " + castles.language + ", setLanguage(Norsk, NO) = " + sys.setLanguage("Norsk", "NO"));
		System.out.println("wifiApEnable = " + sys.wifiApEnable(true) + ", setWifiAp(ShopAP, 8 chars, hidden) = " + sys.setWifiAp("ShopAP", "tillpass", true)
				+ " -> " + castles.wifiApName + " hidden " + castles.wifiApHidden + ", password hash " + castles.wifiApPasswordHash
				+ "; setWifiAp(short password) = " + sys.setWifiAp("ShopAP", "1234", false));
		System.out.println("clearDnsCache = " + sys.clearDnsCache() + " (" + system.dnsCacheClears + " clear), simSelect(1) = " + sys.simSelect(1)
				+ " -> " + system.simSlot + "/" + castles.simSlot);

		System.out.println("== CtMSR");
		CtMSR reader = new CtMSR();
		// One 256-byte buffer per track; the getTk*Len getters say how much of each holds data.
		byte[] t1 = new byte[256], t2 = new byte[256], t3 = new byte[256];
		System.out.println("read with no card swiped = " + reader.read(t1, t2, t3) + " (no card)");
		// Track 3 is left null, so it reads as blank.
		msr.swipe("%B4111111111111111^DOE/JOHN^2912101000000000000000000?", ";4111111111111111=29121010000000000000?", null);
		rc = reader.read(t1, t2, t3);
		System.out.println("read = " + rc + ", lengths " + reader.getTk1Len() + "/" + reader.getTk2Len() + "/" + reader.getTk3Len());
		System.out.println("  track 1 " + new String(t1, 0, reader.getTk1Len(), StandardCharsets.US_ASCII));
		System.out.println("  track 2 " + new String(t2, 0, reader.getTk2Len(), StandardCharsets.US_ASCII));
		// The return value is ignored here; the per-track error getters are read after this call.
		reader.getLastErr();
		System.out.println("getLastErr: track errors " + reader.getTk1Err() + "/" + reader.getTk2Err() + "/" + reader.getTk3Err() + " (track 3 blank)");
		msr.swipe("%B4111111111111111^DOE/JOHN^2912101000000000000000000?", ";4111111111111111=2912", ";0119?");
		rc = reader.read(t1, t2, t3);
		System.out.println("bad swipe: read = " + rc + " (read error)" + ", lengths " + reader.getTk1Len() + "/" + reader.getTk2Len() + "/" + reader.getTk3Len());
		System.out.println("getLastErr = " + reader.getLastErr() + ", track errors " + reader.getTk1Err() + "/" + reader.getTk2Err() + "/" + reader.getTk3Err()
				+ " (track 2 cut short)");

		System.out.println("== CtCertificate");
		CtCertificate store = new CtCertificate();
		byte[] ca = caCertificate("Shop Root CA");
		// The garbage bytes are not DER, and the result code of that install is printed next to
		// the real one.
		System.out.println("installCaCert(" + ca.length + " DER bytes) = " + store.installCaCert(ca) + ", installCaCert(garbage) = "
				+ store.installCaCert("not a certificate".getBytes(StandardCharsets.US_ASCII)));
		// Takes the first alias, which relies on the install having added at least one.
		String alias = store.getUserCaAliases().get(0);
		System.out.println("getUserCaAliases = " + store.getUserCaAliases());
		X509Certificate cert = store.getEncodedCaCertificate(alias);
		System.out.println("getEncodedCaCertificate(" + alias + ") = " + cert.getSubjectX500Principal() + ", serial " + cert.getSerialNumber()
				+ ", CA " + (cert.getBasicConstraints() >= 0) + ", valid until " + cert.getNotAfter().toInstant());
		// verify throws if the signature does not check against the certificate's own public key,
		// so the next line prints only on success.
		cert.verify(cert.getPublicKey());
		System.out.println("  its signature verifies with its own key");
		// Deletes the same alias twice, then lists the aliases and fetches that alias again, all
		// printed in that order.
		System.out.println("deleteCaCertificate = " + store.deleteCaCertificate(alias) + ", again = " + store.deleteCaCertificate(alias)
				+ ", aliases now " + store.getUserCaAliases() + ", fetch now " + store.getEncodedCaCertificate(alias));
	}
}
