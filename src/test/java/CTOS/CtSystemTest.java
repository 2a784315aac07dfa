/*
 * Tests CtSystem against two services: a SystemService under android.binder.system and an
 * ISystemAPI2 service under android.binder.CastlesSystem. The state each one records shows which
 * of the two every call reaches. newProcess resets the static bindings and cached model of
 * CtSystem before each test, then serves model 3 with second-service password 0000. serve stores
 * the instances in fields, so the assertions read the ones just served. Later tests cover refused
 * inputs that leave the services untouched, status codes turned into results or CtSystemException
 * messages, and rebinding after the services die or go missing.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.binder.aidl.ISystemAPI;
import android.binder.aidl.ISystemAPI2;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import terminal.services.CastlesSystemService;
import terminal.services.SystemService;

@RunWith(RobolectricTestRunner.class)
public class CtSystemTest {
	/**
	 * The key at index 1 of the served system; getKeyHash is checked against its SHA-256.
	 */
	private static final byte[] KEY = HexFormat.of().parseHex("00112233445566778899AABBCCDDEEFF");
	private SystemService system;
	private CastlesSystemService castles;

	private static SystemService system(int model) {
		// Serial, factory serial, the given model, the version of module 0 and the key at index 1.
		return new SystemService("SN-0001", "FSN123456789012", model, Map.of(0, "SYS 1.4.2"), Map.of(1, KEY));
	}

	/**
	 * Returns the two stop handles, first service then second.
	 */
	private Runnable[] serve(SystemService s, CastlesSystemService c) {
		system = s;
		castles = c;
		return new Runnable[] { TerminalServices.serve("android.binder.system", ISystemAPI.class, s, ISystemAPI.Stub::asInterface),
				TerminalServices.serve("android.binder.CastlesSystem", ISystemAPI2.class, c, ISystemAPI2.Stub::asInterface) };
	}

	/** CtSystem keeps its bindings and the device model in statics: each test starts as a new app process would. */
	@Before
	public void newProcess() {
		// These names must match the static fields of CtSystem.
		ReflectionHelpers.setStaticField(CtSystem.class, "mService", null);
		ReflectionHelpers.setStaticField(CtSystem.class, "mService2", null);
		ReflectionHelpers.setStaticField(CtSystem.class, "init_flag", false);
		ReflectionHelpers.setStaticField(CtSystem.class, "deviceModel", -1);
		serve(system(3), new CastlesSystemService("0000"));
	}

	@Test
	public void moduleVersion() throws CtSystemException {
		assertEquals("SYS 1.4.2", new CtSystem().getModuleVersion(0));
	}

	@Test
	public void deviceIdentity() throws CtSystemException {
		CtSystem sys = new CtSystem();
		// Seven bytes is exactly the length of SN-0001.
		byte[] serial = new byte[7];
		assertEquals(0, sys.getSerialNumber(serial));
		assertEquals("SN-0001", new String(serial, StandardCharsets.US_ASCII));
		assertEquals("FSN123456789012", new String(sys.getFactorySN(), 0, 15, StandardCharsets.US_ASCII));
		// The extended form puts a leading 0 before the 15 characters.
		assertEquals("0FSN123456789012", sys.getFactorySNEx());
		assertEquals(3, sys.getDeviceModel());
	}

	@Test
	public void securityAndLockDown() throws Exception {
		CtSystem sys = new CtSystem();
		// Uppercase hex of SHA-256 over key index 1.
		assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(KEY)), sys.getKeyHash(1));
		assertEquals(0, sys.setULDPassword("4711"));
		String hash = sys.getULDPasswordHash();
		assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest("4711".getBytes())), hash);
		assertEquals(system.getUldmsHash(), sys.getUldmsHash());
		// The old password must match the one the second service was built with, 0000.
		assertFalse(sys.changePassword("1111", "2222", "com.android.settings", "hint"));
		assertTrue(sys.changePassword("0000", "2222", "com.android.settings", "hint"));
		// The second service records the package passed to changePassword.
		assertEquals("com.android.settings", castles.disabledPackages);
		assertEquals(0, sys.securityReboot());
		assertEquals(List.of("security reboot"), system.powerActions);
	}

	@Test
	public void power() {
		CtSystem sys = new CtSystem();
		// Reboot, power off and sleep all land on the second service, in call order.
		assertEquals(0, sys.shutdown(CtSystem.d_PWR_REBOOT));
		assertEquals(0, sys.shutdown(CtSystem.d_PWR_POWER_OFF));
		assertEquals(0, sys.gotoSleep());
		assertEquals(List.of("reboot", "power off", "sleep"), castles.powerActions);
		// Hour and minute go to both services as HH:MM and turn auto reboot on.
		assertEquals(0, sys.setAutoRebootTime(3, 30));
		assertEquals("03:30", system.autoReboot);
		assertEquals("03:30", castles.autoReboot);
		assertTrue(system.autoRebootEnabled && castles.autoRebootEnabled);
		system.onAdapter = false;
		// Starts at 9 so the test shows powerSource wrote 0 when not on the adapter.
		byte[] source = { 9 };
		assertEquals(0, sys.powerSource(source));
		assertEquals(0, source[0]);
		sys.setBatteryPowerMode(true);
		sys.setPowerKey(false);
		assertTrue(system.batteryPowerMode);
		assertFalse(castles.powerKey);
	}

	@Test
	public void time() {
		CtSystem sys = new CtSystem();
		// The year counts from 1900 and the month from zero, as java.util.Date does; the call also
		// counts one time sync on the second service.
		assertEquals(0, sys.setSystemTime(124, 5, 15, 10, 30, 5));
		assertEquals(LocalDateTime.of(2024, 6, 15, 10, 30, 5), system.systemTime);
		assertEquals(1, castles.timeSyncs);
		Date noon = new Date(124, 0, 31, 12, 0, 0);
		assertEquals(0, sys.setSystemTime(noon));
		assertEquals(LocalDateTime.of(2024, 1, 31, 12, 0), system.systemTime);
		assertEquals(0, sys.setTimeZone("Asia/Taipei"));
		assertEquals("Asia/Taipei", system.timeZone);
		assertEquals("Asia/Taipei", castles.timeZone);
		// Server and period reach the second service; the refused-input test shows that 456 and a
		// period of 0 are rejected.
		assertEquals(0, sys.updateNTPSetting("ntp.example", "123", true, 3));
		assertEquals("ntp.example", castles.ntpServer);
		assertEquals(3, castles.ntpDayPeriod);
	}

	@Test
	public void screenAndSystemUi() {
		CtSystem sys = new CtSystem();
		// The one-argument form sets backlight 1.
		assertEquals(0, sys.setBackLight(true));
		assertEquals(0, sys.setBackLight(2, false));
		assertEquals(Map.of(1, true, 2, false), system.backLights);
		assertEquals(0, sys.setNavigationbar(false));
		assertEquals(0, sys.setNavBarIcon(false, true, false));
		assertEquals(0, sys.setStatusBar(2));
		assertFalse(castles.navigationBar);
		assertArrayEquals(new boolean[] { false, true, false }, castles.navBarIcons);
		assertEquals(2, castles.statusBarMode);
		assertEquals(0, sys.screenCap("/sdcard/a.png"));
		assertEquals(List.of("/sdcard/a.png"), system.screenCaps);
	}

	@Test
	public void ledsAndBeeper() {
		CtSystem sys = new CtSystem();
		assertEquals(0, sys.cl_led(5));
		assertEquals(0, sys.sc_led(6));
		assertEquals(0, sys.beep());
		// Model 3 sends the beep to the first service only.
		assertEquals(Arrays.asList(5, 6, 1, 0), Arrays.asList(system.clLed, system.scLed, system.beeps, castles.beeps));
	}

	@Test
	public void defaultAppsKillAppAndDeviceOwner() {
		CtSystem sys = new CtSystem();
		sys.setDefaultApp("com.shop.pos");
		sys.setSecondDefaultApp("com.shop.kiosk");
		assertEquals("com.shop.pos", sys.getDefaultApp());
		assertEquals("com.shop.kiosk", sys.getSecondDefaultApp());
		assertEquals(0, sys.killAPP("com.game"));
		assertEquals(0, sys.setDeviceOwner("com.shop.pos"));
		assertEquals(List.of("com.game"), system.killedApps);
		assertEquals("com.shop.pos", system.deviceOwner);
	}

	@Test
	public void language() {
		assertTrue(new CtSystem().setLanguage("zh", "TW"));
		assertEquals("zh-TW", castles.language);
	}

	@Test
	public void wifiApDnsCacheAndSimSelect() {
		CtSystem sys = new CtSystem();
		assertTrue(sys.wifiApEnable(true));
		assertTrue(sys.setWifiAp("ShopAP", "tillpass", true));
		assertTrue(castles.wifiApEnabled && castles.wifiApHidden);
		assertEquals("ShopAP", castles.wifiApName);
		assertEquals(0, sys.clearDnsCache());
		assertEquals(1, system.dnsCacheClears);
		assertEquals(0, sys.simSelect(2));
		assertEquals(2, system.simSlot);
		assertEquals(2, castles.simSlot);
	}

	@Test
	public void beepGoesToTheSecondServiceOnModel14Only() {
		// newProcess cleared the cached model, so the CtSystem made here sees 14.
		serve(system(14), castles);
		assertEquals(0, new CtSystem().beep());
		assertEquals(0, system.beeps);
		assertEquals(1, castles.beeps);
	}

	@Test
	public void refusedInputsNeverReachTheService() {
		CtSystem sys = new CtSystem();
		// Hour 24, minute 60 and hour -2 are refused with 0x201 and leave autoReboot unset.
		assertEquals(0x201, sys.setAutoRebootTime(24, 0));
		assertEquals(0x201, sys.setAutoRebootTime(0, 60));
		assertEquals(0x201, sys.setAutoRebootTime(-2, 0));
		assertNull(system.autoReboot);
		// Hour -1 sends 00:00 and turns auto reboot off, whatever the minute.
		assertEquals(0, sys.setAutoRebootTime(-1, 15));
		assertEquals("00:00", system.autoReboot);
		assertFalse(system.autoRebootEnabled);
		// Month 12 is past the zero-based range.
		assertEquals(0x201, sys.setSystemTime(124, 12, 1, 0, 0, 0));
		// Power mode 2 is refused.
		assertEquals(0x201, sys.shutdown((byte) 2));
		assertEquals(0x201, sys.updateNTPSetting("ntp.example", "456", true, 3));
		assertEquals(0x201, sys.updateNTPSetting("ntp.example", "123", true, 0));
		assertNull(system.systemTime);
		assertTrue(castles.powerActions.isEmpty());
		assertNull(castles.ntpServer);
	}

	@Test
	public void statusCodes() {
		// Empty version and key maps, and a model call that answers status 0x0F.
		serve(new SystemService("SN", "FSN", 3, Map.of(), Map.of()) {
			@Override
			public int deviceModelGet(byte[] model) {
				return 0x0F;
			}
		}, castles);
		CtSystem sys = new CtSystem();
		// A failing status reaches the caller as a CtSystemException whose message is the code in
		// decimal, e.g. 0x0F as 15.
		assertThrowsCode("65392", () -> sys.getModuleVersion(0));
		assertThrowsCode("1", () -> sys.getKeyHash(1));
		assertThrowsCode("1", sys::getULDPasswordHash);
		assertThrowsCode("15", sys::getDeviceModel);
		// An unknown zone gives 2.
		assertEquals(2, sys.setTimeZone("Mars/Olympus"));
		// A five-character password is refused; the eight-character one in the earlier test was
		// accepted.
		assertFalse(sys.setWifiAp("ShopAP", "short", false));
	}

	/**
	 * Lets assertThrowsCode take calls with any result that may throw the checked exception.
	 */
	interface Call {
		Object run() throws CtSystemException;
	}

	/**
	 * Passes only if call throws CtSystemException with exactly code as its message.
	 */
	private static void assertThrowsCode(String code, Call call) {
		try {
			call.run();
			fail("no CtSystemException");
		} catch (CtSystemException e) {
			assertEquals(code, e.getMessage());
		}
	}

	@Test
	public void deadServicesFailWith513UntilAFailedCallFindsThemRestarted() {
		// The same instances again, served only to get their stop handles.
		Runnable[] kill = serve(system, castles);
		CtSystem sys = new CtSystem();
		kill[0].run();
		kill[1].run();
		// 513 is 0x201, the code for an unreachable service.
		assertThrowsCode("513", () -> sys.getKeyHash(1));
		assertEquals(0x201, sys.clearDnsCache());
		serve(system(3), new CastlesSystemService("0000"));
		castles.setDefaultApp("com.shop.pos");
		// This call fails against the old binding, returns the empty string and rebinds.
		assertEquals("", sys.getDefaultApp());
		assertEquals("com.shop.pos", sys.getDefaultApp());
		// The rebind done by getDefaultApp also reached the first service, so this call succeeds
		// at once.
		assertEquals(0, sys.clearDnsCache());
		assertEquals(1, system.dnsCacheClears);
	}

	@Test
	public void missingServicesFailWith513UntilAFailedCallFindsThemAgain() {
		// Neither service can be found, so CtSystem starts unbound.
		ShadowServiceManager.setServiceAvailability("android.binder.system", false);
		ShadowServiceManager.setServiceAvailability("android.binder.CastlesSystem", false);
		CtSystem sys = new CtSystem();
		assertEquals(0x201, sys.cl_led(1));
		assertEquals("", sys.getDefaultApp());
		ShadowServiceManager.setServiceAvailability("android.binder.system", true);
		ShadowServiceManager.setServiceAvailability("android.binder.CastlesSystem", true);
		// The first call after they return still fails; it is the one that looks them up again.
		assertEquals(0x201, sys.cl_led(1));
		assertEquals(0, sys.cl_led(2));
		assertEquals(2, system.clLed);
		castles.setDefaultApp("com.shop.pos");
		// No extra failing call is needed: the lookup done for cl_led also bound the second
		// service.
		assertEquals("com.shop.pos", sys.getDefaultApp());
	}
}
