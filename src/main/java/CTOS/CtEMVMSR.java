/*
 * Lets callers drive card track reading through a binder-hosted EMV service. Callers set which
 * tracks must carry data, the mask characters, and the track encryption parameters and key, then
 * read a swipe, fetch track lengths, masked tracks, the masked PAN or encrypted tracks, and start
 * online PIN entry. The public methods forward to one EMVMSRClass instance, which looks up the
 * IEMVAPI service when it is constructed and builds a fresh 2048-byte command buffer on every
 * call. Simple commands send a 4-byte big-endian payload length followed by the payload.
 * readTracks, setTracksEncryptInfo and secureDataInputForOnlinePin go through serviceDispatch,
 * with a per-call SrvcDispatchPacker that frames the command ID and parses the reply. Service
 * codes 0x6101..0x610B are widened to the d_EMVMSR_ERR_* values before they reach the caller.
 */
package CTOS;

import CTOS.MSRTool.Debugger;
import CTOS.MSRTool.UnsignedConverter;
import CTOS.emv.EMVMSREncryptedTracks;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVSecureDataInfo;

import android.binder.aidl.IEMVAPI;
import android.os.IBinder;
import android.util.Log;

/**
 * Public facade whose methods each forward to the private EMVMSRClass created with the object, so
 * constructing CtEMVMSR can block while the service binder is being looked up.
 */
public class CtEMVMSR {
    /**
     * Serial buffer layout constants.<bR>
     */
    private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048;
    /**
     * Byte offsets inside a command buffer. Bytes 0-3 hold a big-endian length. In a packed
     * dispatch request the command ID sits at 4-7, the input data length at 8-11 and the input
     * data from 12. In a dispatch reply the data length is at 4-7. The simple direct commands also
     * place their payload from offset 4.
     */
    private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
    // Return Code
    /****************************************************************************************************/
    /**
     * The MSR Function perform Success.<bR>
     *
     */
    public static final int d_EMVMSR_OK = 0x00000000;
    /**
     * 操作發生致命錯誤.<bR>
     *
     */
    public static final int d_EMVMSR_ERR_CRITICAL_ERR = 0x61000001;
    /**
     * 加密資訊資訊錯誤或資訊缺少,ICV無抓到資料.<bR>
     *
     */
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_ICV_ERR_OR_MISSNG = 0x61000002;
    /**
     * 加密資訊版本錯誤.<bR>
     */
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_VRESION_ERR = 0x61000003;
    /*
     * 因為沒有加密資料有讀到帳號,所以無法 Masked PAN Number.<bR>
     */
    public static final int d_EMVMSR_ERR_MASK_PAN_FAIL = 0x61000004;
    /**
     * CTOS加密私鑰不存在.<bR>
     */
    public static final int d_EMVMSR_ERR_ENRYPT_KEY_NOT_EXIST = 0x61000005;
    /**
     * KMS 模組開啟失敗.<bR>
     */
    public static final int d_EMVMSR_ERR_KMS_DLL_OPEN_FAIL = 0x61000006;
    /**
     *  未刷卡.<bR>
     * 
     */
    public static final int d_EMVMSR_ERR_NO_SWIPE = 0x61000007;
    /**
     * 軌道位置錯誤.<bR>
     */
    public static final int d_EMVMSR_ERR_TRACK_ERROR = 0x61000008;
    /**
     * 當未設定加密資訊時，直接刷卡的錯誤.<bR>
     * 
     */
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_NOT_SET = 0x61000009;
    /**
     * 第二次加密但被設定成預設的 KSN 為不可更動.<bR>
     * 
     */
    public static final int d_EMVMSR_ERR_DUKPT_KSN_FIXED_IN_FIRST_ENCRYPT = 0x6100000A;
    /**
     * 輸入參數錯誤.<bR>
     * 
     */
    public static final int d_EMVMSR_ERR_INVALID_INPUT_PARA = 0x6100000B;
    /*****************************************************************/
    /**
     * JAR return code.<bR>
     * service error.<bR>
     */
    // pack error
    public static final int d_JAR_ERR_PACK_DATA_ERROR = 0x0E010002;
    // unpack error
    public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 0x0E010003;
    // missing unpack data
    public static final int d_JAR_ERR_RSP_DATA_MISSING = 0x0E010004;
    // unpack data len error
    public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 0x0E010005;
    // unpack data content error
    public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 0x0E010006;
    // service pack error
    public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 0x0E010007;
    // service unpack error
    public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 0x0E010008;
    /**
     * Returned by SrvcDispatchPacker.getReturnCode when that packer has not completed an unpack.
     */
    public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 0x0E010009;
    /**
     * Produced when an exception escapes the serviceDispatch call of a packed command, including
     * the one thrown while no binder has been found. adjustRtn leaves it unchanged because it lies
     * outside 0x6101..0x610B.
     */
    public static final int d_JAR_ERR_SERVICE_ERROR = 0x0E01000A;
    // function not perform
    public static final int d_JAR_ERR_FUN_NOT_PERFORM = 0x0E010001;
    /*************************************************************************************************/
    private EMVMSRClass msr = new EMVMSRClass();

    static {
        // Runs once when the class is loaded, before any instance exists, so this output appears
        // even if the later service lookup blocks.
        CTOS_CtEMV_VERSION.showVersion();
        System.out.println("Enter CtEMVMSR");
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 初始化MSR
     * </p>
     * <h2>Constraint:</h2>
     * <p>
     * 需在程式初始時，先進行初始化
     * </p>
     *
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int initialize() {
        // If the binder was not found at construction, this call first retries the lookup in mode
        // 1 (about 33 seconds of sleeps), so it can block.
        return msr.initialize();
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 設定那幾個軌道開啟檢查是否有讀到資料
     * 在initialize()之後或是使用於讀完後要下readTracks()指令之前，設定tracks的可開啟與否。
     * </p>
     *
     * @param track1 track1是否要開啟檢查
     * @param track2 track2是否要開啟檢查
     * @param track3 track3是否要開啟檢查
     * @return 請參照 “回傳值列表附錄”
     */
    public final int enableTracks(
            final boolean track1,
            final boolean track2,
            final boolean track3) {

        // Sends the three flags as a 3-byte payload. The flags are also stored in EMVMSRClass
        // whether or not the service call succeeds.
        return msr.enableTracks(track1, track2, track3);
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 設定軌道加密資訊
     * </p>
     *
     * @param encrytpInfo 軌道加密基本資訊
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int setTracksEncryptInfo(final EMVSecureDataInfo encrytpInfo) {
        // Serialises the fields of encrytpInfo into a packed dispatch request. A null argument
        // comes back as d_JAR_ERR_PACK_DATA_ERROR, not as an exception.
        return msr.setTracksEncryptInfo(encrytpInfo);
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 設定供track軌道加解密使用的加密key。
     * </p>
     *
     * @param trackRSAKeyWithAES128Key 加密後的key
     * @param keyLen key 長度.<br>
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int setTracksEncrpytedSK(final byte[] trackRSAKeyWithAES128Key, final int keyLen) {
        // Sends keyLen followed by the first keyLen bytes of the array. If keyLen is larger than
        // the array or than the 2040 bytes left after the header, the copy throws, the exception
        // is caught, and the result is -1.
        return msr.setTracksEncrpytedSK(trackRSAKeyWithAES128Key, keyLen);
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 設定tracks的遮罩符號。
     * </p>
     *
     * @param maskChar 遮罩符號
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int setTracksMaskChar(final byte maskChar) {
        // Selector 0 applies this character to the masked tracks; the PAN variant below uses the
        // same command with selector 1.
        return msr.setMaskChar((byte) 0, maskChar);
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 設定PAN的遮罩符號。
     * </p>
     * <h2>Return:</h2>
     * <p>
     * Success: 0 <br>
     * Fail: Error Code
     * </p>
     *
     * @param maskChar 遮罩符號
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int setPANMaskChar(final byte maskChar) {
        // Selector 1 applies the character to the masked PAN, keeping it separate from the track
        // mask set through selector 0.
        return msr.setMaskChar((byte) 1, maskChar);
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 讀取卡資料回來，成功後，即可使用getTracksLen()<br>
     * </p>
     * <h2>Return:</h2>
     * <p>
     * Success: 0 <br>
     * Fail: Error Code
     * </p>
     *
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int readTracks() {
        // Returns the service code after adjustRtn. Track lengths become available through
        // getTracksLen only when the reply carries data.
        return msr.readTracks();
    }

    /**
     * <h2>Description:</h2> 取得 readTracks() 讀到的軌道長度.<br>
     *
     * @return {@link EMVMSRTracksLen}
     */
    public final EMVMSRTracksLen getTracksLen() {
        // Returns the object cached by the last readTracks reply that carried data, without
        // contacting the service. It is null before such a reply, and a later reply without data
        // leaves the earlier object in place.
        return msr.getTracksLen();
    }

    /**
     * <h2>Description:</h2> 取得被加密的軌道資料.<br>
     *
     * @return {@link EMVMSREncryptedTracks}
     */
    public final EMVMSREncryptedTracks getEncrptedTracks() {
        // Queries the service on every call. Returns null when the service reports a nonzero code
        // or a length in the reply does not fit the buffer.
        return msr.getEncrptedTracks();
    }

    /**
     * <h2>Description:</h2> Get mask Tracks. may return masked track1, track2,
     * track3 data for outside user.<br>
     *
     * @return {@link EMVMSRMaskedTracks}
     */
    public final EMVMSRMaskedTracks getMaskedTracks() {
        // Also queries the service each time and returns null on a nonzero code or a parse
        // failure.
        return msr.getMaskedTracks();
    }

    /**
     * <h2>Description:</h2> Get masked PAN.<br>
     *
     * @return masked PAN, or null
     */
    public final byte[] getMaskedPAN() {
        // Null covers a nonzero service code, a zero-length PAN and any parse failure, so the
        // result alone does not tell these cases apart.
        return msr.getMaskedPAN();
    }

    /**
     * <h2>Description:</h2> 清空軌道資料buffer<br>
     *
     * @return 請參照 “回傳值列表附錄”(0表示成功)
     */
    public final int flushTracksBuffer() {
        // Sends an empty payload; the code is adjusted the same way as for the other direct
        // commands.
        return msr.flushTracksBuffer();
    }

    /**
     * <h2>Description:</h2>
     * <p>
     * 要求使用者輸入 Pin 碼 (online PIN)。
     * </p>
     * <h2>Return:</h2>
     * <p>
     * Success: 0 <br>
     * Fail: Error Code
     * </p>
     *
     * @param pinpadMode pinpad 模式
     */
    public final int secureDataInputForOnlinePin(final int pinpadMode) {
        // Uses the packed dispatch path, with the 4-byte pinpad mode as the only input data.
        return msr.secureDataInputForOnlinePinINTERNAL(pinpadMode);
    }

    /**
     * Holds the service binder and the results of the last reads, and turns each request into a
     * command buffer for IEMVAPI. Direct commands fill cmdOut by hand and return -1 when the call
     * throws. Packed commands return a d_JAR_ERR_* code chosen by the stage at which an exception
     * occurred.
     */
    private class EMVMSRClass {
        static final String TAG = "EMV_MSRClass";
        /**
         * Name passed to ServiceManager.getService; the binder registered under it backs every
         * command.
         */
        static final String SERVICE_EMV_NAME = "android.binder.emv";
        /**
         * Null until getAPIService finds the binder. A call made while it is null throws inside
         * the method's try block, which yields -1, d_JAR_ERR_SERVICE_ERROR or null depending on
         * the method.
         */
        private IEMVAPI mService = null;
        /**
         * Copies of the last enableTracks arguments, written before that command is sent.
         */
        private boolean track1EnableFlag = false;
        private boolean track2EnableFlag = false;
        private boolean track3EnableFlag = false;
        /**
         * Set by readTracks only when the dispatch reply carries data, and returned by
         * getTracksLen.
         */
        private EMVMSRTracksLen trackDataLen;
        /**
         * Last masked PAN received. Each reply with code zero replaces it, with an empty array
         * when the reported length is zero.
         */
        private byte[] maskPAN;
        /**
         * Last objects built by getMaskedTracks and getEncrptedTracks; each successful call
         * replaces its field with a new object.
         */
        private EMVMSRMaskedTracks maskedTracks;
        private EMVMSREncryptedTracks encryptedTrack;
        // SecureData
        static final int d_CMD_EMVEXT_MSR_SET_TRACK_ENCRYPT_INFO = 0x1301;
        /**
         * Command IDs that SrvcDispatchPacker.pack writes into bytes 4-7 of a packed request. This
         * one, 0x1301 above and 0x1309 below select the read, encrypt-info and online-PIN
         * commands.
         */
        static final int d_CMD_EMVEXT_MSR_READ_TRACK = 0x1302;
        private EMVSecureDataInfo encryptInfo;

        // Secure Data Input
        static final int d_CMD_EMVEXT_MSR_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 0x1309;

        /****************************************************************************************************/
        /*
         * getAPIService mode = 0: constructor style, retry for about 2 min
         * getAPIService mode = 1: retry for about 0.5 min
         */
        public EMVMSRClass() {
            // Runs the long lookup, up to 41 attempts three seconds apart (about two minutes), on
            // the thread that creates CtEMVMSR, because the outer class builds this object in a
            // field initializer.
            getAPIService(0);
            encryptInfo = new EMVSecureDataInfo();
        }

        /**
         * Maps service codes 0x6101..0x610B onto 0x61000001..0x6100000B by keeping the low byte.
         * For example, 0x6107 becomes 0x61000007, which is d_EMVMSR_ERR_NO_SWIPE. Zero, -1, the
         * d_JAR_ERR_* codes and values already widened pass through unchanged.
         */
        private int adjustRtn(int rtn) {
            // service codes 0x6101..0x610B map to the d_EMVMSR_ERR_* range
            if ((rtn >= 0x6101) && (rtn <= 0x610B)) {
                rtn = 0x61000000 + (rtn & 0xFF);
            }
            return rtn;
        }

        /**
         * Same mapping for a 16-bit code. The short is sign-extended, and because 0x6101..0x610B
         * are positive as shorts the range test matches the int version; a negative short stays
         * negative.
         */
        private int adjustRtn(short rtn) {
            int rtnValue = rtn;
            if ((rtnValue >= (short) 0x6101) && (rtnValue <= (short) 0x610B)) {
                rtnValue = 0x61000000 + (rtnValue & 0xFF);
            }
            return rtnValue;
        }

        /**
         * Looks up the binder by reflection and sleeps three seconds after each miss. Mode 0
         * allows 41 attempts (123 seconds of sleeps) and any other mode allows 11 (33 seconds). On
         * success mService is set; on failure it is left as it was.
         */
        private void getAPIService(int mode) {
            final long WAIT_TIME = 3000;
            int retryCount = 40;
            int count = 0;
            if (mode != 0) {
                retryCount = 10;
            }
            IBinder mIBinder = null;
            // count is raised only after a failed attempt and its sleep, and every exit happens
            // through a break. Once count exceeds retryCount the loop breaks, so the while
            // condition never becomes false on its own.
            while (count <= retryCount) {
                if (count == 0) {
                    Log.d(TAG, "Find EMV_APIService");
                } else {
                    Log.d(TAG, "Find EMV_APIService, Retry : " + String.valueOf(count));
                }
                try {
                    // ServiceManager is a hidden API, reached through reflection
                    mIBinder = (IBinder) Class.forName("android.os.ServiceManager")
                            .getMethod("getService", String.class)
                            .invoke(null, SERVICE_EMV_NAME);
                } catch (Exception exception) {
                    // Reflection or invocation failures are logged and treated like a missing
                    // service, so the loop sleeps and tries again.
                    Log.d(TAG, exception.toString());
                }
                if (mIBinder != null) {
                    // asInterface wraps the raw binder in the IEMVAPI proxy that every command
                    // uses.
                    mService = IEMVAPI.Stub.asInterface(mIBinder);
                    Log.d(TAG, "Got EMV binder");
                    break;
                } else {
                    Log.d(TAG, "EMV service is null.");
                    if (mIBinder != null) {
                        break;
                    }
                    try {
                        Thread.sleep(WAIT_TIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (++count > (retryCount)) { // set retry time
                        Log.d(TAG, "Find EMV_APIService Fail");
                        break;
                    }
                }
            }
        }

        /**
         * <h2>Description:</h2> 初始化MSR<br>
         * <h2>Constraint:</h2>需在程式初始時，先進行初始化<br>
         *
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int initialize() {

            Log.d(TAG, "\u001B[093m initialize \u001B[0m");
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            // Only initialize retries the lookup, using the shorter mode 1, when the constructor's
            // attempt failed. If this also fails, the call below throws and the method returns -1.
            if (mService == null) {
                Log.d(TAG, "EMV mService is null");
                getAPIService(1);
            }

            int rtn = -1;
            try {
                // Zero payload length, because the initialize command carries no parameters.
                cmdOut[0] = (byte) (0x00);
                cmdOut[1] = (byte) (0x00);
                cmdOut[2] = (byte) (0x00);
                cmdOut[3] = (byte) (0x00);
                // Only the int returned by the service becomes the result. rtn starts at -1, so an
                // exception here yields -1 after adjustRtn.
                rtn = mService.msr_initialize(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 設定 debug 模式<br>
         *
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int setDebug(
                final byte enableDebug,
                final byte debugMode) {

            Log.d(TAG, "\u001B[093m setDebug \u001B[0m");
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                // The payload is two bytes at offsets 4 and 5, the enable flag then the mode,
                // matching the length 2 written into byte 3.
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = enableDebug;
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = debugMode;
                cmdOut[0] = (byte) (0x00);
                cmdOut[1] = (byte) (0x00);
                cmdOut[2] = (byte) (0x00);
                cmdOut[3] = (byte) (0x02);
                rtn = mService.setDebug(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }

            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 設定那幾個軌道開啟需要檢查是否有讀到資料<br>
         *
         * @param track1Enabled track1是否要開啟檢查
         * @param track2Enabled track2是否要開啟檢查
         * @param track3Enabled track3是否要開啟檢查
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int enableTracks(
                final boolean track1Enabled,
                final boolean track2Enabled,
                final boolean track3Enabled) {

            Log.d(TAG, "\u001B[093m enableTracks \u001B[0m");
            // The flags are recorded before the buffer is built, so they change even if the
            // service call then fails.
            this.track1EnableFlag = track1Enabled;
            this.track2EnableFlag = track2Enabled;
            this.track3EnableFlag = track3Enabled;
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                // Each track becomes one byte, 0x01 when enabled and 0x00 otherwise, at offsets 4,
                // 5 and 6. Byte 3 then carries the payload length 3.
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = 0x00;
                if (track1Enabled) {
                    cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = 0x01;
                }
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = 0x00;
                if (track2Enabled) {
                    cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = 0x01;
                }
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 2] = 0x00;
                if (track3Enabled) {
                    cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 2] = 0x01;
                }
                cmdOut[0] = (byte) (0x00);
                cmdOut[1] = (byte) (0x00);
                cmdOut[2] = (byte) (0x00);
                cmdOut[3] = (byte) (0x03);
                rtn = mService.msr_enableTracks(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 讀取卡資料回來，成功後，即可使用 getTracksLen()<br>
         *
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int readTracks() {

            Log.d(TAG, "\u001B[093m readTracks(DP) \u001B[0m");

            // stage records how far the exchange got so the catch block can name the failing step:
            // 1 for packing, 3 for the service call, 2 for unpacking and reading the reply.
            int stage = 0;
            SrvcDispatchPacker dp = new SrvcDispatchPacker();
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            try {
                // API Pack
                stage = 1;
                // With no input data the packed request is just the 12-byte header: bytes 0-3 hold
                // 8, bytes 4-7 hold 0x00001302, bytes 8-11 hold 0.
                rtn = dp.pack(d_CMD_EMVEXT_MSR_READ_TRACK, cmdOut, 0);
                // A nonzero pack result skips both the service call and the unpack below, and is
                // returned as it is.
                if ((rtn == 0) && (dp.getPackLen() > 0)) {
                    // API Pack 後 buf 回傳
                    System.arraycopy(dp.getPackBuf(), 0, cmdOut, 0, dp.getPackLen());
                    // Service Dispatch
                    stage = 3;
                    // The unpack below reads the reply from this same buffer, starting at offset
                    // 0.
                    rtn = mService.serviceDispatch(cmdOut);
                }
                if (rtn == 0) {
                    // API Unpack
                    stage = 2;
                    // On success unpack returns the service's own return code, so the data parse
                    // below runs only when that code is zero. Any other code goes straight to
                    // adjustRtn.
                    rtn = dp.unpack(cmdOut);
                    if (rtn == 0) {
                        // UnPack Return Code
                        rtn = dp.getReturnCode();
                        // A reply with no data leaves trackDataLen untouched, so getTracksLen
                        // keeps returning the previous result.
                        if (dp.getDataLen() > 0) {
                            // track info follows a 4-byte field at the data index
                            final int dpBufIndex = dp.getDataIndex() + 4;
                            // Track info starts 4 bytes past the data index and holds three 5-byte
                            // groups, each an enabled flag (0x01 means enabled) followed by a
                            // big-endian 4-byte length. With a 4-byte return code the data index
                            // is 15. Track 1's flag is then at 19 with its length at 20-23, track
                            // 2 uses 24 and 25-28, and track 3 uses 29 and 30-33.
                            trackDataLen = new EMVMSRTracksLen();
                            trackDataLen.track1Enabled = false;
                            if (cmdOut[dpBufIndex + 0] == (byte) 0x01) {
                                trackDataLen.track1Enabled = true;
                            }
                            // Each length is assembled big-endian from four unsigned bytes; for
                            // example 00 00 00 4F gives 79.
                            trackDataLen.track1Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 1]) << 24;
                            trackDataLen.track1Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 2]) << 16;
                            trackDataLen.track1Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 3]) << 8;
                            trackDataLen.track1Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 4]) << 0;
                            trackDataLen.track2Enabled = false;
                            if (cmdOut[dpBufIndex + 5] == (byte) 0x01) {
                                trackDataLen.track2Enabled = true;
                            }
                            trackDataLen.track2Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 6]) << 24;
                            trackDataLen.track2Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 7]) << 16;
                            trackDataLen.track2Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 8]) << 8;
                            trackDataLen.track2Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 9]) << 0;
                            trackDataLen.track3Enabled = false;
                            if (cmdOut[dpBufIndex + 10] == (byte) 0x01) {
                                trackDataLen.track3Enabled = true;
                            }
                            trackDataLen.track3Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 11]) << 24;
                            trackDataLen.track3Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 12]) << 16;
                            trackDataLen.track3Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 13]) << 8;
                            trackDataLen.track3Len += UnsignedConverter.unsignedByteToInt(cmdOut[dpBufIndex + 14]) << 0;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                // stage is already 1 before anything in the try can throw, so every exception maps
                // to one of these three codes. An out-of-range read while parsing track info
                // counts as an unpack error.
                switch (stage) {
                    case 1:
                        rtn = d_JAR_ERR_PACK_DATA_ERROR;
                        break;
                    case 2:
                        rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
                        break;
                    case 3:
                        rtn = d_JAR_ERR_SERVICE_ERROR;
                        break;
                }
            }
            // Return Code Patch
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 清空軌道資料buffer<br>
         *
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int flushTracksBuffer() {

            Log.d(TAG, "\u001B[093m flushTracksBuffer \u001B[0m");
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                // Empty payload, as for initialize.
                cmdOut[0] = (byte) (0x00);
                cmdOut[1] = (byte) (0x00);
                cmdOut[2] = (byte) (0x00);
                cmdOut[3] = (byte) (0x00);
                rtn = mService.msr_flushTracksBuffer(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }

            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> Get track data len read by readTracks().<br>
         *
         * @return {@link EMVMSRTracksLen}
         */
        public final EMVMSRTracksLen getTracksLen() {

            Log.d(TAG, "\u001B[093m getTrackDataLen \u001B[0m");
            return trackDataLen;
        }

        /**
         * <h2>Description:</h2> 設定軌道加密資訊<br>
         *
         * @param encrytpInfo {@link EMVSecureDataInfo}
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int setTracksEncryptInfo(final EMVSecureDataInfo encrytpInfo) {

            Log.d(TAG, "\u001B[093m setTracksEncryptInfo(DP) \u001B[0m");

            // Starts at stage 1, so a failure while serialising encrytpInfo (a null argument, or
            // an ICV array shorter than ICVLen) is reported as d_JAR_ERR_PACK_DATA_ERROR.
            int stage = 1;
            // Running write offset. The input data is built from offset 0 of cmdOut, and the final
            // value becomes the dataLen passed to pack, which moves the data to offset 12 of the
            // packed request.
            int bufStartIndex = 0;
            SrvcDispatchPacker dp = new SrvcDispatchPacker();
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            try {
                // Put DP(tlv) Data
                // Version
                cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.version & 0xFF000000) >> 24);
                cmdOut[bufStartIndex + 1] = (byte) ((encrytpInfo.version & 0x00FF0000) >> 16);
                cmdOut[bufStartIndex + 2] = (byte) ((encrytpInfo.version & 0x0000FF00) >> 8);
                cmdOut[bufStartIndex + 3] = (byte) (encrytpInfo.version & 0x000000FF);
                // Version takes four big-endian bytes; for example, version 3 is 00 00 00 03,
                // which also switches on the MAC section further down.
                bufStartIndex += 4;
                // KeyType
                cmdOut[bufStartIndex] = encrytpInfo.keyType;
                bufStartIndex++;
                // CipherdKeySet
                cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.cipherKeySet & 0xFF000000) >> 24);
                cmdOut[bufStartIndex + 1] = (byte) ((encrytpInfo.cipherKeySet & 0x00FF0000) >> 16);
                cmdOut[bufStartIndex + 2] = (byte) ((encrytpInfo.cipherKeySet & 0x0000FF00) >> 8);
                cmdOut[bufStartIndex + 3] = (byte) (encrytpInfo.cipherKeySet & 0x000000FF);
                bufStartIndex += 4;
                // CipherdKeyIndex
                cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.cipherKeyIndex & 0xFF000000) >> 24);
                cmdOut[bufStartIndex + 1] = (byte) ((encrytpInfo.cipherKeyIndex & 0x00FF0000) >> 16);
                cmdOut[bufStartIndex + 2] = (byte) ((encrytpInfo.cipherKeyIndex & 0x0000FF00) >> 8);
                cmdOut[bufStartIndex + 3] = (byte) (encrytpInfo.cipherKeyIndex & 0x000000FF);
                bufStartIndex += 4;
                // Cipher Method
                cmdOut[bufStartIndex] = encrytpInfo.cipherMethod;
                bufStartIndex++;
                // ICV
                cmdOut[bufStartIndex] = encrytpInfo.ICVLen;
                bufStartIndex++;
                // The ICV length byte is always written. ICV bytes follow only for a positive
                // length, so a length byte of 0x80 or above, which is negative, writes none.
                if (encrytpInfo.ICVLen > 0) {
                    System.arraycopy(encrytpInfo.ICV, 0, cmdOut, bufStartIndex, (encrytpInfo.ICVLen));
                    bufStartIndex = bufStartIndex + encrytpInfo.ICVLen;
                }
                // ChecksumType
                cmdOut[bufStartIndex] = encrytpInfo.checksumType;
                bufStartIndex++;
                // PaddingMethod
                cmdOut[bufStartIndex] = encrytpInfo.paddingMethod;
                bufStartIndex++;
                // LRCIncluded
                cmdOut[bufStartIndex] = encrytpInfo.LRCIncluded;
                bufStartIndex++;
                // SS_ESIncluded
                cmdOut[bufStartIndex] = encrytpInfo.SS_ESIncluded;
                bufStartIndex++;
                // isKsnFixed
                cmdOut[bufStartIndex] = encrytpInfo.isKSNFixed;
                bufStartIndex++;
                // fixed value 1
                cmdOut[bufStartIndex] = 1;
                // A constant 1 follows isKSNFixed. For versions below 3 this ends the data: 21
                // bytes with no ICV, or 29 with an 8-byte ICV.
                bufStartIndex++;
                // Version 3 and above appends the MAC parameters in this order: usage, type and
                // MAC parameter bytes; two 4-byte big-endian values; the method; the MAC ICV
                // length and bytes; then three more single bytes. That adds 16 bytes plus the MAC
                // ICV length, for example 37 bytes in total when both ICVs are empty.
                if (encrytpInfo.version >= 3) {
                    // DerivedKeyUsage
                    cmdOut[bufStartIndex] = (byte) (encrytpInfo.derivedKeyUsage & 0xFF);
                    bufStartIndex++;
                    // DerivedKeyType
                    cmdOut[bufStartIndex] = (byte) (encrytpInfo.derivedKeyType & 0xFF);
                    bufStartIndex++;
                    // MAC Para
                    cmdOut[bufStartIndex] = (byte) (encrytpInfo.macPara & 0xFF);
                    bufStartIndex++;
                    // MACCipherKeySet
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeySet & 0xFF000000) >> 24);
                    // Here the offset advances after every byte rather than after the group, which
                    // gives the same four-byte big-endian layout.
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeySet & 0x00FF0000) >> 16);
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeySet & 0x0000FF00) >> 8);
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) (encrytpInfo.macCipherKeySet & 0x000000FF);
                    bufStartIndex++;
                    // MACCipherKeyIndex
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeyIndex & 0xFF000000) >> 24);
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeyIndex & 0x00FF0000) >> 16);
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) ((encrytpInfo.macCipherKeyIndex & 0x0000FF00) >> 8);
                    bufStartIndex++;
                    cmdOut[bufStartIndex + 0] = (byte) (encrytpInfo.macCipherKeyIndex & 0x000000FF);
                    bufStartIndex++;
                    // Mac Cipher Method
                    cmdOut[bufStartIndex] = encrytpInfo.macCipherMethod;
                    bufStartIndex++;
                    // MacICV
                    cmdOut[bufStartIndex] = encrytpInfo.macICVLen;
                    bufStartIndex++;
                    // Same rule as the track ICV: only a positive macICVLen copies bytes.
                    if (encrytpInfo.macICVLen > 0) {
                        System.arraycopy(encrytpInfo.macICV, 0, cmdOut, bufStartIndex, encrytpInfo.macICVLen);
                        bufStartIndex = bufStartIndex + encrytpInfo.macICVLen;
                    }
                    // isMacKsnFixed
                    cmdOut[bufStartIndex] = encrytpInfo.macIsKSNFixed;
                    bufStartIndex++;
                    // MacDerivedKeyUsage
                    cmdOut[bufStartIndex] = (byte) (encrytpInfo.macDerivedKeyUsage & 0xFF);
                    bufStartIndex++;
                    // MacDerivedKeyType
                    cmdOut[bufStartIndex] = (byte) (encrytpInfo.macDerivedKeyType & 0xFF);
                    bufStartIndex++;
                }
                // API Pack
                rtn = dp.pack(d_CMD_EMVEXT_MSR_SET_TRACK_ENCRYPT_INFO, cmdOut, bufStartIndex);
                // pack has already copied the serialised fields out of cmdOut into its own buffer.
                // The copy below then overwrites cmdOut with the packed request, so these two
                // steps must stay in this order.
                if ((rtn == 0) && (dp.getPackLen() > 0)) {
                    // API Pack 後 buf 回傳
                    System.arraycopy(dp.getPackBuf(), 0, cmdOut, 0, dp.getPackLen());
                    // Service Dispatch
                    stage = 3;
                    rtn = mService.serviceDispatch(cmdOut);
                }
                if (rtn == 0) {
                    // API Unpack
                    stage = 2;
                    rtn = dp.unpack(cmdOut);
                    if (rtn == 0) {
                        // UnPack Return Code
                        rtn = dp.getReturnCode();
                        // Unpack DATA
                        if (dp.getDataLen() > 0) {
                            dp.getDataIndex();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                switch (stage) {
                    case 1:
                        rtn = d_JAR_ERR_PACK_DATA_ERROR;
                        break;
                    case 2:
                        rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
                        break;
                    case 3:
                        rtn = d_JAR_ERR_SERVICE_ERROR;
                        break;
                }
            }
            // Return Code Patch
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 設定供track軌道加解密使用的加密key。<br>
         *
         * @param encrytpedKey 加密後的key<br>
         * @param keyLen       key 長度.<br>
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int setTracksEncrpytedSK(final byte[] encrytpedKey, final int keyLen) {

            Log.d(TAG, "\u001B[093m setTracksEncrpytedSK \u001B[0m");
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                // Payload: keyLen as four big-endian bytes at 4-7, then the key from offset 8.
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = (byte) (keyLen >> 24);
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = (byte) (keyLen >> 16);
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 2] = (byte) (keyLen >> 8);
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 3] = (byte) keyLen;
                int cmdOutLen = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 4;
                // A zero or negative keyLen sends the length field only; encrytpedKey is then not
                // read.
                if (keyLen > 0) {
                    System.arraycopy(encrytpedKey, 0, cmdOut, cmdOutLen, keyLen);
                    cmdOutLen += keyLen;
                }
                // The header counts everything after itself. For a 256-byte key, cmdOutLen is 8 +
                // 256 = 264, and 260 goes into bytes 0-3.
                cmdOutLen = cmdOutLen - 4;
                cmdOut[0] = (byte) (cmdOutLen >> 24);
                cmdOut[1] = (byte) (cmdOutLen >> 16);
                cmdOut[2] = (byte) (cmdOutLen >> 8);
                cmdOut[3] = (byte) cmdOutLen;
                rtn = mService.msr_setTracksEncrpytedSK(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> Get PAN Masked. <br>
         *
         * @return Masked PAN, or null when none is returned.
         */
        public final byte[] getMaskedPAN() {

            Log.d(TAG, "\u001B[093m getMaskedPAN \u001B[0m");
            byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            int maskPANLen = 0;
            try {
                cmdOut[0] = (byte) 0x00;
                cmdOut[1] = (byte) 0x00;
                cmdOut[2] = (byte) 0x00;
                cmdOut[3] = (byte) 0x00;
                // The reply is read from the same buffer: a 4-byte big-endian PAN length at 4-7,
                // followed by the PAN from offset 8.
                rtn = mService.msr_getMaskedPAN(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
                if (rtn == 0) {

                    // PAN Length(4byte)
                    maskPANLen = maskPANLen + (UnsignedConverter.unsignedByteToInt(cmdOut[4]) << 24);
                    maskPANLen = maskPANLen + (UnsignedConverter.unsignedByteToInt(cmdOut[5]) << 16);
                    maskPANLen = maskPANLen + (UnsignedConverter.unsignedByteToInt(cmdOut[6]) << 8);
                    maskPANLen = maskPANLen + (UnsignedConverter.unsignedByteToInt(cmdOut[7]) << 0);
                    // maskPAN is replaced even when the length is zero. A length above 2040, or
                    // one with the top bit set, throws, and the method returns null.
                    maskPAN = new byte[maskPANLen];
                    // PAN
                    if (maskPANLen > 0) {
                        System.arraycopy(cmdOut, 8, maskPAN, 0, maskPANLen);
                        Debugger.addHex(TAG, "masked PAN : ", maskPAN, maskPANLen);
                        return maskPAN;
                    }
                }
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            // Reached for a nonzero code, a zero length or any exception.
            return null;
        }

        /**
         * <h2>Description:</h2> Get mask Tracks. may return masked track1, track2,
         * track3 data for outside user.<br>
         *
         * @return {@link EMVMSRMaskedTracks}
         */
        public final EMVMSRMaskedTracks getMaskedTracks() {

            Log.d(TAG, "\u001B[093m getMaskedTracks \u001B[0m");
            // Read cursor through the reply. Track 1's length is read at fixed offsets 4-7; after
            // that the cursor walks each later length-then-data pair.
            int maskedTrackIndex = 0;
            byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                cmdOut[0] = (byte) 0x00;
                cmdOut[1] = (byte) 0x00;
                cmdOut[2] = (byte) 0x00;
                cmdOut[3] = (byte) 0x00;
                rtn = mService.msr_getMaskedTracks(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
                // The reply holds, for each of tracks 1-3 in turn, a 4-byte big-endian length
                // followed by that many bytes, packed back to back from offset 4. For example, a
                // 40-byte track 1 occupies 8-47, so track 2's length sits at 48-51 and its data
                // starts at 52.
                if (rtn == 0) {
                    maskedTracks = new EMVMSRMaskedTracks();
                    // *********************************************************
                    // track1 Masked Data
                    // *********************************************************
                    // track1 mask data Length
                    maskedTracks.track1maskedDataLen = 0;
                    maskedTracks.track1maskedDataLen = maskedTracks.track1maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex + 4]) << 24);

                    maskedTracks.track1maskedDataLen = maskedTracks.track1maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex + 5]) << 16);
                    maskedTracks.track1maskedDataLen = maskedTracks.track1maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex + 6]) << 8);
                    maskedTracks.track1maskedDataLen = maskedTracks.track1maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex + 7]) << 0);
                    // Track 1 data begins at offset 8, right after its length field.
                    maskedTrackIndex = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 4;
                    // A zero length leaves the data array unassigned on the new object and
                    // consumes no bytes, so the next length is read immediately after.
                    if (maskedTracks.track1maskedDataLen > 0) {
                        maskedTracks.track1maskedData = new byte[maskedTracks.track1maskedDataLen];
                        System.arraycopy(cmdOut, maskedTrackIndex, maskedTracks.track1maskedData, 0,
                                maskedTracks.track1maskedDataLen);
                        maskedTrackIndex += maskedTracks.track1maskedDataLen;
                        Debugger.addHex(TAG, "track1 masked Data : ", maskedTracks.track1maskedData, maskedTracks.track1maskedDataLen);
                    }
                    // *********************************************************
                    // track2 Masked Data
                    // *********************************************************
                    // track2 masked Data Length
                    maskedTracks.track2maskedDataLen = 0;
                    maskedTracks.track2maskedDataLen = maskedTracks.track2maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 24);
                    maskedTrackIndex++;
                    maskedTracks.track2maskedDataLen = maskedTracks.track2maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 16);
                    maskedTrackIndex++;
                    maskedTracks.track2maskedDataLen = maskedTracks.track2maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 8);
                    maskedTrackIndex++;
                    maskedTracks.track2maskedDataLen = maskedTracks.track2maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 0);
                    maskedTrackIndex++;
                    if (maskedTracks.track2maskedDataLen > 0) {
                        maskedTracks.track2maskedData = new byte[maskedTracks.track2maskedDataLen];
                        System.arraycopy(cmdOut, maskedTrackIndex, maskedTracks.track2maskedData, 0,
                                maskedTracks.track2maskedDataLen);
                        maskedTrackIndex += maskedTracks.track2maskedDataLen;
                        Debugger.addHex(TAG, "track2 masked Data : ", maskedTracks.track2maskedData, maskedTracks.track2maskedDataLen);
                    }
                    // *********************************************************
                    // track3 Masked Data
                    // *********************************************************
                    // track3 masked Data Length
                    maskedTracks.track3maskedDataLen = 0;
                    maskedTracks.track3maskedDataLen = maskedTracks.track3maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 24);
                    maskedTrackIndex++;
                    maskedTracks.track3maskedDataLen = maskedTracks.track3maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 16);
                    maskedTrackIndex++;
                    maskedTracks.track3maskedDataLen = maskedTracks.track3maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 8);
                    maskedTrackIndex++;
                    maskedTracks.track3maskedDataLen = maskedTracks.track3maskedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[maskedTrackIndex]) << 0);
                    maskedTrackIndex++;
                    if (maskedTracks.track3maskedDataLen > 0) {
                        maskedTracks.track3maskedData = new byte[maskedTracks.track3maskedDataLen];
                        System.arraycopy(cmdOut, maskedTrackIndex, maskedTracks.track3maskedData, 0,
                                maskedTracks.track3maskedDataLen);
                        maskedTrackIndex += maskedTracks.track3maskedDataLen;
                        Debugger.addHex(TAG, "track3 masked Data : ", maskedTracks.track3maskedData, maskedTracks.track3maskedDataLen);
                    }
                    // Only a zero service code produces an object, and that object is also kept in
                    // maskedTracks.
                    return maskedTracks;
                }
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return null;
        }

        /**
         * <h2>Description:</h2> Get encrypted Tracks. may return 3 tracks
         * EncryptedData,checksum,KSN for outside user.<br>
         *
         * @return {@link EMVMSREncryptedTracks}
         */
        public final EMVMSREncryptedTracks getEncrptedTracks() {

            Log.d(TAG, "\u001B[093m getEncrptedTracks \u001B[0m");
            // Cursor as in getMaskedTracks. Nine length-prefixed fields follow: track 1 data and
            // checksum, track 2 data and checksum, track 3 data and checksum, then the KSNs of
            // tracks 1, 2 and 3.
            int encryptTrackIndex = 0;
            byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                cmdOut[0] = (byte) 0x00;
                cmdOut[1] = (byte) 0x00;
                cmdOut[2] = (byte) 0x00;
                cmdOut[3] = (byte) 0x00;
                rtn = mService.msr_getEncrptedTracks(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
                if (rtn == 0) {
                    // Every field is a 4-byte big-endian length followed by its bytes, so each
                    // field must be consumed, even when empty, to locate the next. For example, 48
                    // bytes of track 1 ciphertext fill 8-55, and its checksum length is read at
                    // 56-59.
                    encryptedTrack = new EMVMSREncryptedTracks();
                    // *********************************************************
                    // track1 EncryptedData
                    // *********************************************************
                    // track1 EncryptedData Length(4byte)
                    encryptedTrack.track1EncryptedDataLen = 0;
                    encryptedTrack.track1EncryptedDataLen = encryptedTrack.track1EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex + 4]) << 24);
                    encryptedTrack.track1EncryptedDataLen = encryptedTrack.track1EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex + 5]) << 16);
                    encryptedTrack.track1EncryptedDataLen = encryptedTrack.track1EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex + 6]) << 8);
                    encryptedTrack.track1EncryptedDataLen = encryptedTrack.track1EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex + 7]) << 0);
                    encryptTrackIndex = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 4;
                    // track1 EncryptedData
                    if (encryptedTrack.track1EncryptedDataLen > 0) {
                        encryptedTrack.track1EncryptedData = new byte[encryptedTrack.track1EncryptedDataLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track1EncryptedData, 0,
                                encryptedTrack.track1EncryptedDataLen);
                        encryptTrackIndex += encryptedTrack.track1EncryptedDataLen;
                    }
                    // *********************************************************
                    // track1 checksum
                    // *********************************************************
                    // track1 checksum Length
                    encryptedTrack.track1ChecksumLen = 0;
                    encryptedTrack.track1ChecksumLen = encryptedTrack.track1ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track1ChecksumLen = encryptedTrack.track1ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track1ChecksumLen = encryptedTrack.track1ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track1ChecksumLen = encryptedTrack.track1ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track1 checksum
                    if (encryptedTrack.track1ChecksumLen > 0) {
                        encryptedTrack.track1Checksum = new byte[encryptedTrack.track1ChecksumLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track1Checksum, 0,
                                encryptedTrack.track1ChecksumLen);
                        encryptTrackIndex += encryptedTrack.track1ChecksumLen;
                    }
                    // *********************************************************
                    // track2 EncryptedData
                    // *********************************************************
                    // track2 EncryptedData Length
                    encryptedTrack.track2EncryptedDataLen = 0;
                    encryptedTrack.track2EncryptedDataLen = encryptedTrack.track2EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track2EncryptedDataLen = encryptedTrack.track2EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track2EncryptedDataLen = encryptedTrack.track2EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track2EncryptedDataLen = encryptedTrack.track2EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track2 EncryptedData
                    if (encryptedTrack.track2EncryptedDataLen > 0) {
                        encryptedTrack.track2EncryptedData = new byte[encryptedTrack.track2EncryptedDataLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track2EncryptedData, 0,
                                encryptedTrack.track2EncryptedDataLen);
                        encryptTrackIndex += encryptedTrack.track2EncryptedDataLen;
                    }
                    // *********************************************************
                    // track2 checksum
                    // *********************************************************
                    // track2 checksum Length
                    encryptedTrack.track2ChecksumLen = 0;
                    encryptedTrack.track2ChecksumLen = encryptedTrack.track2ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track2ChecksumLen = encryptedTrack.track2ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track2ChecksumLen = encryptedTrack.track2ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track2ChecksumLen = encryptedTrack.track2ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track2 checksum
                    if (encryptedTrack.track2ChecksumLen > 0) {
                        encryptedTrack.track2Checksum = new byte[encryptedTrack.track2ChecksumLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track2Checksum, 0,
                                encryptedTrack.track2ChecksumLen);
                        encryptTrackIndex += encryptedTrack.track2ChecksumLen;
                    }
                    // *********************************************************
                    // track3 EncryptedData
                    // *********************************************************
                    // track3 EncryptedData Length
                    encryptedTrack.track3EncryptedDataLen = 0;
                    encryptedTrack.track3EncryptedDataLen = encryptedTrack.track3EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track3EncryptedDataLen = encryptedTrack.track3EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track3EncryptedDataLen = encryptedTrack.track3EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track3EncryptedDataLen = encryptedTrack.track3EncryptedDataLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track3 EncryptedData
                    if (encryptedTrack.track3EncryptedDataLen > 0) {
                        encryptedTrack.track3EncryptedData = new byte[encryptedTrack.track3EncryptedDataLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track3EncryptedData, 0,
                                encryptedTrack.track3EncryptedDataLen);
                        encryptTrackIndex += encryptedTrack.track3EncryptedDataLen;
                    }
                    // *********************************************************
                    // track3 checksum
                    // *********************************************************
                    // track3 checksum Length
                    encryptedTrack.track3ChecksumLen = 0;
                    encryptedTrack.track3ChecksumLen = encryptedTrack.track3ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track3ChecksumLen = encryptedTrack.track3ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track3ChecksumLen = encryptedTrack.track3ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track3ChecksumLen = encryptedTrack.track3ChecksumLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track3 checksum
                    if (encryptedTrack.track3ChecksumLen > 0) {
                        encryptedTrack.track3Checksum = new byte[encryptedTrack.track3ChecksumLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track3Checksum, 0,
                                encryptedTrack.track3ChecksumLen);
                        encryptTrackIndex += encryptedTrack.track3ChecksumLen;
                    }
                    // *********************************************************
                    // track1 KSN
                    // *********************************************************
                    // track1 KSN Length
                    encryptedTrack.track1KSNLen = 0;
                    // The KSNs come after all three tracks' data and checksums, not next to each
                    // track's own pair.
                    encryptedTrack.track1KSNLen = encryptedTrack.track1KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track1KSNLen = encryptedTrack.track1KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track1KSNLen = encryptedTrack.track1KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track1KSNLen = encryptedTrack.track1KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track1 KSN
                    if (encryptedTrack.track1KSNLen > 0) {
                        encryptedTrack.track1KSN = new byte[encryptedTrack.track1KSNLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track1KSN, 0,
                                encryptedTrack.track1KSNLen);
                        encryptTrackIndex += encryptedTrack.track1KSNLen;
                    }
                    // *********************************************************
                    // track2 KSN
                    // *********************************************************
                    // track2 KSN Length
                    encryptedTrack.track2KSNLen = 0;
                    encryptedTrack.track2KSNLen = encryptedTrack.track2KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track2KSNLen = encryptedTrack.track2KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track2KSNLen = encryptedTrack.track2KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track2KSNLen = encryptedTrack.track2KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track2 KSN
                    if (encryptedTrack.track2KSNLen > 0) {
                        encryptedTrack.track2KSN = new byte[encryptedTrack.track2KSNLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track2KSN, 0,
                                encryptedTrack.track2KSNLen);
                        encryptTrackIndex += encryptedTrack.track2KSNLen;
                    }
                    // *********************************************************
                    // track3 KSN
                    // *********************************************************
                    // track3 KSN Length
                    encryptedTrack.track3KSNLen = 0;
                    encryptedTrack.track3KSNLen = encryptedTrack.track3KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 24);
                    encryptTrackIndex++;
                    encryptedTrack.track3KSNLen = encryptedTrack.track3KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 16);
                    encryptTrackIndex++;
                    encryptedTrack.track3KSNLen = encryptedTrack.track3KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 8);
                    encryptTrackIndex++;
                    encryptedTrack.track3KSNLen = encryptedTrack.track3KSNLen
                            + (UnsignedConverter.unsignedByteToInt(cmdOut[encryptTrackIndex]) << 0);
                    encryptTrackIndex++;
                    // track3 KSN
                    if (encryptedTrack.track3KSNLen > 0) {
                        encryptedTrack.track3KSN = new byte[encryptedTrack.track3KSNLen];
                        System.arraycopy(cmdOut, encryptTrackIndex, encryptedTrack.track3KSN, 0,
                                encryptedTrack.track3KSNLen);
                        encryptTrackIndex += encryptedTrack.track3KSNLen;
                    }
                    // A length that runs past the 2048-byte buffer, or one with the top bit set,
                    // throws, and the method returns null instead of this object.
                    return encryptedTrack;
                }
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return null;
        }

        /**
         * <h2>Description:</h2> 設定遮罩符號.<br>
         *
         * @param isPan 0 : tracks mask. 1 : PAN mask. <br>
         * @param mask  遮罩符號.<br>
         * @return 請參照 “回傳值列表附錄”(0表示成功)
         */
        public final int setMaskChar(
                final byte isPan,
                final byte mask) {

            Log.d(TAG, "\u001B[093m setMaskChar \u001B[0m");
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;
            try {
                // Two-byte payload: the selector at offset 4 and the mask character at 5, with
                // length 2 in byte 3.
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = isPan;
                cmdOut[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = mask;
                cmdOut[0] = (byte) (0x00);
                cmdOut[1] = (byte) (0x00);
                cmdOut[2] = (byte) (0x00);
                cmdOut[3] = (byte) (0x02);
                rtn = mService.msr_setMaskChar(cmdOut);
                UnsignedConverter.unsignedByteToInt(cmdOut[0]);
                UnsignedConverter.unsignedByteToInt(cmdOut[1]);
                UnsignedConverter.unsignedByteToInt(cmdOut[2]);
                UnsignedConverter.unsignedByteToInt(cmdOut[3]);
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
            }
            return adjustRtn(rtn);
        }

        /**
         * <h2>Description:</h2> 要求使用者輸入 Pin 碼 (online PIN).<br>
         *
         * @param pinpadMode pinpad 模式
         */
        public final int secureDataInputForOnlinePinINTERNAL(final int pinpadMode) {

            Log.d(TAG, "\u001B[093m secureDataInputForOnlinePinINTERNAL(DP) \u001B[0m");

            // Stage 1 covers only the four byte writes and pack.
            int stage = 1;
            SrvcDispatchPacker dp = new SrvcDispatchPacker();
            final byte[] cmdOut = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            try {
                // PinpadMode
                cmdOut[0] = (byte) ((pinpadMode & 0xFF000000) >> 24);
                cmdOut[1] = (byte) ((pinpadMode & 0x00FF0000) >> 16);
                cmdOut[2] = (byte) ((pinpadMode & 0x0000FF00) >> 8);
                cmdOut[3] = (byte) (pinpadMode & 0x000000FF);
                // API Pack
                rtn = dp.pack(d_CMD_EMVEXT_MSR_SECURE_DATA_INPUT_FOR_ONLINE_PIN, cmdOut, 4);
                // pinpadMode goes out big-endian in bytes 0-3 and is handed to pack as 4 bytes of
                // input data. The packed request is therefore 16 bytes long, and its bytes 0-3
                // hold 12.
                if ((rtn == 0) && (dp.getPackLen() > 0)) {
                    System.arraycopy(dp.getPackBuf(), 0, cmdOut, 0, dp.getPackLen());
                    // Service Dispatch
                    stage = 3;
                    rtn = mService.serviceDispatch(cmdOut);
                }
                if (rtn == 0) {
                    // API Unpack
                    stage = 2;
                    rtn = dp.unpack(cmdOut);
                    if (rtn == 0) {
                        // UnPack Return Code
                        rtn = dp.getReturnCode();
                        // Unpack DATA
                        if (dp.getDataLen() > 0) {
                            dp.getDataIndex();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                switch (stage) {
                    case 1:
                        rtn = d_JAR_ERR_PACK_DATA_ERROR;
                        break;
                    case 2:
                        rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
                        break;
                    case 3:
                        rtn = d_JAR_ERR_SERVICE_ERROR;
                        break;
                }
            }
            // Return Code Patch
            return adjustRtn(rtn);
        }
    }

    /*
     * DP (data pack) helper for serviceDispatch.
     */
    private class SrvcDispatchPacker {
        static final String TAG = "EMV_MSRClass";
        static final int version = 1;
        /**
         * Packed request built by pack. getPackBuf returns this array directly, and callers copy
         * out of it.
         */
        private byte[] inPackBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
        private int inPackBufLength;
        /**
         * Set when pack completes; getPackLen reports 0 until then.
         */
        private boolean isPack = false;
        // output pack data
        private int outDataIndex;
        /**
         * Results of the last completed unpack. The getters expose them only once isUnpack is set.
         */
        private int outDataLength;
        private int outReturnCode;
        private int outRtnLength;
        /**
         * Never cleared, but every command creates its own packer, so it reflects only that
         * command's reply.
         */
        private boolean isUnpack = false;

        public byte[] getPackBuf() {
            return inPackBuf;
        }

        /**
         * Callers treat 0 as nothing to send and skip the service call.
         */
        public int getPackLen() {
            if (isPack) {
                return inPackBufLength;
            }
            return 0;
        }

        /*
         * int CMD_ID byte data[] int Data Length return pack status
         */
        public int pack(
                final int CmdID,
                final byte[] data,
                final int dataLen) {

            // Request layout: bytes 0-3 hold the length of everything after them, 4-7 the command
            // ID, 8-11 the data length, and the data starts at 12. For dataLen 29 the packet is 41
            // bytes, with 37 in bytes 0-3 and 29 in bytes 8-11.
            int packStatus = 0;
            try {
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 0] = (byte) ((CmdID & 0xFF000000) >> 24);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 1] = (byte) ((CmdID & 0x00FF0000) >> 16);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 2] = (byte) ((CmdID & 0x0000FF00) >> 8);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 3] = (byte) ((CmdID & 0x000000FF) >> 0);
                // Null data or a non-positive dataLen packs the header only.
                int putBufIndex = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
                if ((dataLen > 0) && (data != null)) {
                    System.arraycopy(data, 0, inPackBuf, putBufIndex, dataLen);
                    putBufIndex += dataLen;
                }
                inPackBufLength = putBufIndex;
                int packLen = 0;
                packLen += ((putBufIndex - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA) + 0);
                putBufIndex = putBufIndex - 4;
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - 4 + 0] = (byte) (putBufIndex >> 24);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - 4 + 1] = (byte) (putBufIndex >> 16);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - 4 + 2] = (byte) (putBufIndex >> 8);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - 4 + 3] = (byte) (putBufIndex >> 0);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 0] = (byte) (packLen >> 24);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 1] = (byte) (packLen >> 16);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 2] = (byte) (packLen >> 8);
                inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN + 3] = (byte) (packLen >> 0);
                // isPack is set only after every write has succeeded, so a failed pack keeps
                // getPackLen at 0.
                isPack = true;
                packStatus = 0;
            } catch (Exception exception) {
                Log.d(TAG, exception.toString());
                // Data longer than 2036 bytes, or shorter than dataLen, makes the copy throw, and
                // pack reports d_JAR_ERR_SRVC_PACK_DATA_ERROR.
                packStatus = d_JAR_ERR_SRVC_PACK_DATA_ERROR;

            }
            return packStatus;
        }

        /*
         * Return code of the last unpack
         */
        public int getReturnCode() {

            if (isUnpack) {
                return outReturnCode;
            }
            return d_JAR_ERR_SRVC_NO_UNPACK_DATA;
        }

        /**
         * Zero before a completed unpack; otherwise the 0-4 byte length of the return code.
         */
        public int getReturnCodeLen() {
            if (isUnpack) {
                return outRtnLength;
            }
            return 0;
        }

        public int getDataIndex() {
            if (isUnpack) {
                return outDataIndex;
            }
            return 0;
        }

        public int getDataLen() {
            if (isUnpack) {
                return outDataLength;
            }
            return 0;
        }

        /*
         * byte data[] return the unpacked return code, or an unpack error
         */
        public int unpack(final byte[] data) {

            // Reply layout: bytes 0-3 the total length, 4-7 the data length (which must equal the
            // total minus 4), two bytes that are skipped, a return-code length byte at 10, the
            // return code (0-4 bytes, big-endian) from 11, and any remaining data after it.
            int unpackStatus = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
            int unpackIndex = 0;
            int cmd_retCodeLen = 0;
            int cmd_retCode = 0;
            int cmd_dataLen = 0;
            int cmd_totalLen = 0;
            try {
                int getBufIndex = 0;
                cmd_totalLen = 0;
                cmd_totalLen = cmd_totalLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 0]) << 24);
                cmd_totalLen = cmd_totalLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 1]) << 16);
                cmd_totalLen = cmd_totalLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 2]) << 8);
                cmd_totalLen = cmd_totalLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 3]) << 0);
                // A zero total is treated as no reply at all.
                if (cmd_totalLen == 0) {
                    return d_JAR_ERR_RSP_DATA_MISSING;
                }
                getBufIndex = getBufIndex + 4;

                cmd_dataLen = 0;
                cmd_dataLen = cmd_dataLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 0]) << 24);
                cmd_dataLen = cmd_dataLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 1]) << 16);
                cmd_dataLen = cmd_dataLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 2]) << 8);
                cmd_dataLen = cmd_dataLen + (UnsignedConverter.unsignedByteToInt(data[getBufIndex + 3]) << 0);
                // The two lengths must agree exactly; for example, a data length of 9 needs a
                // total of 13.
                if ((cmd_dataLen + 4) != cmd_totalLen) {
                    return d_JAR_ERR_RSP_DATA_LEN_ERROR;
                }
                // At least three bytes are needed: the two skipped bytes and the return-code
                // length byte.
                if (cmd_dataLen < (4 - 1)) {
                    return d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                }
                getBufIndex = getBufIndex + 4;

                // skip 2-byte header field
                getBufIndex = getBufIndex + 2;
                // Return Code
                cmd_retCodeLen = data[getBufIndex + 0];
                // The length byte is read signed, so values from 0x80 up are negative. Like any
                // value above 4, they end in d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT.
                getBufIndex++;
                // The index is moved past the code first, and the code bytes are then located by
                // stepping back from it.
                getBufIndex += cmd_retCodeLen;
                cmd_retCode = 0;
                if (cmd_retCodeLen == 0) {
                    cmd_retCode = 0;
                } else if (cmd_retCodeLen == 1) {
                    cmd_retCode = data[(getBufIndex - cmd_retCodeLen) + 0];
                } else if (cmd_retCodeLen == 2) {
                    cmd_retCode = 0;
                    // For example, code bytes 61 07 with length 2 give 0x6107, which adjustRtn
                    // later turns into d_EMVMSR_ERR_NO_SWIPE.
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 0]) << 8);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 1]) << 0);
                } else if (cmd_retCodeLen == 3) {
                    cmd_retCode = 0;
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 0]) << 16);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 1]) << 8);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 2]) << 0);
                } else if (cmd_retCodeLen == 4) {
                    cmd_retCode = 0;
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 0]) << 24);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 1]) << 16);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 2]) << 8);
                    cmd_retCode = cmd_retCode + (UnsignedConverter.unsignedByteToInt(data[(getBufIndex - cmd_retCodeLen) + 3]) << 0);
                } else {
                    return d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                }
                unpackIndex = getBufIndex;

                // The data length left after the code is the data length minus the 2 skipped
                // bytes, the length byte and the code. For example, a data length of 9 with a
                // 4-byte code leaves 2 data bytes starting at offset 15.
                if (cmd_dataLen <= (2 + 1 + cmd_retCodeLen)) {
                    outDataLength = 0;
                } else {
                    outDataLength = cmd_dataLen - (2 + 1 + cmd_retCodeLen);
                }
                outDataIndex = unpackIndex;
                outReturnCode = cmd_retCode;
                outRtnLength = cmd_retCodeLen;
                isUnpack = true;
                // The unpack result is the service's return code itself, so a zero result means
                // the reply parsed and the service reported success.
                unpackStatus = cmd_retCode;
            } catch (Exception exception) {
                // Any out-of-range read, for example from a buffer shorter than the fields read,
                // is reported as d_JAR_ERR_SRVC_UNPACK_DATA_ERROR without setting isUnpack.
                unpackStatus = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
            }
            return unpackStatus;
        }
    }

}
