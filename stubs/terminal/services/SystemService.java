/*
 * Stand-in for the terminal's system service "android.binder.system" (a device service, not rebuilt): it keeps
 * what it is told (time, time zone, auto reboot, back lights, LEDs, passwords as SHA-256 hashes, device owner,
 * SIM slot …), reports the module versions, serial numbers, model and key slots it was built with, and records
 * the power actions and commands it is asked for. Register it with
 * ShadowServiceManager.addBinderService("android.binder.system", ISystemAPI.class, service).
 */
package terminal.services;

import android.binder.aidl.ISystemAPI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SystemService extends ISystemAPI.Stub {
	public static final int OK = 0, ERR_NOT_FOUND = 1, ERR_PARAM = 2;

	private final String serialNumber, factorySN;
	private final int model;
	private final Map<Integer, String> moduleVersions;
	private final Map<Integer, byte[]> keys;

	public LocalDateTime systemTime;
	public String timeZone, autoReboot, uldPasswordHash, deviceOwner;
	public boolean autoRebootEnabled, batteryPowerMode, onAdapter = true;
	public int clLed, scLed, simSlot, beeps, dnsCacheClears;
	public final Map<Integer, Boolean> backLights = new HashMap<>();
	public final List<String> killedApps = new ArrayList<>(), screenCaps = new ArrayList<>(), powerActions = new ArrayList<>();

	public SystemService(String serialNumber, String factorySN, int model, Map<Integer, String> moduleVersions, Map<Integer, byte[]> keys) {
		this.serialNumber = serialNumber;
		this.factorySN = factorySN;
		this.model = model;
		this.moduleVersions = moduleVersions;
		this.keys = keys;
	}

	static String sha256(byte[] data) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256(String text) {
		return sha256(text.getBytes(StandardCharsets.UTF_8));
	}

	private static int copy(String value, byte[] out) {
		byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
		if (out == null || out.length < bytes.length)
			return ERR_PARAM;
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		return OK;
	}

	public String getModuleVersion(int moduleType, int[] status) {
		String version = moduleVersions.get(moduleType);
		status[0] = version == null ? ERR_NOT_FOUND : OK;
		return version == null ? "" : version;
	}

	public int setAutoRebootTime(int hour, int minute, int enable) {
		if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
			return ERR_PARAM;
		autoReboot = String.format("%02d:%02d", hour, minute);
		autoRebootEnabled = enable != 0;
		return OK;
	}

	public int setSystemTime(int year, int month, int date, int hour, int minute, int second) {
		try {
			systemTime = LocalDateTime.of(year + 1900, month + 1, date, hour, minute, second);
			return OK;
		} catch (DateTimeException e) {
			return ERR_PARAM;
		}
	}

	public int getSerialNumber(byte[] serialNumber) {
		return copy(this.serialNumber, serialNumber);
	}

	public String getKeyHash(int keyIndex, int[] status) {
		byte[] key = keys.get(keyIndex);
		status[0] = key == null ? ERR_NOT_FOUND : OK;
		return key == null ? "" : sha256(key);
	}

	public int deviceModelGet(byte[] model) {
		model[0] = (byte) this.model;
		return OK;
	}

	public int backLightSet(int index, int on) {
		backLights.put(index, on != 0);
		return OK;
	}

	public int setULDPassword(String password) {
		if (password == null || password.isEmpty())
			return ERR_PARAM;
		uldPasswordHash = sha256(password);
		return OK;
	}

	public String getULDPasswordHash(int[] status) {
		status[0] = uldPasswordHash == null ? ERR_NOT_FOUND : OK;
		return uldPasswordHash == null ? "" : uldPasswordHash;
	}

	public int setTimeZone(String timeZone) {
		try {
			this.timeZone = ZoneId.of(timeZone).getId();
			return OK;
		} catch (DateTimeException | NullPointerException e) {
			return ERR_PARAM;
		}
	}

	public int getFactorySN(byte[] factorySN) {
		return copy(this.factorySN, factorySN);
	}

	public int cl_led(int value) {
		clLed = value;
		return OK;
	}

	public int sc_led(int value) {
		scLed = value;
		return OK;
	}

	/** The hash of the lock-down state it holds: the device owner and the ULD password hash. */
	public String getUldmsHash() {
		return sha256(Objects.toString(deviceOwner, "") + "/" + Objects.toString(uldPasswordHash, ""));
	}

	public int clearDnsCache() {
		dnsCacheClears++;
		return OK;
	}

	public int setDeviceOwner(String packageName) {
		deviceOwner = packageName;
		return OK;
	}

	public int screenCap(String path) {
		if (path == null || path.isEmpty())
			return ERR_PARAM;
		screenCaps.add(path);
		return OK;
	}

	public int killAPP(String packageName) {
		killedApps.add(packageName);
		return OK;
	}

	public void setBatteryPowerMode(boolean isOn) {
		batteryPowerMode = isOn;
	}

	public int beep() {
		beeps++;
		return OK;
	}

	public int securityReboot() {
		powerActions.add("security reboot");
		return OK;
	}

	/** source[0] is 1 on the power adapter and 0 on battery. */
	public int PowerSource(byte[] source) {
		source[0] = (byte) (onAdapter ? 1 : 0);
		return OK;
	}

	public int simSelect(int slot) {
		if (slot < 0)
			return ERR_PARAM;
		simSlot = slot;
		return OK;
	}
}
