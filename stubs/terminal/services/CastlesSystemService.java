/*
 * Stand-in for the terminal's second system service "android.binder.CastlesSystem" (a device service, not
 * rebuilt): it keeps what it is told (default apps, language, Wi-Fi AP with its password as a SHA-256 hash, the
 * user password and its hint, bars, power key, NTP, time zone …), checks the old password before changing it,
 * and records the power actions (sleep, reboot, power off) and clock syncs it is asked for. Register it with
 * ShadowServiceManager.addBinderService("android.binder.CastlesSystem", ISystemAPI2.class, service).
 */
package terminal.services;

import android.binder.aidl.ISystemAPI2;
import java.util.ArrayList;
import java.util.List;

public class CastlesSystemService extends ISystemAPI2.Stub {
	public static final int OK = 0, ERR_PARAM = 2;
	private static final String[] POWER_MODES = { null, "sleep", "reboot", "power off" };

	public String timeZone, autoReboot, ntpServer, defaultApp = "", secondDefaultApp = "", language;
	public String passwordHash, passwordHint, disabledPackages, wifiApName, wifiApPasswordHash;
	public boolean autoRebootEnabled, ntpAlarm, wifiApEnabled, wifiApHidden, navigationBar = true, powerKey = true;
	public boolean[] navBarIcons = { true, true, true };
	public int ntpDayPeriod, statusBarMode, simSlot, beeps, timeSyncs;
	public final List<String> powerActions = new ArrayList<>();

	public CastlesSystemService(String password) {
		passwordHash = SystemService.sha256(password);
	}

	public void syncTime() {
		timeSyncs++;
	}

	public void syncTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setAutoRebootTime(int hour, int minute, int enable) {
		autoReboot = String.format("%02d:%02d", hour, minute);
		autoRebootEnabled = enable != 0;
	}

	public void updateNTPSetting(String ntpIp, String password, boolean isAlarm, int dayPeriod) {
		ntpServer = ntpIp;
		ntpAlarm = isAlarm;
		ntpDayPeriod = dayPeriod;
	}

	/** 1 sleep, 2 reboot, 3 power off. */
	public int PowerMode(int mode) {
		if (mode < 1 || mode >= POWER_MODES.length)
			return ERR_PARAM;
		powerActions.add(POWER_MODES[mode]);
		return OK;
	}

	public void setDefaultApp(String packageName) {
		defaultApp = packageName;
	}

	public String getDefaultApp() {
		return defaultApp;
	}

	public void setSecondDefaultApp(String packageName) {
		secondDefaultApp = packageName;
	}

	public String getSecondDefaultApp() {
		return secondDefaultApp;
	}

	public boolean changePassword(String oldPassword, String newPassword, String disablePackageSet, String hint) {
		if (oldPassword == null || newPassword == null || !SystemService.sha256(oldPassword).equals(passwordHash))
			return false;
		passwordHash = SystemService.sha256(newPassword);
		disabledPackages = disablePackageSet;
		passwordHint = hint;
		return true;
	}

	public boolean setLanguage(String language, String country) {
		if (language == null || !language.matches("[a-z]{2,3}") || country == null || !country.matches("[A-Z]{2}|"))
			return false;
		this.language = country.isEmpty() ? language : language + "-" + country;
		return true;
	}

	public boolean wifiApEnable(boolean enable) {
		wifiApEnabled = enable;
		return true;
	}

	/** WPA2: the password has 8 to 63 characters. */
	public boolean setWifiAp(String ifName, String password, boolean hidden) {
		if (ifName == null || ifName.isEmpty() || password == null || password.length() < 8 || password.length() > 63)
			return false;
		wifiApName = ifName;
		wifiApPasswordHash = SystemService.sha256(password);
		wifiApHidden = hidden;
		return true;
	}

	public int setNavigationbar(boolean enable) {
		navigationBar = enable;
		return OK;
	}

	public int setNavBarIcon(boolean showBack, boolean showHome, boolean showMenu) {
		navBarIcons = new boolean[] { showBack, showHome, showMenu };
		return OK;
	}

	public void setStatusBar(int mode) {
		statusBarMode = mode;
	}

	public int beep() {
		beeps++;
		return OK;
	}

	public void setPowerKey(boolean enable) {
		powerKey = enable;
	}

	public void simSelect(int slot) {
		simSlot = slot;
	}
}
