package CTOS;

import android.binder.aidl.ISystemAPI;
import android.binder.aidl.ISystemAPI2;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

/**
 * All service proxies, binders and cached results are static, so every instance shares them. Each
 * constructor binds both services again.
 */
public class CtSystem {
    private static final String TAG = "CtSystem SDK";
    private static final String _VERSION = "0.0.51";

    public static final byte d_PWR_REBOOT = 0x00;
    public static final byte d_PWR_POWER_OFF = 0x01;
    
    private final static String SERVICE_NAME = "android.binder.system";
    private final static String SERVICE2_NAME = "android.binder.CastlesSystem";

    private static ISystemAPI mService;
    private static ISystemAPI2 mService2;

    private static CtBinder ctBinder = new CtBinder();
    private static CtBinder ctBinder2 = new CtBinder();

	private static String moduleVersion = "";
    private static String keyHash = "";
    private static String passwordHash = "";
    private static String apDefPackage = "";
    /**
     * Static and shared by every instance. Once initCheck has run, it never checks the bindings
     * again, even after init(0) rebinds on an error path.
     */
    private static boolean init_flag = false;
    /**
     * -1 means the device model has not been read yet.
     */
    private static int deviceModel = -1;
    
    public CtSystem() {
        Log.d(TAG, "version : " + _VERSION);
        init(0);
    }
    
    /**
     * Binds both services independently, so one can succeed while the other stays null. The
     * constructor and the error paths pass 0; initCheck passes 1.
     */
    private void init(int mode) {
        if(ctBinder.getAPIService(SERVICE_NAME, mode) == 0)
            mService = ISystemAPI.Stub.asInterface(ctBinder.getBinder());
        else
            Log.d(TAG, "init timeout" );
        
        if(ctBinder2.getAPIService(SERVICE2_NAME, mode) == 0)
            mService2 = ISystemAPI2.Stub.asInterface(ctBinder2.getBinder());
        else
            Log.d(TAG, "init2 timeout" );
    }

    private void initCheck(String caller) {
        int timeOut = 20;
        Log.d(TAG, "Call " + caller);
        Log.d(TAG, "init_flag = " + init_flag);
        if(init_flag) return;

        Log.d(TAG, "Check service");
        // Retries up to 20 binds with init(1) while either service proxy is still null. init_flag
        // is set even when the loop runs out, so no later call waits again. After a timeout, a
        // null proxy fails each call into its catch block.
        while((mService == null || mService2 == null) && timeOut > 0) {
            init(1);
            timeOut -= 1;
        }
        init_flag = true;
        if(timeOut <= 0)
            Log.d(TAG, "initCheck timeOut" );
    }

    private void timeUpdate() {
        try {
            mService2.syncTime();
        } catch (android.os.RemoteException ex) {
          Log.d(TAG, ex.toString());
        }
    }
    private void timeZoneUpdate(String timezone) {
        try {
            mService2.syncTimeZone(timezone);
        } catch (android.os.RemoteException ex) {
          Log.d(TAG, ex.toString());
        }
    }

    /**
     * Runs cmd with arg as its only argument in /system/bin/, with stderr merged into stdout. On
     * any failure, whatever was read so far, or "", is returned instead of an exception.
     */
    private static String command(String cmd, String arg) {
        String output = "";
        String[] args = {cmd, arg};
        try {
          ProcessBuilder pb = new ProcessBuilder(args);
          pb.directory(new File("/system/bin/"));
          pb.redirectErrorStream(true);
          InputStream is = pb.start().getInputStream();
          InputStreamReader isr = new InputStreamReader(is);
          BufferedReader br = new BufferedReader(isr, 8 * 1024);
          String line;
          while ((line = br.readLine()) != null) {
              output += line;
          }
          is.close();
        }catch(Exception ex) {
            Log.d(TAG, ex.toString());
        }
        int iLength = output.length();
        // Lines are joined with no separator. If the output contains "Spi", the last 4 characters
        // are dropped; if it contains "Uart", the last 5. For example, a 10-character output
        // containing "Spi" returns its first 6 characters.
        if(output.contains("Spi")) {
            iLength = iLength-4;
            output = output.substring(0, iLength);
        } else if(output.contains("Uart")) {
            iLength = iLength-5;
            output = output.substring(0, iLength);
        }
        return output;
    }
    
	/**
     * get module version
	 * @param moduleType   module type
     * @throws CtSystemException
     * @return module version
     */
    public String getModuleVersion(int moduleType) throws CtSystemException {
        int status = 0, ret = 0x201;
        int[] ret_status = new int[1];
        moduleVersion = "";
        try {
            initCheck("getModuleVersion");
            moduleVersion = mService.getModuleVersion(moduleType, ret_status);
            status = ret_status[0];
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            // Every catch below that calls init(0) rebinds both services, so the next call uses
            // fresh proxies.
            init(0);
            status = ret;
        }
        // Any non-zero status throws the fixed code 65392, not the status returned by the service.
        // This differs from getKeyHash, which throws the status itself.
        if(status != 0)
            throw new CtSystemException(65392);
        return moduleVersion;
    }

    /**
     * <p>
     * Set the time of day alarm to auto reboot. Passing -1 for hour or minute disables it.
     * @param hour   Hour
     * @param minute Minute
     * @return 513 Fail<br>
     *         0 Success
     */
    public int setAutoRebootTime(int hour, int minute) {
        // Only -1 in either field disables. It forwards (0, 0, false) so the range check still
        // passes; any other negative value fails that check with 513.
        if(hour != -1 && minute != -1) return setAutoRebootTime(hour, minute, true);
        else return setAutoRebootTime(0,0, false);
    }

    /**
     * <p>
     * Set the time of day alarm to auto reboot.
     * @param hour   Hour
     * @param minute Minute
     * @param bEnable Enable
     * @return 513 Fail<br>
     *         0 Success
     */
    public int setAutoRebootTime(int hour, int minute, boolean bEnable) {
        int ret = 0x201;
        if(hour > 23 || minute > 59 || hour < 0 || minute < 0)
            return ret;
        try {
            initCheck("setAutoRebootTime");
            // The second service is set first and its result is ignored. The value returned comes
            // only from the first service.
            mService2.setAutoRebootTime(hour, minute, (bEnable ? 1 : 0));
            ret = mService.setAutoRebootTime(hour, minute, (bEnable ? 1 : 0));
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Set system time.</br>
     * <p>
     * Input new Year, Month, Day, Hour, Minute, Second. </br>
     * <p>
     * Only can set the time from 1900 year on.
     * </p>
     * 
     * @param year   Year (Actual year - 1900)
     * @param month  Month (0 - 11)
     * @param date   Day (1 - 31)
     * @param hour   Hour (0 - 23)
     * @param minutes Minute (0 - 59)
     * @param sec    Second (0 - 59)
     * @return 513 Fail
     * @return 0 Success
     */
    public int setSystemTime(int year, int month, int date, int hour, int minutes, int sec) {
        Calendar c = Calendar.getInstance();
        // Only the month upper bound and a negative year are rejected. Calendar is lenient here,
        // so an out-of-range day, hour, minute or second rolls over: day 32 of month 0 becomes 1
        // February. Year 2024 is passed as 124.
        if((month > 11) || ((year + 1900) < 1900)) {
            return 0x201;
        }
        c.set((year + 1900), month, date, hour, minutes, sec);
        return setSystemTime(c.getTime());
    }
    
    /**
     * <p>
     * Set system time.</br>
     * 
     * @param c  Date type
     * @return 513 Fail
     * @return 0 Success
     */
    public int setSystemTime(Date c) {
        int ret = 0x201;
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        try {
            initCheck("setSystemTime");
            // Fields are read back in the default time zone. The year is sent as an offset from
            // 1900.
            ret = mService.setSystemTime(cal.get(cal.YEAR) - 1900, cal.get(cal.MONTH), cal.get(cal.DATE), cal.get(cal.HOUR_OF_DAY), cal.get(cal.MINUTE), cal.get(cal.SECOND));
            // Runs only after the first service call returns. A RemoteException here is logged
            // inside timeUpdate and does not change ret.
            timeUpdate();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }

    /**
     * Get Serial Number
     * @param serialNumber       SerialNumber
     * @return status of the service<br>
     *         513 - Fail
     */
    public int getSerialNumber(byte[] serialNumber) {
        int ret = 0x201;
        try {
            initCheck("getSerialNumber");
            // The caller supplies the buffer, and the service fills it. Its size is not checked
            // here.
            ret = mService.getSerialNumber(serialNumber);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * This method query key hash of a key slot.
     * @param btKeyIndex btKeyIndex
     * @throws CtSystemException
     * @return keyHash 
     */
    public String getKeyHash(int btKeyIndex) throws CtSystemException {
    	int[] ret_status = new int[1];
    	int status = 0x201;
    	// The static caches in this and similar getters are cleared first, so a failed call never
    	// returns an earlier value.
    	keyHash = "";
    	try {
            initCheck("getKeyHash");
            keyHash = mService.getKeyHash(btKeyIndex, ret_status);
            status = ret_status[0];
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        if(status != 0) {
            // Throws the service's own status, or 0x201 (513) if the call itself failed.
            throw new CtSystemException(status);
        }
        return keyHash;
    }
    
    /**
     * <p>
     * CTOS device model type query.
     * @throws CtSystemException
     * @return Device model type
     * */
    public int getDeviceModel() throws CtSystemException {
        int ret = 0x201;
        byte[] data = new byte[1];
        try{
            initCheck("getDeviceModel");
            ret = mService.deviceModelGet(data);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        if(ret != 0) {
            throw new CtSystemException(ret);
        }
        // The single byte is sign-extended, so values above 127 come back negative.
        return data[0];
    }

    /**
     * <p>
     * Set On/Off the LCD back light of CTOS
     * </p>
     * 
     * @param on  If on = 1, turn on the LCD back light<br>
     *            If on = 0, turn off the LCD back light
     * @return 513 Unavailable
     * @return 0 Successed
     */
    public int setBackLight(boolean on) {
        int ret = 0x201;
        try {
            initCheck("setBackLight");
            // Always targets back light index 1.
            ret = mService.backLightSet(1, (on ? 1 : 0));
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }
    
     /**
     * <p>
     * Set On/Off the LCD back light of CTOS
     * </p>
     * 
     * @param index  Back light index 
     * @param on  If on = 1, turn on the LCD back light<br>
     *            If on = 0, turn off the LCD back light
     * @return 513 Unavailable
     * @return 0 Successed
     */
    public int setBackLight(int index, boolean on) {
        int ret = 0x201;
        try {
            initCheck("setBackLight");
            ret = mService.backLightSet(index, (on ? 1 : 0));
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }
    /**
     * <p>
     * Set the user password.
     * </p>
     * 
     * @param pass  User password
     * @return 513 Fail<br>
     *         0 Success<br>
     */
    public int setULDPassword(String pass) {
        int ret = 0x201;
        try {
            initCheck("setULDPassword");
            ret = mService.setULDPassword(pass);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * get password hash value.
     * User password hash value
     * </p>
     * @throws CtSystemException
     */
    public String getULDPasswordHash() throws CtSystemException {
        int ret = 0x201;
        int[] status = new int[1];
        passwordHash = "";
        try {
            initCheck("getULDPasswordHash");
            passwordHash = mService.getULDPasswordHash(status);
            ret = status[0];
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        if(ret == 0) {
            return passwordHash;
        }
        else
            throw new CtSystemException(ret);
    }

    /**
     * Set Timezone, the time will auto change to the new timezone.
     * @param TimeZone timezone
     * @return  int 0:success,513:fail
     */
    public int setTimeZone(String TimeZone) {
        int ret;
        try {
            initCheck("setTimeZone");
            // The second service gets the zone first, and its failure is swallowed inside
            // timeZoneUpdate. ret comes only from the first service.
            timeZoneUpdate(TimeZone);
            ret = mService.setTimeZone(TimeZone);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }
    
    /**
     * <p>
     * Set NTP(Network Time Protocol)
     * </p>
     * @param ntpIp       ntp IP address
     * @param strPasswd   password
     * @param isAlarm     Alarm 
     * @param DayPeriod   Day period, at least 1
     * @return  int 0: success<br>
     *              513: check the value of your input, or fail
     */
    public int updateNTPSetting(String ntpIp, String strPasswd, boolean isAlarm, int DayPeriod) {
        int ret = 0x201;
        // strPasswd must be non-null, or equals throws before the try. The call is made only for
        // exactly "123" and a period of at least 1; anything else returns 513 without touching the
        // service.
        if(strPasswd.equals("123") && DayPeriod >= 1) {
            try {
                initCheck("updateNTPSetting");
                mService2.updateNTPSetting(ntpIp, strPasswd, isAlarm, DayPeriod);
                // Success means only that the remote call returned; it gives no status.
                ret = 0;
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                ret = 0x201;
                init(0);
            }
        }
        return ret;
      }
    /**
     * Get Factory serial number
     * @return factory serial number bytes
     * @throws CtSystemException on failure
     */
    public byte[] getFactorySN() throws CtSystemException {
        // The service fills a fixed 16-byte buffer. ret starts at -1, so any non-zero result,
        // including one left unchanged, throws.
        byte[] factorySN = new byte[16];
        int ret = -1;
        try {
            initCheck("getFactorySN");
            ret  = mService.getFactorySN(factorySN);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        if(ret == 0)
            return factorySN;
        else {
            throw new CtSystemException(ret);
        }
    }
    
    public String getFactorySNEx() throws CtSystemException {
        byte[] factorySN = getFactorySN();
        // Builds 16 characters: a literal '0' followed by bytes 0 to 14 as characters. Byte 15 is
        // not used. Exceptions from getFactorySN reach the caller.
        return String.format("0%c%c%c%c%c%c%c%c%c%c%c%c%c%c%c",
                             factorySN[0], factorySN[1], factorySN[2], factorySN[3], factorySN[4],
                             factorySN[5], factorySN[6], factorySN[7], factorySN[8], factorySN[9],
                             factorySN[10], factorySN[11], factorySN[12], factorySN[13], factorySN[14]);
    }
    
    /**
     * Change the LED value.
     * @param value LED state
     * @return  int 0:success, 513:fail
     */
    public int cl_led(int value) {
        int ret = -1;
        try {
            initCheck("cl_led");
            ret = mService.cl_led(value);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }
    public int sc_led(int value) {
        int ret = -1;
        try {
            initCheck("sc_led");
            ret = mService.sc_led(value);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Get user lock down hash value.
     * </br>
     */
    public String getUldmsHash() {
        String ret = "";
        try {
            initCheck("getUldmsHash");
            ret = mService.getUldmsHash();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = "";
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Get current model name.
     * </br>
     * <p>
     */
    public String getModelName() {
        String modelName = "";
        try {
            initCheck("getModelName");
            // Reads the property through command, which already returns "" on failure.
            modelName = command("getprop", "ro.oem.device");
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            modelName = "";
        }
        return modelName;
    }
    
    /**
     * <p>
     * Let the system shutdown.
     * </br>
     * @param t  reboot type 
     */
    public int shutdown(byte t){
        int ret = 0x201;
        try {
            initCheck("shutdown");
            // A type other than the two constants makes no service call and returns 513. Power off
            // maps to PowerMode(3) and reboot to PowerMode(2).
            if(t == CtSystem.d_PWR_POWER_OFF) {
                ret = mService2.PowerMode(3);
            } else if(t == CtSystem.d_PWR_REBOOT) {
                ret = mService2.PowerMode(2);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }
    
    /**
     * <p>
     * Go to sleep mode.
     * </br>
     */
    public int gotoSleep(){
        int ret = 0x201;
        try {
            initCheck("gotoSleep");
            ret = mService2.PowerMode(1);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }
    
    /**
     * <p>
     * Set the default app.
     * </br>
     */
    public void setDefaultApp(String packageName) {
        try {
            initCheck("setDefaultApp");
            mService2.setDefaultApp(packageName);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
    }
    
    /**
     * <p>
     * get the default app name.
     * </br>
     */
    public String getDefaultApp() {
        String ret = "";
        try {
            initCheck("getDefaultApp");
            ret = mService2.getDefaultApp();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = "";
            init(0);
        }
        return ret;
    } 
    
    /**
     * <p>
     * Set the second default app.
     * </br>
     */
    public void setSecondDefaultApp(String packageName) {
        try {
            initCheck("setSecondDefaultApp");
            mService2.setSecondDefaultApp(packageName);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
    }
    
    /**
     * <p>
     * get the second default app name.
     * </br>
     */
    public String getSecondDefaultApp() {
        String ret = "";
        try {
            initCheck("getSecondDefaultApp");
            ret = mService2.getSecondDefaultApp();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = "";
            init(0);
        }
        return ret;
    }
    
    /**
     * <p>
     * Change user password/hint.
     * </br>
     */
    public boolean changePassword(String oldPassword, String newPassword, String disablePackageSet, String hint) {
        boolean ret = false;
        try {
            initCheck("changePassword");
            ret = mService2.changePassword(oldPassword, newPassword, disablePackageSet, hint);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Set os language.
     * </br>
     */
     public boolean setLanguage(String lan, String country) {
           try {
                initCheck("setLanguage");
                return mService2.setLanguage(lan, country);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                init(0);
                return false;
           }
     }

    /**
     * <p>
     * Enable Wifi Ap.
     * </br>
     * @param bEnable enable
     */
     public boolean wifiApEnable(boolean bEnable) {
           try {
                initCheck("wifiApEnable");
                return mService2.wifiApEnable(bEnable);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                init(0);
                return false;
           }
     }

    /**
     * <p>
     * Set Wifi Ap.
     * </br>
     * @param ifName  WiFi name
     * @param passw   password
     * @param hidden  hidden
     */
     public boolean setWifiAp(String ifName, String passw, boolean hidden) {
           try {
                initCheck("setWifiAp");
                return mService2.setWifiAp(ifName, passw, hidden);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                init(0);
                return false;
           }
     }

    /**
     * <p>
     * Show or hide the navigation bar.
     * </br>
     */
    public int setNavigationbar(boolean enable) {
        int ret = 0x201;
        try {
            initCheck("setNavigationbar");
            ret = mService2.setNavigationbar(enable);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Show or hide the navigation bar icons.
     * </br>
     */
    public int setNavBarIcon(boolean showBack, boolean showHome, boolean showMenu) {
        int ret = 0x201;
        try {
            initCheck("setNavBarIcon");
            ret = mService2.setNavBarIcon(showBack, showHome, showMenu);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }


    /**
     * Clear the dns cache
     * @return 0 Success
     * @return Other Fail
     */
    public int clearDnsCache() {
        int ret = 0x201;
        try {
            initCheck("clearDnsCache");
            ret  = mService.clearDnsCache();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Set Device owner's package.</br>
     */
    public int setDeviceOwner(String packageName) {
        int ret = 0x201;
        try{
            initCheck("setDeviceOwner");
            ret = mService.setDeviceOwner(packageName);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Screen capture to the given path.</br>
     */
    public int screenCap(String path) {
        int ret = 0x201;
        try{
            initCheck("screenCap");
            ret = mService.screenCap(path);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Kill specify APP method.</br>
     */
    public int killAPP(String packageName) {
        int ret = 0x201;
        try{
            initCheck("killAPP");
            ret = mService.killAPP(packageName);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Set statusbar mode.</br>
     */
    public int setStatusBar(int mode) {
        // Starts at 0 because the service result is not used. Only an exception yields 513.
        int ret = 0;
        try{
            initCheck("setStatusBar");
            mService2.setStatusBar(mode);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * <p>
     * Set the battery power mode.</br>
     */
     public void setBatteryPowerMode(boolean isOn) {
        try{
            initCheck("setBatteryPowerMode");
            // Catches only RemoteException and does not rebind. Other exceptions propagate.
            mService.setBatteryPowerMode(isOn);
        } catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        }
     }

    /**
     * The model is queried only while deviceModel is -1. A failed query leaves it at -1, which
     * selects the first service and retries the query on the next call. A successful result is
     * cached for all instances.
     */
    public int beep() {
        int ret = 0x201;
        if(deviceModel == -1) {
            try{
                deviceModel = getDeviceModel();
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }
        try {
            initCheck("beep");
            // device model 14 beeps through the second service
            if(deviceModel == 14) {
                ret = mService2.beep();
            } else {
                ret = mService.beep();
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }

    /**
     * security reboot.
     */
    public int securityReboot() {
        int ret = -1;
        try {
            initCheck("securityReboot");
            ret  = mService.securityReboot();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            ret = 0x201;
            init(0);
        }
        return ret;
    }
    
    /**
     * <p>
     * Query the power source.
     * </br>
     * @param enable power source buffer
     */
     public int powerSource(byte[] enable) {
        int ret = 0x201;
           try {
                initCheck("powerSource");
                ret  = mService.PowerSource(enable);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                ret = 0x201;
                init(0);
           }
        return ret;
     }

    /**
     * <p>
     * Set power key enable or disable
     * </br>
     *  @param isEnable
     */
     public void setPowerKey(boolean isEnable) {
           try {
                initCheck("setPowerKey");
                mService2.setPowerKey(isEnable);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                init(0);
           }
     }

    /**
     * <p>
     * Set sim card select
     * </br>
     *  @param slot
     */
     public int simSelect(int slot) {
        int ret = 0x201;
           try {
                initCheck("simSelect");
                // The first service's result is returned. The second service is called only if the
                // first returns normally, and its result is ignored.
                ret  = mService.simSelect(slot);
                mService2.simSelect(slot);
           } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                ret = 0x201;
                init(0);
           }
        return ret;
     }
     
}
