package CTOS;

import CTOS.EMVCLTool.Debugger;
import CTOS.EMVCLTool.UnsignedConverter;
import CTOS.emvcl.EMVCLActData;
import CTOS.emvcl.EMVCLAidCombinationList;
import CTOS.emvcl.EMVCLAidGetTagData;
import CTOS.emvcl.EMVCLAidKernelidConfirmation;
import CTOS.emvcl.EMVCLAidSetTagData;
import CTOS.emvcl.EMVCLAppInfo;
import CTOS.emvcl.EMVCLAppListV2;
import CTOS.emvcl.EMVCLAppListV3;
import CTOS.emvcl.EMVCLAppListV4;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLCAPublicKey;
import CTOS.emvcl.EMVCLCAPublicKeyEx;
import CTOS.emvcl.EMVCLCardAcquisitionData;
import CTOS.emvcl.EMVCLConfigData;
import CTOS.emvcl.EMVCLDefAIDKenrel;
import CTOS.emvcl.EMVCLDetectTxnData;
import CTOS.emvcl.EMVCLExceptionFile;
import CTOS.emvcl.EMVCLGetCardData;
import CTOS.emvcl.EMVCLGetPinFuncPara;
import CTOS.emvcl.EMVCLOutputCardApdu;
import CTOS.emvcl.EMVCLParameterData;
import CTOS.emvcl.EMVCLRcDataAnalyze;
import CTOS.emvcl.EMVCLRcDataEx;
import CTOS.emvcl.EMVCLSchemeData;
import CTOS.emvcl.EMVCLSecureDataInfo;
import CTOS.emvcl.EMVCLUIReqData;
import CTOS.emvcl.EMVCLUIType;

import android.binder.aidl.IEMVCLAPI;
import android.binder.aidl.IEMVCLCallback;
import android.binder.aidl.IEMVCLCallbackService;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A facade that forwards each call to one EMVCLClass instance per CtEMVCL object. Results are int
 * status codes from the constants declared here.
 */
@SuppressWarnings("ALL")
public class CtEMVCL {


	
	/* Data Encryption Method */
	public static final byte DATA_ENCRYPT_METHOD_ECB = 0x00;		/* ECB mode */
	public static final byte DATA_ENCRYPT_METHOD_CBC = 0x01; 	/* CBC mode */
	
	public static final byte MAC_METHOD_CBC = 0x00;    					// MAC cipher block chain mode
    public static final byte MAC_METHOD_X9_19 = 0x01;  					// MAC X9.19 mode
    public static final byte MAC_METHOD_X9_19_START = 0x02;  	// MAC X9.19 mode, start
    public static final byte MAC_METHOD_X9_19_UPDATE = 0x03;  	// MAC X9.19 mode, update
    public static final byte MAC_METHOD_X9_19_FINAL = 0x04;  	// MAC X9.19 mode, final

	/* Key Type */
	public static final int KeyType_3DES					= 0x01;	/* 3TDEA Key */
	/**
	 * Key type values skip 0x04 through 0x06.
	 */
	public static final int KeyType_3DES_DUKPT				= 0x02;	/* 3TDEA DUKPT */
	public static final int KeyType_AES						= 0x03;	/* AES Key */
	public static final int KeyType_AES_DUKPT				= 0x07;	/* AES DUKPT */

	/* Derived Key Length Type - Normal */
	public static final int DerivedKeyType_2TDEA			= 0x00;	/* 16 Octets */
	public static final int DerivedKeyType_3TDEA			= 0x01;	/* 24 Octets */
	public static final int DerivedKeyType_AES128			= 0x02;	/* 16 Octets */
	public static final int DerivedKeyType_AES192			= 0x03;	/* 24 Octets */
	public static final int DerivedKeyType_AES256			= 0x04;	/* 32 Octets */

	/* Checksum Type */
	public static final int ChecksumType_SHA1				= 0x00;	/* SHA-1*/
	public static final int ChecksumType_MAC				= 0x01;	/* MAC */
	public static final int ChecksumType_SHA256				= 0x02;	/* SHA-256 */
	/**
	 * As an int this is 255. A byte read as 0xFF is -1 in Java and must be masked with 0xFF before
	 * comparing.
	 */
	public static final int ChecksumType_NONE				= 0xFF;	/* None */

	/* Padding Type */
	public static final int PaddingMethod_00				= 0x00;	/* Padding Method: 0x00 */
	public static final int PaddingMethod_FF				= 0x01;	/* Padding Method: 0xFF */
	public static final int PaddingMethod_PKCS7				= 0x02;	/* Padding Method: PKCS7 */

	/* Derived Key Usage Type */
	public static final int DerivedKeyUsage_MessageAuthenticationGeneration		    = 0x02;	/* Message Authentication: Generation only (MAC) */
	public static final int DerivedKeyUsage_MessageAuthenticationVerification	= 0x03;	/* Message Authentication: Verification only (MAC) */
	public static final int DerivedKeyUsage_MessageAuthenticationBothWays			= 0x04;	/* Message Authentication: Both way (MAC) */
	public static final int DerivedKeyUsage_DataEncryptionEncrypt					= 0x05;	/* Data Encryption: Encrypt (Encrypt) */
	public static final int DerivedKeyUsage_DataEncryptionDecrypt					= 0x06;	/* Data Encryption: Decrypt (Decrypt) */
	public static final int DerivedKeyUsage_DataEncryptionBothWays					= 0x07;	/* Data Encryption: Both way */
	
	
    /**
     * These result codes are not in numeric order. Match on exact values rather than ranges.
     */
    public static final int d_EMVCL_RC_DATA									= 0xA0000001;
    public static final int d_EMVCL_RC_SCHEME_SUPPORTED							= 0xA0000004;
    public static final int d_EMVCL_RC_SIGNATURE								= 0xA0000005;
    public static final int d_EMVCL_RC_SECOND_APPLICATION						= 0xA0000008;
    public static final int d_EMVCL_RC_DEK_SIGNAL								= 0xA00000E0;
    public static final int d_EMVCL_RC_AMOUNT_0_NOT_ALLOW						= 0xA00000D0;
    public static final int d_EMVCL_RC_US_CARDS									= 0xA00000ED;
    public static final int d_EMVCL_RC_INVALID_DATA								= 0xA00000F8;
    public static final int d_EMVCL_RC_INVALID_PARAM								= 0xA00000F7;
    public static final int d_EMVCL_RC_INVALID_SCHEME							= 0xA00000F5;
    public static final int d_EMVCL_RC_INVALID_VISA_CA_KEY						= 0xA00000F4;
    public static final int d_EMVCL_RC_MORE_CARDS								= 0xA00000F3;
    public static final int d_EMVCL_RC_NO_CARD									= 0xA00000F2;
    public static final int d_EMVCL_RC_NO_EMV_TAGS								= 0xA00000F1;
    public static final int d_EMVCL_RC_NO_AP_FOUND								= 0xA00000E7;
    public static final int d_EMVCL_RC_CARD_DIFF_FROM_OTHER_AP_COUNTRY			= 0xA00000EE;
    public static final int d_EMVCL_RC_USE_CONTACT_ONLY							= 0xA00000E3;
    public static final int d_EMVCL_RC_SEE_PHONE								= 0xA00000E4;
    public static final int d_EMVCL_RC_EXCEED_OR_EQUAL_CL_TX_LIMIT				= 0xA00000E8;
    public static final int d_EMVCL_RC_FALLBACK									= 0xA00000E9;
    public static final int d_EMVCL_RC_FAILURE									= 0xA00000FF;
    public static final int d_EMVCL_RC_DDA_AUTH_FAILURE							= 0xA00000FA;
    
    /* Contactless kernel names */
    public static final String d_CLKNL_NAME_CQP				= "CQP";
    public static final String d_CLKNL_NAME_CLNTT			= "CLNTT";
    public static final String d_CLKNL_NAME_AST				= "AST";
    public static final String d_CLKNL_NAME_CLENTRY			= "CLENTRY";
    public static final String d_CLKNL_NAME_AEF				= "AEF";
	public static final String d_CLKNL_NAME_AEP				= "AEP";
	public static final String d_CLKNL_NAME_AVS				= "AVS";
	public static final String d_CLKNL_NAME_CPB				= "CPB";
	public static final String d_CLKNL_NAME_DDP				= "DDP";
	public static final String d_CLKNL_NAME_DZP				= "DZP";
	public static final String d_CLKNL_NAME_ECP				= "ECP";
	public static final String d_CLKNL_NAME_GGR				= "GGR";
	public static final String d_CLKNL_NAME_IFH				= "IFH";
	public static final String d_CLKNL_NAME_JCT				= "JCT";
	public static final String d_CLKNL_NAME_MMS				= "MMS";
	public static final String d_CLKNL_NAME_MPP				= "MPP";
	public static final String d_CLKNL_NAME_PMB				= "PMB";
	public static final String d_CLKNL_NAME_RMR				= "RMR";
	public static final String d_CLKNL_NAME_VAP				= "VAP";
	public static final String d_CLKNL_NAME_VPW				= "VPW";
    

	/**
	 * Output-data length and command id both sit at offset 4, so changing one of these constants
	 * does not move the other.
	 */
	private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
	/**
	 * The fields are 4 bytes apart. An n-byte input payload occupies indexes 12 through 12 + n -
	 * 1.
	 */
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;

	/**
	 * With input data starting at index 12, at most 8180 payload bytes fit in one buffer of this
	 * size.
	 */
	private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 8192;


	/**
	 * This is a non-static inner class, so each instance is bound to the CtEMVCL that created it
	 * through the emvcl field.
	 */
	private class EMVCLClass {

		private static final String TAG = "EMVCLClass";
		
		static final String SERVICE_NAME = "android.binder.emvcl";
		static final String SERVICE_EMVCLCALLBACK_NAME = "android.binder.emvclcallback";



		static final int d_CMD_EMVCL_GET_LAST_ERROR = 5640;
		static final int d_CMD_EMVCL_DETECT_CARD = 5641;
		static final int d_CMD_EMVCL_GET_CARD_ACQUISITION = 5643;
		static final int d_CMD_EMVCL_GET_KERNEL_CORE_VERSION = 5648;
		static final int d_CMD_EMVCL_CHANGE_WDB_PATH = 5649;
		/**
		 * Unlike the decimal ids around it, this is written in hex: 0x1723 is 5923 and 0x1724 is
		 * 5924. Convert before comparing with the decimal ids.
		 */
		static final int d_CMD_EMVCL_DEL_CONFIGURATION_FILE_ALL = 0x1723;	

		static final int d_CMD_EMVCL_DEL_CONFIGURATION_FILE = 0x1724;	

		static final int d_CMD_EMVCL_CANCEL_OFFLINE_PIN = 5669;	

		static final int d_CMD_EMVCL_AID_SET_DEF_KERNEL_ID = 5671;

        static final int d_CMD_EMVCL_GET_WDB_PATH = 5650;
        static final int d_CMD_EMVCL_LIST_ALL_CAPKID = 5639;
        static final int d_CMD_EMVCL_PERFORM_CARD_ACQUISITION = 5642;
        static final int d_CMD_EMVCL_RESET_WDB_PATH = 5651;
        static final int d_CMD_EMVCL_SECURE_DATA_ENCRYPT_INFO_SET = 5633;
        static final int d_CMD_EMVCL_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 5654;
        static final int d_CMD_EMVCL_SECURE_DATA_MASK_CHAR_SET = 5635;
        static final int d_CMD_EMVCL_SECURE_DATA_MASK_SET = 5636;
        static final int d_CMD_EMVCL_SECURE_DATA_WHITE_LIST_SET = 5634;
        static final int d_CMD_EMVCL_SEL_CARD_ACQUISITION = 5644;
        static final int d_CMD_EMVCL_SET_CAPK_EX = 5652;
        static final int d_CMD_EMVCL_SET_CONFIGURATION = 5645;
        static final int d_CMD_EMVCL_SET_CONFIGURATION_EX = 5646;
        static final int d_CMD_EMVCL_SET_CONFIGURATION_FILE = 5922;
        static final int d_CMD_EMVCL_SET_READY_TO_READ_BEHAVIOR = 5653;
        /**
         * These event IDs run consecutively from 17 for CB_FUN_001 to 56 for CB_FUN_040, so the
         * nth ID is 16 + n.
         */
        private static final byte d_EMVCL_EVENTID_CB_FUN_001 = 17;
        private static final byte d_EMVCL_EVENTID_CB_FUN_002 = 18;
        private static final byte d_EMVCL_EVENTID_CB_FUN_003 = 19;
        private static final byte d_EMVCL_EVENTID_CB_FUN_004 = 20;
        private static final byte d_EMVCL_EVENTID_CB_FUN_005 = 21;
        private static final byte d_EMVCL_EVENTID_CB_FUN_006 = 22;
        private static final byte d_EMVCL_EVENTID_CB_FUN_007 = 23;
        private static final byte d_EMVCL_EVENTID_CB_FUN_008 = 24;
        private static final byte d_EMVCL_EVENTID_CB_FUN_009 = 25;
        private static final byte d_EMVCL_EVENTID_CB_FUN_010 = 26;
        private static final byte d_EMVCL_EVENTID_CB_FUN_011 = 27;
        private static final byte d_EMVCL_EVENTID_CB_FUN_012 = 28;
        private static final byte d_EMVCL_EVENTID_CB_FUN_013 = 29;
        private static final byte d_EMVCL_EVENTID_CB_FUN_014 = 30;
        private static final byte d_EMVCL_EVENTID_CB_FUN_015 = 31;
        private static final byte d_EMVCL_EVENTID_CB_FUN_016 = 32;
        private static final byte d_EMVCL_EVENTID_CB_FUN_017 = 33;
        private static final byte d_EMVCL_EVENTID_CB_FUN_018 = 34;
        private static final byte d_EMVCL_EVENTID_CB_FUN_019 = 35;
        private static final byte d_EMVCL_EVENTID_CB_FUN_020 = 36;
        private static final byte d_EMVCL_EVENTID_CB_FUN_021 = 37;
        private static final byte d_EMVCL_EVENTID_CB_FUN_022 = 38;
        private static final byte d_EMVCL_EVENTID_CB_FUN_023 = 39;
        private static final byte d_EMVCL_EVENTID_CB_FUN_024 = 40;
        private static final byte d_EMVCL_EVENTID_CB_FUN_025 = 41;
        private static final byte d_EMVCL_EVENTID_CB_FUN_026 = 42;
        private static final byte d_EMVCL_EVENTID_CB_FUN_027 = 43;
        private static final byte d_EMVCL_EVENTID_CB_FUN_028 = 44;
        private static final byte d_EMVCL_EVENTID_CB_FUN_029 = 45;
        private static final byte d_EMVCL_EVENTID_CB_FUN_030 = 46;
        private static final byte d_EMVCL_EVENTID_CB_FUN_031 = 47;
        private static final byte d_EMVCL_EVENTID_CB_FUN_032 = 48;
        private static final byte d_EMVCL_EVENTID_CB_FUN_033 = 49;
        private static final byte d_EMVCL_EVENTID_CB_FUN_034 = 50;
        private static final byte d_EMVCL_EVENTID_CB_FUN_035 = 51;
        private static final byte d_EMVCL_EVENTID_CB_FUN_036 = 52;
        private static final byte d_EMVCL_EVENTID_CB_FUN_037 = 53;
        private static final byte d_EMVCL_EVENTID_CB_FUN_038 = 54;
        private static final byte d_EMVCL_EVENTID_CB_FUN_039 = 55;
        private static final byte d_EMVCL_EVENTID_CB_FUN_040 = 56;
        /**
         * Mask type selectors take the values 0 to 4.
         */
        static final byte d_TYPE_MASK_CHAR = 0;
        static final byte d_TYPE_MASK_CSC = 4;
        static final byte d_TYPE_MASK_EXP = 3;
        static final byte d_TYPE_MASK_PAN_13_TO_16 = 2;
        static final byte d_TYPE_MASK_PAN_1_TO_6 = 1;
        
        private IEventEMVCLAIDKenrelIDCombinationConfirm internalEMVCLAIDKenrelIDCombinationConfirm;
        private IEventEMVCLAEFOnlinePIN                 internalEventAEFOnlPin;
        /**
         * These are the listeners the callbacks below forward to. They are called without a null
         * check, so an unset listener raises a NullPointerException, which the callback's catch
         * logs before returning 0.
         */
        private IEventEMVCLAppListV2                    internalEventAppListV2;
        private IEventEMVCLAppListV3                    internalEventAppListV3;
        private IEventEMVCLAppListV4                    internalEventAppListV4;
        private IEventEMVCLAudioIndication              internalEventAudioIndication;
        private IEventEMVCLCPBOnlPin                    internalEventCPBOnlPin;
        private IEventEMVCLCancelTransaction            internalEventCancelTransaction;
        private IEventEMVCLDebugMsg                     internalEventDebugMsg;
        private IEventEMVCLExceptionFileCheck           internalEventExceptionFileCheck;
        private IEventEMVCLLEDPicShow                   internalEventLedPicShow;
        private IEventEMVCLNonEMVCard                   internalEventNonEMVCard;
        private IEventEMVCLOutputCardApdu               internalEventOutputCardApdu;
        private IEventEMVCLPreNonEMVCard                internalEventPreNonEMVCard;
        private IEventEMVCLProcState                    internalEventProcState;
        private IEventEMVCLRMRDataExchange              internalEventRMRDataExchange;
        private IEventEMVCLShowMessage                  internalEventShowMessage;
        
        /*
         * While mService is null, every call fails inside the try and returns -1.
         */
        /*
         * Starts null. While it is null, every method logs the NullPointerException and returns
         * -1.
         */
        /*
         * If this is still null when a registration is sent, the NullPointerException is caught
         * below and the call returns -1.
         */
        // 宣告呼叫遠端aidl宣告的interface
        /*
         * Each method dereferences this inside a try block, so while it is null every call returns
         * -1 without touching the service.
         */
        /**
         * android service object
         */
        private IEMVCLAPI mService = null;
        private IEMVCLCallbackService mCBService = null;
        
        private DefaultCallback         defaultEvent = new DefaultCallback();
        private internalCallback        internalCB = new internalCallback();

        private IEventEMVCLShowPINDigit                 internalEventShowPINDigit = null;
        private IEventEMVCLGetPINDone                   internalEventGetPINDone = null;
        private IEventEMVCLShowPinBypass                internalEventShowPinBypass = null;
        private IEventEMVCLPinBypass                    internalEventPinBypass = null;
        private IEventEMVCLCancelPinConfirm             internalEventCancelPinConfirm = null;
        private IEventEMVCLOfflinePinVerifyResult       internalEventOfflinePinVerifyResult = null;
        private IEventEMVCLPinTryCounter                internalEventPinTryCounter = null;
        /**
         * These two start as null. If a callback fires before they are set, the call throws a
         * NullPointerException, which the callback's catch block logs, and the callback returns 0.
         */
        private IEventEMVCLShowVirtualPIN               internalEventShowVirtualPIN = null;
        
        private byte pinCancelConfirmAction = 0;
        /**
         * This is set by performCardAcquisitionINTERNAL and sets how many entries
         * getCardAcquisitionAppDataINTERNAL fills.
         */
        private int acqCandidateNum = 0;
        
        /**
         * Holds the string from the last getKernelCoreVerINTERNAL or getWDBPathINTERNAL call; both
         * share it, so read it before making the other call.
         */
        private String mRtnString = null;
        
        private EMVCLUIType             UItypeData = new EMVCLUIType();
        private ClessLed     clLED = null;
        
        /*
         * Only logs the tone type. It plays nothing and returns 0 for every value.
         */
        /**
         * Fallback audio handler. It only logs: 1 is the success tone, 2 the failed tone, and any
         * other ID falls to the default branch. It always returns 0.
         */
        class DefaultCallback
        implements IEventEMVCLAudioIndication
        {
            @Override
            public int eventEMVCLAudioIndication(short audioID)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "default eventEMVCLAudioIndication >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                
                switch(audioID)
                {
                    case 1:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "success tone");
                        break;
                    case 2:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "failed tone");
                        break;
                    default:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "unknow sound");
                }
                
                return 0;
            }
            
        }
        
        /**
         * Looks up the callback service before the API service. Each lookup blocks the
         * constructing thread for up to about 123 seconds when its service is absent.
         */
        public EMVCLClass()
        {
            getCallbackService(0);
            getAPIService(0);
        }
        
        /**
         * Binds mService to the service registered as "android.binder.emvcl". On success it
         * returns at once. If every attempt fails, mService stays as it was and no exception
         * reaches the caller.
         */
        private void getAPIService(int isSwitchService)
        {
            // The default of 40 gives 41 lookups. Switching mode (isSwitchService != 0) gives 11
            // lookups.
            int retry_times = 40;
            
            if (isSwitchService != 0)
            {
                retry_times = 10;
            }
            
            for (int i = 0;; i++)
            {
                if (i == 0)
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService");
                } else
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService, Retry : " + String.valueOf(i));
                }
                
                IBinder ibinder = null;

                // ServiceManager.getService is static, so the receiver passed to invoke is
                // ignored.
                Object obj = new Object();

                try {
                    Class clazz = Class.forName("android.os.ServiceManager");
                    Method method1 = clazz.getMethod("getService", new Class[]{String.class});
                    // A null result means the name is not registered yet. A reflection failure is
                    // logged and treated the same way, as a failed attempt.
                    Object iBinder = method1.invoke(obj, SERVICE_NAME);
                    //iBinder is object of IBinder, if not null means find the service
                    ibinder = (IBinder)iBinder;
               } catch (Exception e) {
                   Log.d("EMVCLClass", e.toString());
               }
               
                if (ibinder != null)
                {
                    mService = IEMVCLAPI.Stub.asInterface(ibinder);
                    Log.d("EMVCLClass", "Got EMVCL binder");
                    return;
                }

                if (ibinder == null)
                {
                    Log.d("EMVCLClass", "EMVCL service is null.");
                }

                if (ibinder != null)
                    continue;
                try
                {
                    // The 3-second pause follows every failed lookup, including the last one.
                    // Worst case is 41 × 3 s ≈ 123 s, or 11 × 3 s ≈ 33 s in switching mode.
                    Thread.sleep(3000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Stops once i reaches retry_times, which means retry_times + 1 attempts in total.
                if (i % (retry_times + 1) == retry_times)
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService Fail");
                    break;
                }
            }
        }
        
        /**
         * Same lookup and retry rules as getAPIService, but for "android.binder.emvclcallback",
         * and it fills mCBService.
         */
        private void getCallbackService(int isSwitchService)
        {
            int retry_times = 40;
            
            if (isSwitchService != 0)
            {
                retry_times = 10;
            }
            
            for (int i = 0;; i++)
            {
                if (i == 0)
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service");
                }
                else
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service, Retry : " + String.valueOf(i));
                }
                IBinder ibinder = null;

                Object obj = new Object();

                try {
                    Class clazz = Class.forName("android.os.ServiceManager");
                    Method method1 = clazz.getMethod("getService", new Class[]{String.class});
                    Object iBinder = method1.invoke(obj, SERVICE_EMVCLCALLBACK_NAME);
                    //iBinder is object of IBinder, if not null means find the service
                    ibinder = (IBinder)iBinder;
               } catch (Exception e) {
                   Log.d("EMVCLClass", e.toString());
               }
               
                if (ibinder != null)
                {
                    mCBService = IEMVCLCallbackService.Stub.asInterface(ibinder);
                    Log.d("EMVCLClass", "Got EMVCL callback binder");

                    return;
                }

                if (ibinder == null)
                {
                    Log.d("EMVCLClass", "EMVCL callback service is null.");
                }

                if (ibinder != null)
                {
                    continue;
                }
                try
                {
                    Thread.sleep(3000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (i % (retry_times + 1) == retry_times)
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service Fail");
                    break;
                }
            }
        }
        
        /**
         * Returns -1 if the API call throws, including when a service is still missing after the
         * retry here. handleUItype runs whatever the result.
         */
        public final int initialize()
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","initialize");
            int nRet = -1;
            byte[] data = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            // A failed lookup in the constructor is retried here with the shorter 11-attempt
            // limit.
            if(mCBService == null)
            {
                Log.d("EMVCLClass", "EMVCL mCBService is null");
                getCallbackService(1);
            }
            
            if(mService == null)
            {
                Log.d("EMVCLClass", "EMVCL mService is null");
                getAPIService(1);
            }
            
            try
            {
                // The callback is registered before the initialize command is sent. If mCBService
                // is still null, the resulting exception is only logged, and initialize is sent
                // anyway.
                mCBService.setCallback(internalCB);
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());
            }
            EMVCLTool.Debugger.addStr("EMVCLClass","setCallback");
            
            try
            {
                int inIdx = 0;

                // 4-byte command header, all zero for initialize
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                // Only the zero-length header is sent, so this command carries no payload.
                nRet = mService.initialize(data);
            }
            catch (Exception e)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
            }
            
            handleUItype();
            return nRet;
        }

        /**
         * transLog 1 with port 0xF4 first registers event 15 with an EMVCLTool handler. If that
         * registration fails, its code is returned and neither service is called.
         */
        public final int setDebug(byte transLog, byte port)
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","setDebug");

            if (transLog == 1 && port == (byte) 0xF4)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass","Port : 0xF4");
                int regRet = specialEventRegister(d_EMVCL_EVENTID_DEBUG_MSG, new EMVCLTool());
                if (regRet != 0)
                {
                    EMVCLTool.Debugger.addInt("EMVCLClass","Reg Port 0xF4 Err", regRet);
                    return (regRet);
                    
                }
            }

            byte[] data = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            int nRet = -1;

            try
            {
                // The payload is written at offset 4 first. The header at offset 0 is filled
                // afterwards.
                int inIdx = 4;

                data[inIdx++] = transLog;
                data[inIdx++] = port;
                // The callback service is told first. If this call throws, mService.setDebug is
                // skipped and -1 is returned.
                mCBService.setDebug(transLog, port);
                inIdx = 0;
                // 4-byte command header
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                // The header holds the payload length in big-endian order. Here it is 2, for the
                // transLog and port bytes.
                data[inIdx++] = 2;
                nRet = mService.setDebug(data);
            } catch (Exception e)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return (nRet);
        }
        
        /**
         * Request layout: a 4-byte big-endian length, then sid (1), dateTime (15), track1 length
         * (1) and data, track2 length (1) and data, chip length (4, big-endian) and data, and
         * additional length (4, big-endian) and data. ret is filled only when the service returns
         * 0.
         */
        public final int analyzeTransactionEx(EMVCLRcDataEx rcData, EMVCLRcDataAnalyze ret)
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","analyzeTransactionEx");

            int nRet = -1;
            byte[] data = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            int inLen = 0;
            int inIdx = 0;
            int outIdx = 0;

            try
            {
                // the first 4 bytes are filled with the payload length below
                inIdx = 4;

                data[inIdx++] = rcData.sid;

                // Exactly 15 bytes are taken. A shorter dateTime array throws, which is caught,
                // and -1 is returned.
                System.arraycopy(rcData.dateTime, 0, data, inIdx, 15);
                inIdx += 15;

                data[inIdx++] = rcData.track1Len;
                if(rcData.track1Len > 0)
                {
                    System.arraycopy(rcData.track1Data, 0, data, inIdx, rcData.track1Len);
                    inIdx += rcData.track1Len;
                }

                data[inIdx++] = rcData.track2Len;
                if(rcData.track2Len > 0)
                {
                    System.arraycopy(rcData.track2Data, 0, data, inIdx, rcData.track2Len);
                    inIdx += rcData.track2Len;
                }

                // The length is written even when it is 0. The receiver always finds the 4-byte
                // field, and a zero length is followed by no data bytes.
                data[inIdx++] = (byte)(rcData.chipDataLen >> 24);
                data[inIdx++] = (byte)(rcData.chipDataLen >> 16);
                data[inIdx++] = (byte)(rcData.chipDataLen >> 8);
                data[inIdx++] = (byte)(rcData.chipDataLen);
                if(rcData.chipDataLen > 0)
                {
                    System.arraycopy(rcData.chipData, 0, data, inIdx, rcData.chipDataLen);
                    inIdx += rcData.chipDataLen;
                }

                data[inIdx++] = (byte)(rcData.additionalDataLen >> 24);
                data[inIdx++] = (byte)(rcData.additionalDataLen >> 16);
                data[inIdx++] = (byte)(rcData.additionalDataLen >> 8);
                data[inIdx++] = (byte)(rcData.additionalDataLen);
                if(rcData.additionalDataLen > 0)
                {
                    System.arraycopy(rcData.additionalData, 0, data, inIdx, rcData.additionalDataLen);
                    inIdx += rcData.additionalDataLen;
                }

                // The header excludes its own 4 bytes. Example: no track data, 100 chip bytes and
                // no additional data give 1+15+1+1+4+100+4 = 126, so the header is 00 00 00 7E. A
                // request that does not fit in 8192 bytes throws before the service is called, and
                // -1 is returned.
                inLen = inIdx - 4;
                inIdx = 0;
                data[inIdx++] = (byte)(inLen >> 24);
                data[inIdx++] = (byte)(inLen >> 16);
                data[inIdx++] = (byte)(inLen >> 8);
                data[inIdx++] = (byte)(inLen);

                // The reply is read back from the same buffer that carried the request.
                nRet = mService.analyzeTransactionEx(data);
                // On a nonzero result, ret is returned untouched.
                if (nRet != 0)
                {
                    return (nRet);
                }
                
                // Reply layout: a 4-byte length, transResult at 4–5, cvmAnalysis at 6, cvmResults
                // at 7–9, visaAOSAPresent at 10, visaAOSA at 11–16, odaFail at 17 and
                // completeFunRequired at 18.
                outIdx=0;
                int lenOut1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut3 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut4 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;

                //TransResult
                ret.transResult = 0;
                // transResult is big-endian. Example: bytes 01 02 give 258.
                ret.transResult += ((0x000000FF & EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx])) << 8); outIdx++;
                ret.transResult += ((0x000000FF & EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx])) << 0); outIdx++;

                ret.cvmAnalysis = data[outIdx]; outIdx++;
                // ret.cvmResults needs room for 3 bytes and ret.visaAOSA for 6. A shorter array
                // throws after the earlier fields have already been set.
                System.arraycopy(data, outIdx, ret.cvmResults, 0, 3); outIdx += 3;

                ret.visaAOSAPresent = data[outIdx]; outIdx++;
                System.arraycopy(data, outIdx, ret.visaAOSA, 0, 6); outIdx += 6;

                // Only the exact value 1 sets the flag. Any other byte clears it.
                if(data[outIdx] == 1)
                    ret.odaFail = true;
                else
                    ret.odaFail = false;
                outIdx++;
                if(data[outIdx] == 1)
                    ret.completeFunRequired = true;
                else
                    ret.completeFunRequired = false;

            } catch (Exception e)
            {
                // An exception after a successful service call is only logged. nRet is still 0 in
                // that case, even if ret is only partly filled.
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return (nRet);
        }

		/*
		 * Every method below packs a request into a fresh 8192-byte array whose first 4 bytes hold the
		 * big-endian body length. It hands that array to mService and reads any reply back out of the
		 * same array, which starts with its own 4-byte header. A request or reply that does not fit in
		 * 8192 bytes throws inside the try and is only logged.
		 */

		
		// StartTransactionEx
		public final int startTransactionEx (	EMVCLActData actData,
							EMVCLRcDataEx rcData) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "startTransactionEx");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet, body follows the 4-byte length header
				int Body_Offset = 4;

				// Body layout: start (1 byte), tagNum (2), transactionDataLen (4), then the
				// transaction data.
				sbyBuf[Body_Offset + 0]	= actData.start;

				// Only the low 16 bits of tagNum go out, high byte first.
				sbyTmp = actData.tagNum;

				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 2] = (byte) sbyTmp;
				
				sbyTmp = actData.transactionDataLen;
				sbyBuf[Body_Offset + 3] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 4] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 5] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 6] = (byte) sbyTmp;
				Body_Offset += 7;

				// A length of zero or less sends the length field but no data bytes.
				if (actData.transactionDataLen > 0) {
					System.arraycopy(actData.transactionData, 0, sbyBuf, Body_Offset, actData.transactionDataLen);
					Body_Offset += actData.transactionDataLen;
				}

				// The length excludes the 4-byte header. For example, with 10 bytes of transaction
				// data the body is 1 + 2 + 4 + 10 = 17.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.startTransactionEx(sbyBuf);

				// Output Packet
				Body_Offset = 0;
				// Steps past the 4-byte reply header; only the offset advance matters for the
				// fields that follow.
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;

				rcData.sid = sbyBuf[Body_Offset];
				Body_Offset += 1;

				// dateTime must hold at least 15 bytes.
				System.arraycopy( sbyBuf, Body_Offset, rcData.dateTime, 0, 15);
				Body_Offset += 15;
	
				// The length byte is kept signed, so only values 1..127 copy track data and move
				// the offset. A zero byte, or one of 0x80 and above, copies nothing.
				rcData.track1Len = sbyBuf[Body_Offset];
				Body_Offset += 1;
				if (rcData.track1Len > 0) {
					System.arraycopy( sbyBuf, Body_Offset, rcData.track1Data, 0, rcData.track1Len);
					Body_Offset += rcData.track1Len;
				}

				rcData.track2Len = sbyBuf[Body_Offset];
				Body_Offset += 1;
				if (rcData.track2Len > 0) {
					System.arraycopy( sbyBuf, Body_Offset, rcData.track2Data, 0, rcData.track2Len);
					Body_Offset += rcData.track2Len;
				}

				// Four bytes, big-endian and unsigned; for example 00 00 01 2C gives 300. chipData
				// must hold at least that many bytes or arraycopy throws.
				rcData.chipDataLen = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				rcData.chipDataLen += sbyTmp;
				if (rcData.chipDataLen > 0) {
					System.arraycopy( sbyBuf, Body_Offset, rcData.chipData, 0, rcData.chipDataLen);
					Body_Offset += rcData.chipDataLen;
				}

				rcData.additionalDataLen = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				rcData.additionalDataLen += sbyTmp;
				if (rcData.additionalDataLen > 0) {
					System.arraycopy( sbyBuf, Body_Offset, rcData.additionalData, 0, rcData.additionalDataLen);
				}

			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
			}	    
			// Unlike most methods here, the catch does not reset sbyLen. A failure while parsing
			// the reply still returns the service's code, with rcData filled only up to the
			// failing field. A failure before the call returns -1.
			return sbyLen;
		}

		// Get Api Version
		public final int getApiVersion(byte[] ver) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getApiVersion");
			return -1;
		}

		// ShowContactlessSymbol
		public final int showContactlessSymbol(Object obj) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "showContactlessSymbol");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				// Here Body_Offset starts at 0, so the four zero bytes are the header itself and
				// the body length comes out as 0; obj is never sent.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.showContactlessSymbol(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		// ShowVirtualLed
		public final int showVirtualLed(Object obj) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "showVirtualLed");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				// Same request as showContactlessSymbol: header only, body length 0, obj not sent.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.showVirtualLed(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		// SetLed
		public final int setLed(byte LEDNo, byte LEDStatus) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setLed");
			// The callback runs only while clLED is set; the method returns 0 either way.
			if (clLED != null) {
				internalEventLedPicShow.eventEMVCLLEDPicShow(LEDNo, LEDStatus);
			}
			return 0;
		}

		// Start Idle Behavior
		public final int startIdleLedBehavior(Object obj) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "startIdleLedBehavior");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				// Same request as showContactlessSymbol: header only, body length 0, obj not sent.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.startIdleLedBehavior(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		// Stop Idle Behavior
		public final int stopIdleLedBehavior(Object obj) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "stopIdleLedBehavior");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				// Same request as showContactlessSymbol: header only, body length 0, obj not sent.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.stopIdleLedBehavior(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		// aidSetTagData
		public final int aidSetTagData(byte Action, EMVCLAidSetTagData setTagData) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "aidSetTagData");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				// Package Input Packet
				int Body_Offset = 0;

				// Placeholder header, overwritten once the body size is known.
				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				sbyBuf[Body_Offset + 0] = Action;
				Body_Offset += 1;

				// AID
				sbyBuf[Body_Offset + 0] = setTagData.aidLen;
				Body_Offset += 1;
				if (setTagData.aidLen > 0 ) {
					System.arraycopy(setTagData.aid, 0, sbyBuf, Body_Offset, setTagData.aidLen);
					Body_Offset += setTagData.aidLen;
				}

				// Kernel Id
				sbyBuf[Body_Offset + 0] = setTagData.kernelIdLen;
				Body_Offset += 1;
				if (setTagData.kernelIdLen > 0 ) {
					System.arraycopy(setTagData.kernelId, 0, sbyBuf, Body_Offset, setTagData.kernelIdLen);
					Body_Offset += setTagData.kernelIdLen;
				}

				// Transaction Type
				sbyBuf[Body_Offset + 0] = setTagData.transactionType;
				Body_Offset += 1;

				sbyTmp = setTagData.tagDataLen;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;
				if (setTagData.tagDataLen > 0) {
					System.arraycopy(setTagData.tagData, 0, sbyBuf, Body_Offset, setTagData.tagDataLen);
					Body_Offset += setTagData.tagDataLen;
				}

				// Body layout: action, aidLen, aid, kernelIdLen, kernelId, transactionType, 4-byte
				// tagDataLen, tagData. For example, an AID of 7 bytes, a kernel id of 1 and 20 tag
				// bytes give 1 + 1 + 7 + 1 + 1 + 1 + 4 + 20 = 36.
				int bodyLen = Body_Offset - 4;
				sbyBuf[0] = (byte) (bodyLen >> 24);
				sbyBuf[1] = (byte) (bodyLen >> 16);
				sbyBuf[2] = (byte) (bodyLen >> 8);
				sbyBuf[3] = (byte) bodyLen;
			    
EMVCLTool.Debugger.addInt("EMVCLClass", "aidSetTagData.tagDataLen", setTagData.tagDataLen);
EMVCLTool.Debugger.addInt("EMVCLClass", "aidSetTagData.aidLen", setTagData.aidLen);
EMVCLTool.Debugger.addInt("EMVCLClass", "aidSetTagData.kernelIdLen", setTagData.kernelIdLen);

				sbyLen = mService.aidSetTagData(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
EMVCLTool.Debugger.addInt("EMVCLClass", "aidSetTagData, Rtn", sbyLen);
			return sbyLen;
		}

		/**
		 * req is sent as-is and must already start with its own 4-byte body length. A null req, or
		 * one longer than 8192 bytes, returns -1.
		 */
		public final int aidSetTagData(byte[] req) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "aidSetTagData2");
			byte[]		 sbyBuf;
			int		 sbyLen;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				System.arraycopy(req, 0, sbyBuf, 0, req.length);			    

				sbyLen = mService.aidSetTagData(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		// aidGetTagData
		public final int aidGetTagData(EMVCLAidGetTagData getTagData) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "aidGetTagData");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				// Package Input Packet, body follows the 4-byte length header
				int Body_Offset = 4;

				// AID
				sbyBuf[Body_Offset + 0] = getTagData.aidLen;
				Body_Offset += 1;
				if (getTagData.aidLen > 0 ) {
					System.arraycopy(getTagData.aid, 0, sbyBuf, Body_Offset, getTagData.aidLen);
					Body_Offset += getTagData.aidLen;
				}

				// Kernel Id
				sbyBuf[Body_Offset + 0] = getTagData.kernelIdLen;
				Body_Offset += 1;
				if (getTagData.kernelIdLen > 0 ) {
					System.arraycopy(getTagData.kernelId, 0, sbyBuf, Body_Offset, getTagData.kernelIdLen);
					Body_Offset += getTagData.kernelIdLen;
				}
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData.aidLen", getTagData.aidLen);
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData.kernelIdLen", getTagData.kernelIdLen);

				// Transaction Type
				sbyBuf[Body_Offset + 0] = getTagData.transactionType;
				Body_Offset += 1;

				// The request carries tagDataLen but no tag bytes.
				sbyTmp = getTagData.tagDataLen;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				int Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.aidGetTagData(sbyBuf);
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData, Rtn", sbyLen);			    
				// A non-zero result returns at once and leaves getTagData unchanged.
				if (sbyLen != 0x00)
				{
						return sbyLen;
				}

				// Output Packet
				Body_Offset = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;

				// tagDataLen is replaced by the length from the reply before the copy. If tagData
				// is too small, the exception is only logged, 0 is still returned, and tagDataLen
				// already holds the new value.
				getTagData.tagDataLen = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				getTagData.tagDataLen += sbyTmp;
				if (getTagData.tagDataLen > 0 ) {
					System.arraycopy(sbyBuf, Body_Offset, getTagData.tagData, 0, getTagData.tagDataLen);
				}
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData.tagDataLen", getTagData.tagDataLen);			
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
			}	    
			return sbyLen;
		}

		// aidGetCombinationList
		public final int aidGetCombinationList(EMVCLAidCombinationList aidList) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "aidGetCombinationList");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				sbyTmp = aidList.version;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				// Subtraction binds tighter than the shifts, so each byte comes from Body_Offset -
				// 4, here 4 (the version field alone).
				sbyBuf[0] = (byte) (Body_Offset - 4 >> 24);
				sbyBuf[1] = (byte) (Body_Offset - 4 >> 16);
				sbyBuf[2] = (byte) (Body_Offset - 4 >> 8);
				sbyBuf[3] = (byte) (Body_Offset - 4);


				// Call
				sbyLen = mService.aidGetCombinationList(sbyBuf);

				if (sbyLen != 0x00) {
						return sbyLen;
				}
				// Output Packet
				Body_Offset = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;

				aidList.combinationNum = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				// combinationNum is stored before the loop. The loop throws if the per-entry
				// arrays have fewer slots, or if a length byte of 0x80 or above reads negative.
				// The error is then only logged, and 0 is returned with the list only partly
				// filled.
				aidList.combinationNum = sbyTmp;

				for (int i=0; i < aidList.combinationNum; i++) {

					// Each entry is an AID length byte, the AID, a kernel id length byte, the
					// kernel id, and a transaction type byte.
					aidList.aidLen[i] = sbyBuf[Body_Offset];
					Body_Offset += 1;
					System.arraycopy( sbyBuf, Body_Offset, aidList.aid[i], 0, aidList.aidLen[i]);
					Body_Offset += aidList.aidLen[i];

					aidList.kernelIdLen[i] = sbyBuf[Body_Offset];
					Body_Offset += 1;
					System.arraycopy( sbyBuf, Body_Offset, aidList.kernelId[i], 0, aidList.kernelIdLen[i]);
					Body_Offset += aidList.kernelIdLen[i];

					aidList.transactionType[i] = sbyBuf[Body_Offset];
					Body_Offset += 1;
				}
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
			}	    
			return sbyLen;
		}

		// SetCapk
		public final int setCapk(byte[] aid, EMVCLCAPublicKey capk) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setCapk");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;
			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;
				// Exactly the first 5 bytes of aid are sent. A shorter array throws before the
				// service is reached, so the method returns -1.
				System.arraycopy( aid, 0, sbyBuf, Body_Offset, 5);
				Body_Offset += 5;

				sbyBuf[Body_Offset + 0] = capk.action; 			// Action
				Body_Offset += 1;
				sbyBuf[Body_Offset + 0] = capk.index; 			// Index
				Body_Offset += 1;

				sbyTmp = 0x00;
				sbyTmp = capk.modulusLen;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				if (capk.modulusLen > 0) {
					System.arraycopy(capk.modulus, 0, sbyBuf, Body_Offset, capk.modulusLen);
					Body_Offset += capk.modulusLen;
				}

				sbyTmp = 0x00;
				sbyTmp = capk.exponentLen;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;

				if (capk.exponentLen > 0) {
					System.arraycopy(capk.exponent, 0, sbyBuf, Body_Offset, capk.exponentLen);
					Body_Offset += capk.exponentLen;
				}

				// The hash is always sent as exactly 20 bytes from capk.hash.
				System.arraycopy(capk.hash, 0, sbyBuf, Body_Offset, 20);
				Body_Offset += 20;

				// For example, a 128-byte modulus and a 1-byte exponent give 5 + 1 + 1 + 4 + 128 +
				// 4 + 1 + 20 = 164.
				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.setCapk(sbyBuf);
				if (sbyLen != 0x00) {
					return sbyLen;
				}

			} catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}

		/**
		 * data is sent as-is and must already carry its own 4-byte header. A null array, or one
		 * longer than 8192 bytes, returns -1.
		 */
		public final int setCapk(byte[] data) {
			EMVCLTool.Debugger.addStr("EMVCLClass", "setCapk2");
			byte[]		 sbyBuf;
			int		 sbyLen;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;

			try {
				System.arraycopy(data, 0, sbyBuf, 0, data.length);

				// Call
				sbyLen = mService.setCapk(sbyBuf);
			}
			catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
				sbyLen = -1;
			}	    
			return sbyLen;
		}


		// GetCapk
		public final int getCapk(byte[] aid, byte CAIndex, EMVCLCAPublicKey capk) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getCapk");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			sbyLen = -1;
			try {
				int Body_Len = 0;

				// Package Input Packet
				int Body_Offset = 0;

				sbyTmp = 0x00;
				sbyBuf[Body_Offset + 0] = (byte) (sbyTmp >> 24);
				sbyBuf[Body_Offset + 1] = (byte) (sbyTmp >> 16);
				sbyBuf[Body_Offset + 2] = (byte) (sbyTmp >> 8);
				sbyBuf[Body_Offset + 3] = (byte) sbyTmp;
				Body_Offset += 4;
				System.arraycopy( aid, 0, sbyBuf, Body_Offset, 5);
				Body_Offset += 5;

				sbyBuf[Body_Offset + 0] = CAIndex; 	// CA Index
				Body_Offset += 1;

				Body_Len = Body_Offset - 4;

				sbyBuf[0] = (byte) (Body_Len >> 24);
				sbyBuf[1] = (byte) (Body_Len >> 16);
				sbyBuf[2] = (byte) (Body_Len >> 8);
				sbyBuf[3] = (byte) Body_Len;

				// Call
				sbyLen = mService.getCapk(sbyBuf);

				// A non-zero result returns at once and leaves capk unchanged.
				if (sbyLen != 0x00) {
					return sbyLen;
				}

				// Output Packet
				Body_Offset = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;

				// After the header, the reply mirrors the setCapk request without the AID: action,
				// index, 4-byte modulusLen, modulus, 4-byte exponentLen, exponent, 20-byte hash.
				capk.action = 0x00;
				capk.action = sbyBuf[Body_Offset + 0];
				Body_Offset += 1;

				capk.index = 0x00;
				capk.index = sbyBuf[Body_Offset + 0];
				Body_Offset += 1;

				capk.modulusLen = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				capk.modulusLen += sbyTmp;

				if (capk.modulusLen > 0) {
					System.arraycopy(sbyBuf, Body_Offset, capk.modulus, 0, capk.modulusLen);
					Body_Offset += capk.modulusLen;
				}

				capk.exponentLen = 0;
				sbyTmp  = EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				sbyTmp <<= 8;
				sbyTmp |= EMVCLTool.UnsignedConverter.unsignedByteToInt(sbyBuf[Body_Offset]);
				Body_Offset += 1;
				capk.exponentLen += sbyTmp;

				if (capk.exponentLen > 0) {
					System.arraycopy(sbyBuf, Body_Offset, capk.exponent, 0, capk.exponentLen);
					Body_Offset += capk.exponentLen;
				}

				System.arraycopy(sbyBuf, Body_Offset, capk.hash, 0, 20);
				
			} catch(Exception Exception) {
				// Error
				EMVCLTool.Debugger.addStr("EMVCLClass", Exception.toString());
			}	    
			// As in startTransactionEx, the catch keeps sbyLen. A reply that overruns capk's
			// arrays still returns 0, with capk only partly filled.
			return sbyLen;
		}

		// Wraps the EMVCL service: packs requests into length-prefixed byte buffers,
		// sends them to the service and unpacks the replies.
        public final int setCAPKEx(int count, EMVCLCAPublicKeyEx[] key) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setCAPKEx");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker request = new SrvcDispatchPacker();
			int temp_code = d_JAR_ERR_FUN_NOT_PERFORM, cnt = 0, i = 0;
			int result = 0;
			boolean error = false;
			int errStep = 0;
			try {
				if(count <= 0 || key == null) {
					return d_EMVCL_RC_INVALID_PARAM;
				}
				// Every entry is checked before anything is sent, so a null key rejects the whole
				// call rather than part of it. If count exceeds key.length, the exception is
				// caught with errStep still 0, and the initial code is returned.
				for(i = 0; i < count; i ++) {
					if(key[i] == null) {
						return d_EMVCL_RC_INVALID_PARAM;
					}
				}

				cnt = 0;
				errStep = 1;
				// keys are sent in batches of up to three; stop at the first batch that fails
				while(cnt < count && result == 0) {
					int pos = 6; //reset the pack pos
					// After this loop i holds the number of keys packed into this batch, which
					// goes into bytes 4-5. For example, seven keys go out as batches of 3, 3 and
					// 1.
					for(i = 0; cnt < count && i < 3; i ++, cnt ++) {
						//regroup the packet
						temp[pos++] = (byte) (key[cnt].version >> 24);
						temp[pos++] = (byte) (key[cnt].version >> 16);
						temp[pos++] = (byte) (key[cnt].version >> 8);
						temp[pos++] = (byte) (key[cnt].version);
						temp[pos++] = key[cnt].action;
						System.arraycopy(key[cnt].rid, 0, temp, pos, 5);//rid
						pos += 5;
						temp[pos++] = key[cnt].index;
						temp[pos++] = (byte) (key[cnt].modulusLen >> 8);
						temp[pos++] = (byte) key[cnt].modulusLen;
						System.arraycopy(key[cnt].modulus, 0, temp, pos, key[cnt].modulusLen);//modulus
						pos += key[cnt].modulusLen;
						temp[pos++] = (byte) key[cnt].exponentLen;
						System.arraycopy(key[cnt].exponent, 0, temp, pos, key[cnt].exponentLen);//exponent
						pos += key[cnt].exponentLen;
						temp[pos++] = 20;
						System.arraycopy(key[cnt].hash, 0, temp, pos, 20);//hash
						pos += 20;
					}
					// The length excludes its own 4 bytes but includes the 2-byte key count. For
					// example, three keys with a 256-byte modulus and a 3-byte exponent take 294
					// bytes each, so dataLen is 884 and pos is 888.
					int dataLen = pos - 4; //subtract header
					temp[0] = (byte) (dataLen >> 24);
					temp[1] = (byte) (dataLen >> 16);
					temp[2] = (byte) (dataLen >> 8);
					temp[3] = (byte) dataLen;
					temp[4] = (byte) (i >> 8);
					temp[5] = (byte) i;
					
					temp_code = request.pack(d_CMD_EMVCL_SET_CAPK_EX, temp, pos);
					if(temp_code==0) {
						if(request.getPackLen() > 0) {
							// The packed frame overwrites temp, and serviceDispatch replies into
							// the same buffer, which unpack then reads.
							System.arraycopy(request.getPackBuf(), 0, temp, 0, request.getPackLen());
							temp_code = mService.serviceDispatch(temp);
						}
					}
					if(temp_code==0) {
						// errStep stays 2 for every later batch, so an exception thrown while
						// packing a later batch maps to the same code as an unpack failure.
						errStep = 2;
						temp_code = request.unpack(temp_code, temp);
						if(temp_code == 0) {
							temp_code = request.getReturnCode();
							if(request.getDataLen() > 0) {
								request.getDataIndex();
							}
						}
					}
					result = temp_code;
				}
			}
			catch(Exception e) {
				Log.d("EMVCLClass", e.toString());
				error = true;
			}
			if(error) {
				if(errStep == 1) 
					temp_code = d_JAR_ERR_PACK_DATA_ERROR;
				else if(errStep == 2) 
					temp_code = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return temp_code;
        }
        public final int setParameter(EMVCLParameterData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setParameter");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = 0, i = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data.num >> 24);
				temp[offset++] = (byte) (data.num >> 16);
				temp[offset++] = (byte) (data.num >> 8);
				temp[offset++] = (byte) data.num;
				// The frame holds a 4-byte count, then for each entry a 4-byte index, a 4-byte
				// length and its data. For example, two entries of lengths 3 and 0 give dataLen 4
				// + 11 + 8 = 23.
				for(i = 0; i < data.num; i ++) {
					temp[offset++] = (byte) (data.index[i] >> 24);
					temp[offset++] = (byte) (data.index[i] >> 16);
					temp[offset++] = (byte) (data.index[i] >> 8);
					temp[offset++] = (byte) (data.index[i]);
					temp[offset++] = (byte) (data.len[i] >> 24);//length
					temp[offset++] = (byte) (data.len[i] >> 16);//length
					temp[offset++] = (byte) (data.len[i] >> 8);//length
					temp[offset++] = (byte) (data.len[i]);//length
					if(data.len[i] > 0) {
						System.arraycopy(data.data[i], 0, temp, offset, data.len[i]);
						offset += data.len[i];
					}
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.setParameter(temp);
				if(temp_code != 0) {
					return temp_code;
				}
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			// Reached after a zero return or an exception, never after a non-zero service code.
			handleUItype();
			
			return temp_code;
        }
        public final int setParameter(byte[] data) {
        	EMVCLTool.Debugger.addStr("EMVCLClass", "setParameter2");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = 0;
			try {
				// The caller supplies the complete frame, including its 4-byte length header.
				// Input longer than 8192 bytes throws and yields -1.
				System.arraycopy(data, 0, temp, 0, data.length);
				temp_code = mService.setParameter(temp);
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			// Runs whatever code the service returned.
			handleUItype();
			
			return temp_code;
        }
        public final int getParameter(int index, EMVCLParameterData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getParameter");
        	// the UI type is answered from the locally kept value
        	if(index == 4106) {
        		data.num = 1;
        		data.index[0] = index;
        		data.len[0] = 1;
        		data.data[0][0] = UItypeData.type;
        		return 0;
        	}
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1, i = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (index >> 24);
				temp[offset++] = (byte) (index >> 16);
				temp[offset++] = (byte) (index >> 8);
				temp[offset++] = (byte) index;
				
				// The request carries only the 4-byte index, so the length header is fixed at 4.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 4;
				
				temp_code = mService.getParameter(temp);
				// The reply is parsed in place: a 4-byte length, then a 4-byte count, then for
				// each entry a 4-byte index, a 4-byte length and its data. If parsing throws, the
				// service's return code is still returned.
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data.num = 0;
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
					data.num = data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
					
					for(int j = 0; j < data.num; j++) 
					{
						data.index[j] = 0;
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
						data.index[j] = data.index[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
						
						data.len[j] = 0;
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 24);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 16);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8);
						data.len[j] = data.len[j] + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 0);
						
						if(data.len[j] > 0)
						{
							System.arraycopy(temp, i, data.data[j], 0, data.len[j]);
							i += data.len[j];
						}
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
			return temp_code;
        }
        public final int setUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setUiType");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = 0;
			try {
				// The payload is one byte, so the length header is fixed at 1.
				temp[4] = data.type;
				
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 1;
				
				temp_code = mService.setUiType(temp);
				if(temp_code != 0) {
					return temp_code;
				}
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
			
			handleUItype();
		
			return temp_code;
        }
        public final int setNormalUiType() {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setNormalUiType");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = 0;
			try {
				// Sends UI type 0. Unlike setUiType, this does not call handleUItype.
				temp[4] = ClessLed.UI_TYPE_NORMAL;
				
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 1;
				
				temp_code = mService.setUiType(temp);
				
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }
        public final int getUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getUiType");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1, i = 0;
			try {
				// An empty request has a zero length header. The reply is written back into temp.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 0;
				
				temp_code = mService.getUiType(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					// The type is the single byte after the 4-byte length.
					data.type = temp[i++];
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        /**
         * No service call is made. The value is whatever the class last stored in UItypeData.
         */
        public final int getLocalUiType(EMVCLUIType data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getLocalUiType " + UItypeData.type);
        	data.type = UItypeData.type;
        	return 0;
        }
        
        public final int visaSetCapability(EMVCLSchemeData data1, EMVCLSchemeData data2) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "visaSetCapability");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1, i = 0;
			int offset = 0, j = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data1.num >> 8);
				temp[offset++] = (byte) data1.num;
				
				// The payload is a 2-byte count followed by sid/action pairs. For example, num 3
				// gives dataLen 2 + 6 = 8.
				for(i = 0; i < data1.num; i ++) {
					temp[offset++] = data1.sid[i];
					temp[offset++] = data1.action[i];
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.visaSetCapability(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data2.num = 0;
					// The count is rebuilt into a short, so a value above 32767 turns negative and
					// the loop below does nothing.
					data2.num = (short) (data2.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8));
					data2.num = (short) (data2.num + EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]));
					for(j = 0; j < data2.num; j++) {
						data2.sid[j] = temp[i++];
						data2.action[j] = temp[i++];
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
			return temp_code;
        }
        
        public final int visaGetCapability(EMVCLSchemeData data) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "visaGetCapability");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1, i = 0;
			int offset = 0, j = 0;
			try {
				offset = 4;
				//regroup the packet
				temp[offset++] = (byte) (data.num >> 8);
				temp[offset++] = (byte) data.num;
				
				// Only sids are sent, so dataLen is 2 + num. The reply's sid/action pairs then
				// overwrite num, sid and action in the same object.
				for(i = 0; i < data.num; i ++) {
					temp[offset++] = data.sid[i];
				}
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				temp_code = mService.visaGetCapability(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					data.num = 0;
					data.num = (short) (data.num + (EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]) << 8));
					data.num = (short) (data.num + EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]));
					for(j = 0; j < data.num; j++) {
						data.sid[j] = temp[i++];
						data.action[j] = temp[i++];
					}
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        public final int setDateTime(byte[] dateTime) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "setDateTime");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = 0;
			int offset = 0;
			try {
				offset = 4;
				//regroup the packet
				System.arraycopy(dateTime, 0, temp, offset, 14);
				offset += 14;
				
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				
				temp_code = mService.setDateTime(temp);
			}	
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }
        
        public final int getDateTime(byte[] dateTime) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "getDateTime");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1, i = 0;
			try {
				
				// An empty request has a zero length header. The reply is written back into temp.
				temp[0] = 0;
				temp[1] = 0;
				temp[2] = 0;
				temp[3] = 0;
				
				temp_code = mService.getDateTime(temp);
				if(temp_code == 0)
				{
					i = 0;
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					EMVCLTool.UnsignedConverter.unsignedByteToInt(temp[i++]);
					
					// dateTime must hold at least 14 bytes.
					System.arraycopy(temp, i, dateTime, 0, 14);
				}	
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			}
	
			return temp_code;
        }
        
        public final int initTransactionEx(short parameter, byte[] buf, int len) {
        	EMVCLTool.Debugger.c_addStr("EMVCLClass", "initTransactionEx");
        	byte[] temp = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int temp_code = -1;
			int offset = 0;
			try {
				offset = 4;
				
				temp[offset++] = (byte) (parameter >> 8);
				temp[offset++] = (byte) parameter;
				
				//regroup the packet
				temp[offset++] = (byte) (len >> 24);
				temp[offset++] = (byte) (len >> 16);
				temp[offset++] = (byte) (len >> 8);
				temp[offset++] = (byte) len;
				
				// With len 0 no bytes are copied from buf.
				if(len > 0)
				{
					System.arraycopy(buf, 0, temp, offset, len);
					offset += len;
				}
				
				int dataLen = offset - 4; //subtract header
				temp[0] = (byte) (dataLen >> 24);
				temp[1] = (byte) (dataLen >> 16);
				temp[2] = (byte) (dataLen >> 8);
				temp[3] = (byte) dataLen;
				
				temp_code = mService.initTransactionEx(temp);
			}
			catch(Exception e) {
				EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
				temp_code = -1;
			}
		
			return temp_code;
        }


		/*
		 * Every call uses one byte array: a 4-byte big-endian length of the payload, then the payload.
		 * The service writes its reply into the same array, which is parsed from offset 0 after
		 * skipping a 4-byte length. If anything throws before the service answers, the method logs it
		 * and returns -1. If parsing the reply throws, the service's result is kept and the output
		 * object may be partly filled.
		 */
        
        /**
         * Sends an empty request. The reply fills rcData in this order: sid byte, 15-byte
         * dateTime, two tracks with 1-byte lengths, then chip and additional data, each with a
         * 4-byte big-endian length.
         */
        public final int performTransactionEx(EMVCLRcDataEx rcData)
        {
            int response = -1;
            EMVCLTool.Debugger.c_addStr("EMVCLClass", "performTransactionEx");
			
            // 8192 bytes bounds both request and reply. A reply field running past the end throws
            // and is only logged.
            byte[] writeBuffer = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		    int nOff = 0;
		    
		    try
            {
                // INT32 Length of the request: empty
                writeBuffer[nOff++] = (byte)(0);
                writeBuffer[nOff++] = (byte)(0);
                writeBuffer[nOff++] = (byte)(0);
                writeBuffer[nOff++] = (byte)(0);
                
                // From here on the array holds the reply, not the request.
                response = mService.performTransactionEx(writeBuffer);

                // INT32 Length of the reply, not used
                nOff = 0;
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                
                
                rcData.sid = writeBuffer[nOff++];
                
                // rcData.dateTime must hold at least 15 bytes or the copy throws.
                System.arraycopy(writeBuffer, nOff, rcData.dateTime, 0, 15);
                nOff += 15;
                
                // A single byte read as signed, so the value is -128 to 127. Only a positive value
                // copies data and advances nOff; otherwise the next length is read right after
                // this byte.
                rcData.track1Len = writeBuffer[nOff++];
                if(rcData.track1Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track1Data, 0, rcData.track1Len);
                    nOff += rcData.track1Len;
                }
                
                rcData.track2Len = writeBuffer[nOff++];
                if(rcData.track2Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track2Data, 0, rcData.track2Len);
                    nOff += rcData.track2Len;
                }
                
                // Four unsigned big-endian bytes, e.g. 00 00 01 04 gives 260.
                rcData.chipDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.chipDataLen > 0)
                {
                	// chipData must be at least chipDataLen long; otherwise the copy throws after
                	// the earlier fields are already set.
                	System.arraycopy(writeBuffer, nOff, rcData.chipData, 0, rcData.chipDataLen);
                    nOff += rcData.chipDataLen;
                }
                

                rcData.additionalDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.additionalDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.additionalData, 0, rcData.additionalDataLen);
                    nOff += rcData.additionalDataLen;
                }
            }
        	catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        	}
        
            return response;
        }
        
        
        /**
         * Request: sid, two rspCode bytes, then op1 and op2, each as a 4-byte big-endian length
         * followed by that many bytes. rspCode needs at least two bytes, and opNData is read only
         * when its length is positive. The reply layout is the same as in performTransactionEx.
         */
        public final int completeEx(byte sid, byte[] rspCode, int op1Len, byte[] op1Data, int op2Len, byte[] op2Data, EMVCLRcDataEx rcData)
		{
			int response = -1;
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "completeEx");
			
		    byte[] writeBuffer = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		    // the first 4 bytes carry the length of the rest
		    int nOff = 4;
	        
		    try
            {
        	    //BYTE  sid
        	    //BYTE  rspCode[2]
        	    writeBuffer[nOff++] = sid;
        	    writeBuffer[nOff++] = rspCode[0];
        	    writeBuffer[nOff++] = rspCode[1];
        	    
        	    //INT32 Op1Len
        	    //BYTE  Op1Data[Op1Len]
        	    writeBuffer[nOff++] = (byte)((op1Len) >> 24);
        	    writeBuffer[nOff++] = (byte)((op1Len) >> 16);
                writeBuffer[nOff++] = (byte)((op1Len) >> 8);
                writeBuffer[nOff++] = (byte)(op1Len);
                
        	    if(op1Len > 0)
        	    {
        	    	// op1Data must hold op1Len bytes and the whole request must fit in 8192.
        	    	// Otherwise this throws before the service is called and -1 is returned.
        	    	System.arraycopy(op1Data, 0, writeBuffer, nOff, op1Len);
        		    nOff += op1Len;
        	    }
                
                //INT32 Op2Len
        	    //BYTE  Op2Data[Op2Len]
        	    writeBuffer[nOff++] = (byte)((op2Len) >> 24);
        	    writeBuffer[nOff++] = (byte)((op2Len) >> 16);
        	    writeBuffer[nOff++] = (byte)((op2Len) >> 8);
        	    writeBuffer[nOff++] = (byte)(op2Len);
        	    
        	    if(op2Len > 0)
        	    {
        	    	System.arraycopy(op2Data, 0, writeBuffer, nOff, op2Len);
        		    nOff += op2Len;
        	    }
                
                // The length excludes its own 4 bytes. With op1Len 2 and op2Len 0, nOff ends at
                // 17, so 13 (00 00 00 0D) is written.
                nOff -= 4;
                writeBuffer[0] = (byte)((nOff) >> 24);
        	    writeBuffer[1] = (byte)((nOff) >> 16);
                writeBuffer[2] = (byte)((nOff) >> 8);
                writeBuffer[3] = (byte)(nOff);
                
                
                // This result is returned even if parsing the reply below throws.
                response = mService.completeEx(writeBuffer);

                // INT32 Length of the reply, not used
                nOff = 0;
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                
                
                rcData.sid = writeBuffer[nOff++];
                
                System.arraycopy(writeBuffer, nOff, rcData.dateTime, 0, 15);
                nOff += 15;
                
                rcData.track1Len = writeBuffer[nOff++];
                if(rcData.track1Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track1Data, 0, rcData.track1Len);
                    nOff += rcData.track1Len;
                }
                
                rcData.track2Len = writeBuffer[nOff++];
                if(rcData.track2Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track2Data, 0, rcData.track2Len);
                    nOff += rcData.track2Len;
                }
                
                
                rcData.chipDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.chipDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.chipData, 0, rcData.chipDataLen);
                    nOff += rcData.chipDataLen;
                }
                

                rcData.additionalDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.additionalDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.additionalData, 0, rcData.additionalDataLen);
                    nOff += rcData.additionalDataLen;
                }
                
            }
        	catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        	}
            
		    return response;
		}



        
        /**
         * Sends tagNum as 2 bytes and the transaction data with a 4-byte length. Then come
         * selectedAidLen (1 byte) and the two response lengths (4 bytes each), with no data after
         * them. The reply overwrites those three lengths and fills selectedAid, selectAidRsp and
         * selectPpseRsp, so detectedTxnData is both input and output.
         */
        public final int detectTransactionEx(EMVCLDetectTxnData detectedTxnData)
        {
            int response = -1;
            EMVCLTool.Debugger.c_addStr("EMVCLClass", "detectTransactionEx");
			
            byte[] writeBuffer = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            // the first 4 bytes carry the length of the rest
		    int nOff = 4;
		    
	    	try
        	{
                //Transaction data
                writeBuffer[nOff++] = (byte)(detectedTxnData.tagNum >> 8);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.tagNum);
        	    
	    		writeBuffer[nOff++] = (byte)(detectedTxnData.transactionDataLen >> 24);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.transactionDataLen >> 16);
                writeBuffer[nOff++] = (byte)(detectedTxnData.transactionDataLen >> 8);
                writeBuffer[nOff++] = (byte)(detectedTxnData.transactionDataLen);
                if(detectedTxnData.transactionDataLen > 0)
                {
                    System.arraycopy(detectedTxnData.transactionData, 0, writeBuffer, nOff, detectedTxnData.transactionDataLen);
                    nOff += detectedTxnData.transactionDataLen;
                }
                
                //Select data
                writeBuffer[nOff++] = detectedTxnData.selectedAidLen;
                //Select AID response
	    		writeBuffer[nOff++] = (byte)(detectedTxnData.selectAidRspLen >> 24);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.selectAidRspLen >> 16);
                writeBuffer[nOff++] = (byte)(detectedTxnData.selectAidRspLen >> 8);
                writeBuffer[nOff++] = (byte)(detectedTxnData.selectAidRspLen);
                
                //Select PPSE response
                writeBuffer[nOff++] = (byte)(detectedTxnData.selectPpseRspLen >> 24);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.selectPpseRspLen >> 16);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.selectPpseRspLen >> 8);
        	    writeBuffer[nOff++] = (byte)(detectedTxnData.selectPpseRspLen);

                nOff -= 4;
                // Written low byte first but to the same positions, so the header is big-endian as
                // in the other methods.
                writeBuffer[3] = (byte)(nOff);
                writeBuffer[2] = (byte)(nOff >> 8);
                writeBuffer[1] = (byte)(nOff >> 16);
                writeBuffer[0] = (byte)(nOff >> 24);
                
                
                response = mService.detectTransactionEx(writeBuffer);
                
                // INT32 Length of the reply, not used
                nOff = 0;
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);

                // Signed single byte as in performTransactionEx; only 1 to 127 copies AID bytes.
                detectedTxnData.selectedAidLen = writeBuffer[nOff++];
                if(detectedTxnData.selectedAidLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectedAid, 0, detectedTxnData.selectedAidLen);
                    nOff += detectedTxnData.selectedAidLen;
                }
                
                detectedTxnData.selectAidRspLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(detectedTxnData.selectAidRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectAidRsp, 0, detectedTxnData.selectAidRspLen);
                    nOff += detectedTxnData.selectAidRspLen;
                }
                
                detectedTxnData.selectPpseRspLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(detectedTxnData.selectPpseRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectPpseRsp, 0, detectedTxnData.selectPpseRspLen);
                    nOff += detectedTxnData.selectPpseRspLen;
                }
            }
        	catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        	}
            return response;
        }
        
        /**
         * Sends a request with length 0 and returns the service result unchanged; an exception
         * gives -1.
         */
        public final int cancelTransaction()
        {
            int response = -1;
            EMVCLTool.Debugger.c_addStr("EMVCLClass", "cancelTransaction");
        	
            byte[] writeBuffer = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

			try
        	{
				writeBuffer[0] = (byte)(0);
				writeBuffer[1] = (byte)(0);
				writeBuffer[2] = (byte)(0);
				writeBuffer[3] = (byte)(0);

				response = mService.cancelTransaction(writeBuffer);
				if (response != 0)
				{
					return response;
				}
        	}
			catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        		response = -1;
        	}
			return response;
        }

        /**
         * The request order differs from the other calls. Four INT32 headers (version, tagNum,
         * transactionDataLen, requestedCardTagLen) come first, then the two data blocks, then four
         * INT16 sizes. The reply starts with four INT16 lengths, followed by the four blocks in
         * the same order.
         */
        public final int getCardData(EMVCLGetCardData cardData)
        {
            int response = -1;
            EMVCLTool.Debugger.c_addStr("EMVCLClass", "getCardData");

            byte[] writeBuffer = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            // the first 4 bytes carry the length of the rest
            int nOff = 4;

            try
            {
                writeBuffer[nOff++] = (byte)(cardData.version >> 24);
                writeBuffer[nOff++] = (byte)(cardData.version >> 16);
                writeBuffer[nOff++] = (byte)(cardData.version >> 8);
                writeBuffer[nOff++] = (byte)(cardData.version);

                writeBuffer[nOff++] = (byte)(cardData.tagNum >> 24);
                writeBuffer[nOff++] = (byte)(cardData.tagNum >> 16);
                writeBuffer[nOff++] = (byte)(cardData.tagNum >> 8);
                writeBuffer[nOff++] = (byte)(cardData.tagNum);

                writeBuffer[nOff++] = (byte)(cardData.transactionDataLen >> 24);
                writeBuffer[nOff++] = (byte)(cardData.transactionDataLen >> 16);
                writeBuffer[nOff++] = (byte)(cardData.transactionDataLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.transactionDataLen);

                writeBuffer[nOff++] = (byte)(cardData.requestedCardTagLen >> 24);
                writeBuffer[nOff++] = (byte)(cardData.requestedCardTagLen >> 16);
                writeBuffer[nOff++] = (byte)(cardData.requestedCardTagLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.requestedCardTagLen);

                //Transaction data
                if(cardData.transactionDataLen > 0)
                {
                    // Data starts after all four headers, so this block always begins at offset
                    // 20, and the tag block at 20 + transactionDataLen.
                    System.arraycopy(cardData.transactionData, 0, writeBuffer, nOff, cardData.transactionDataLen);
                    nOff += cardData.transactionDataLen;
                }

                //Requested card tags
                if(cardData.requestedCardTagLen > 0)
                {
                    System.arraycopy(cardData.requestedCardTag, 0, writeBuffer, nOff, cardData.requestedCardTagLen);
                    nOff += cardData.requestedCardTagLen;
                }

                //Buffer sizes of the reply, INT16 each
                writeBuffer[nOff++] = (byte)(cardData.selectedAidLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.selectedAidLen);
                writeBuffer[nOff++] = (byte)(cardData.selectAidRspLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.selectAidRspLen);
                writeBuffer[nOff++] = (byte)(cardData.selectPpseRspLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.selectPpseRspLen);
                writeBuffer[nOff++] = (byte)(cardData.gotCardDataLen >> 8);
                writeBuffer[nOff++] = (byte)(cardData.gotCardDataLen);

                // E.g. transactionDataLen 10 and requestedCardTagLen 3 give 16 + 10 + 3 + 8 = 37,
                // sent as 00 00 00 25.
                nOff -= 4;
                writeBuffer[0] = (byte)(nOff >> 24);
                writeBuffer[1] = (byte)(nOff >> 16);
                writeBuffer[2] = (byte)(nOff >> 8);
                writeBuffer[3] = (byte)(nOff);

                response = mService.getCardData(writeBuffer);

                // INT32 Length of the reply, not used
                nOff = 0;
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);
                EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]);

                // Cast to short: 01 2C reads as 300, but 80 00 and above turn negative, and that
                // block is then neither copied nor stepped over.
                cardData.selectedAidLen = (short)(
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0));
                cardData.selectAidRspLen = (short)(
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0));
                cardData.selectPpseRspLen = (short)(
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0));
                cardData.gotCardDataLen = (short)(
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0));

                // The blocks follow the four lengths back to back. Each destination array must be
                // at least as long as its length, or the copy throws.
                if(cardData.selectedAidLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.selectedAid, 0, cardData.selectedAidLen);
                    nOff += cardData.selectedAidLen;
                }

                if(cardData.selectAidRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.selectAidRsp, 0, cardData.selectAidRspLen);
                    nOff += cardData.selectAidRspLen;
                }

                if(cardData.selectPpseRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.selectPpseRsp, 0, cardData.selectPpseRspLen);
                    nOff += cardData.selectPpseRspLen;
                }

                if(cardData.gotCardDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.gotCardData, 0, cardData.gotCardDataLen);
                    nOff += cardData.gotCardDataLen;
                }
            }
        	catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        	}
            return response;
        }
        

		/*
		 * Holds at most one callback per event type. Registering again for the same ID overwrites the
		 * stored field.
		 */
	    
		/**
		 * Stores the callback for eventID in the matching field, replacing any earlier one, then
		 * asks the service to register the event. Returns -1 on a type mismatch or if the call
		 * throws. Otherwise it returns the service's own result unchanged.
		 */
		public final int specialEventRegister(byte eventID, ISpecialEvent event)
		{
			boolean flag;

			EMVCLTool.Debugger.c_addStr("EMVCLClass", "specialEventRegister");
            // Java zero-fills the buffer, so every byte after index 5 goes to the service as 0.
            byte[] send = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];			
            EMVCLTool.Debugger.addInt("EMVCLClass", "eventID", eventID);
            
            // Some event IDs are mapped to a different ID before being sent to the service
			switch (eventID)
			{
	        	
                case d_EMVCL_EVENTID_CANCEL_TRANSACTION:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CANCEL_TRANSACTION");
                    flag = event instanceof IEventEMVCLCancelTransaction;
                    if (flag)
                    {
                    	internalEventCancelTransaction = (IEventEMVCLCancelTransaction)event;
                    }
                    break;  
                    
                case d_EMVCL_EVENTID_SHOW_MESSAGE:
                    EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_MESSAGE");
                    flag = event instanceof IEventEMVCLShowMessage;
                    if (flag)
                    {
                        internalEventShowMessage =  (IEventEMVCLShowMessage)event; 
                    }                
                    break;
                    
                    
                case d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX");
                    flag = event instanceof IEventEMVCLShowVirtualPIN;
                    if (flag)
                    {
                    	internalEventShowVirtualPIN = (IEventEMVCLShowVirtualPIN)event;
                    }
                    // Local IDs and service IDs are separate numbering spaces. The local 0xC2 is
                    // sent as 0x18, while a local 0x18 is sent as 0x13. When adding or changing a
                    // case, check the target byte against the other cases, not against the local
                    // case labels.
                    eventID = d_EMVCL_EVENTID_CB_FUN_008;
                    break;  
                    
                case d_EMVCL_EVENTID_GET_PIN_DONE:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_GET_PIN_DONE");
                    flag = event instanceof IEventEMVCLGetPINDone;
                    if (flag) {
                    	internalEventGetPINDone = (IEventEMVCLGetPINDone)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_002;
                    break;
                    
                case d_EMVCL_EVENTID_EXCEPTION_FILE_CHECK:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_EXCEPTION_FILE_CHECK");
                    flag = event instanceof IEventEMVCLExceptionFileCheck;
                    if (flag) {
                    	internalEventExceptionFileCheck = (IEventEMVCLExceptionFileCheck)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_025;
                    break;

                case d_EMVCL_EVENTID_SHOW_PIN_DIGIT:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_PIN_DIGIT");
                    flag = event instanceof IEventEMVCLShowPINDigit;
                    if (flag) {
                    	internalEventShowPINDigit = (IEventEMVCLShowPINDigit)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_001;
                    break;
                    
                case d_EMVCL_EVENTID_AID_KERNEL_ID_COMBINATION_CONFIRM:
                	
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AID_KERNEL_ID_COMBINATION_CONFIRM");
                    flag = event instanceof IEventEMVCLAIDKenrelIDCombinationConfirm;
                    if (flag) {
                    	internalEMVCLAIDKenrelIDCombinationConfirm = (IEventEMVCLAIDKenrelIDCombinationConfirm)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_027;
                    break;
                    
                case d_EMVCL_EVENTID_PROC_STATE:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PROC_STATE");
                    flag = event instanceof IEventEMVCLProcState;
                    if (flag) {
                    	internalEventProcState = (IEventEMVCLProcState)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_011;
                    break;
                    
                case d_EMVCL_EVENTID_OUTPUT_CARD_APDU:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_OUTPUT_CARD_APDU");
                    flag = event instanceof IEventEMVCLOutputCardApdu;
                    if (flag) {
                    	internalEventOutputCardApdu = (IEventEMVCLOutputCardApdu)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_010;
                    break;

                case d_EMVCL_EVENTID_APP_LIST_V4:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V4");
                    flag = event instanceof IEventEMVCLAppListV4;
                    if (flag) {
                    	internalEventAppListV4 = (IEventEMVCLAppListV4)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_014;
                    break;
                    
                case d_EMVCL_EVENTID_APP_LIST_V3:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V3");
                    flag = event instanceof IEventEMVCLAppListV3;
                    if (flag) {
                    	internalEventAppListV3 = (IEventEMVCLAppListV3)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_017;
                    break;               
                    
                case d_EMVCL_EVENTID_SHOW_PIN_BYPASS:
                    EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_PIN_BYPASS");
                    flag = event instanceof IEventEMVCLShowPinBypass;
                    if (flag)
                    {
                    	internalEventShowPinBypass = (IEventEMVCLShowPinBypass)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_003;
                    break;   
                    
                case d_EMVCL_EVENTID_PIN_BYPASS:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PIN_BYPASS");
                    flag = event instanceof IEventEMVCLPinBypass;
                    if (flag) {
                    	internalEventPinBypass = (IEventEMVCLPinBypass)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_004;
                    break;
                    
                case d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM");
                    flag = event instanceof IEventEMVCLCancelPinConfirm;
                    if (flag)
                    {
                    	internalEventCancelPinConfirm = (IEventEMVCLCancelPinConfirm)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_005;
                    break;
                    
                case d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT");
                    flag = event instanceof IEventEMVCLOfflinePinVerifyResult;
                    if (flag)
                    {
                    	internalEventOfflinePinVerifyResult =(IEventEMVCLOfflinePinVerifyResult)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_009;
                    break;
                    
                case EVENT_EMVCL_PIN_TRY_COUNTER:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg EVENT_EMVCL_PIN_TRY_COUNTER");
                    flag = event instanceof IEventEMVCLPinTryCounter;
                    if (flag)
                    {
                    	internalEventPinTryCounter = (IEventEMVCLPinTryCounter)event;
                    }
                    eventID = d_EMVCL_EVENTID_CB_FUN_007;
                    break;
	        	
			// Sent to the service under its own ID. The same holds for 0xC0, 0xC1, 0x04, 0x0F and
			// 0x10, which leave eventID untouched.
			case d_EMVCL_EVENTID_LED_PIC_SHOW:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_LED_PIC_SHOW");
				flag = event instanceof IEventEMVCLLEDPicShow;
				if(flag) {
					internalEventLedPicShow = (IEventEMVCLLEDPicShow) event;
					// The LED helper is created only on the first successful LED registration.
					// Later re-registrations reuse it.
					if (clLED == null) {
						clLED = new ClessLed();				
					}
				}
				break;	
				
			case d_EMVCL_EVENTID_AUDIO_INDICATION:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AUDIO_INDICATION");
				flag = event instanceof IEventEMVCLAudioIndication;
				if(flag) {
					internalEventAudioIndication = (IEventEMVCLAudioIndication) event;
				}
				break;	
				
			case d_EMVCL_EVENTID_NON_EMV_CARD:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_NON_EMV_CARD");
				flag = event instanceof IEventEMVCLNonEMVCard;
				if(flag) {
					internalEventNonEMVCard = (IEventEMVCLNonEMVCard) event;
				}
				eventID = d_EMVCL_EVENTID_CB_FUN_018;
				break;
				
			case d_EMVCL_EVENTID_CPB_ONL_PIN:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CPB_ONL_PIN");
				flag = event instanceof IEventEMVCLCPBOnlPin;
				if(flag) {
					internalEventCPBOnlPin = (IEventEMVCLCPBOnlPin) event;
				}
				eventID = d_EMVCL_EVENTID_CB_FUN_016;
				break;
				
			case d_EMVCL_EVENTID_PRE_NON_EMV_CARD:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PRE_NON_EMV_CARD");
				flag = event instanceof IEventEMVCLPreNonEMVCard;
				if(flag) {
					internalEventPreNonEMVCard = (IEventEMVCLPreNonEMVCard) event;
				}
				eventID = d_EMVCL_EVENTID_CB_FUN_019;
				break;
		
			case d_EMVCL_EVENTID_DEBUG_MSG:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_DEBUG_MSG");
				flag = event instanceof IEventEMVCLDebugMsg;
				if(flag) {
					internalEventDebugMsg = (IEventEMVCLDebugMsg) event;
				}
				break;
		
			case d_EMVCL_EVENTID_RMR_DATA_EXCHANGE:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_RMR_DATA_EXCHANGE");
				flag = event instanceof IEventEMVCLRMRDataExchange;
				if(flag) {
					internalEventRMRDataExchange = (IEventEMVCLRMRDataExchange) event;
				}
				break;

			case d_EMVCL_EVENTID_AEF_ONL_PIN:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AEF_ONL_PIN");
				flag = event instanceof IEventEMVCLAEFOnlinePIN;
				if(flag) {
					internalEventAEFOnlPin = (IEventEMVCLAEFOnlinePIN) event;
				}
				eventID = d_EMVCL_EVENTID_CB_FUN_021;
				break;

	        case d_EMVCL_EVENTID_APP_LIST_V2:
	        	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V2");
	            flag = event instanceof IEventEMVCLAppListV2;
	            if(flag)
	            	internalEventAppListV2 = (IEventEMVCLAppListV2)event;
	        	eventID = d_EMVCL_EVENTID_CB_FUN_020;
                break;
                
	        default:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Not define event ID ");
				// Unknown IDs pass the type check and are forwarded to the service unchanged. No
				// local handler is stored, and this path accepts even a null event.
				flag = true;
				break;
			}
			// flag is true for a matching type and for unknown IDs. It is false only when a known
			// ID gets a null or mismatched callback.
			EMVCLTool.Debugger.addStr("EMVCLClass", "Check INSTANCEOF, Result : "+flag);
			// A null event or one of the wrong type ends here. Nothing is sent, and the handler
			// registered earlier for that ID stays in place.
			if (flag == false)
				return -1;
			else
			{
         		try
			    {
         			// bytes 0-3 header, byte 4 event ID, byte 5 register flag
	        		send[4] = eventID;
	        		send[5] = 1;
	        		send[0] = 0x00;
	        		send[1] = 0x00;
	        		send[2] = 0x00;
	        		send[3] = 0x02;            
	        		// All six header bytes are written before this call, so their assignment order
	        		// above does not matter.
	        		return mService.specialEventRegister(send);
			    } 
			    catch (Exception e)
			    {
			    	// Every exception, including a remote failure or a null service, is logged and
			    	// reported as -1. This matches the type-mismatch result, so callers cannot
			    	// tell them apart.
			    	EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			    	return -1;
			    	
			    }
			}

		}
        
        
		

		/*
		 * Each method packs a request into one 8192-byte buffer and sends it through mService. Bytes 0–3
		 * hold the header length, bytes 4–7 the request code, bytes 8–11 the payload length, and the
		 * payload starts at 12. The reply is then read back from the same buffer.
		 */

    // 加密info set
    public final int secureDataEncryptInfoSet(EMVCLSecureDataInfo secureDataInfo) {
      EMVCLTool.Debugger.c_addStr(TAG, "secureDataEncryptInfoSet(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      // Only 8180 bytes fit after the 12-byte prefix. A longer payload throws
      // ArrayIndexOutOfBoundsException, and the method returns -1.
      byte[] pBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
      int Idx = 0;
      int SvcID;
      final int iAddr = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        // These are the four bytes of the request code. The three methods differ only in the last
        // byte: 0x01, 0x02 or 0x03.
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x01;

        // payload positions are relative to iAddr
        Idx = 0;

        // Ints are written most significant byte first, so version 3 goes out as 00 00 00 03.
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 0);

        pBuf[iAddr + Idx++] = secureDataInfo.keyType;

        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 0);

        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 0);

        pBuf[iAddr + Idx++] = secureDataInfo.cipherMethod;

        pBuf[iAddr + Idx++] = secureDataInfo.ICVLen;
        // ICVLen is a signed byte, so 0x80–0xFF skip the copy while the length byte is still sent.
        // If ICV is shorter than ICVLen, arraycopy throws and -1 is returned.
        if (secureDataInfo.ICVLen > 0) {
          System.arraycopy(
              secureDataInfo.ICV,
              0,
              pBuf,
              iAddr + Idx,
              secureDataInfo.ICVLen);
          Idx += secureDataInfo.ICVLen;
        }

        pBuf[iAddr + Idx++] = secureDataInfo.SKLen;
        if (secureDataInfo.SKLen > 0) {
          System.arraycopy(
              secureDataInfo.SK,
              0,
              pBuf,
              iAddr + Idx,
              secureDataInfo.SKLen);
          Idx += secureDataInfo.SKLen;
        }

        // Without the version 3 block the payload is 21 + ICVLen + SKLen bytes.
        pBuf[iAddr + Idx++] = secureDataInfo.checksumType;
        pBuf[iAddr + Idx++] = secureDataInfo.paddingMethod;
        pBuf[iAddr + Idx++] = secureDataInfo.LRCIncluded;
        pBuf[iAddr + Idx++] = secureDataInfo.SS_ESIncluded;
        pBuf[iAddr + Idx++] = secureDataInfo.isKSNFixed;

        // Version 3 and above appends 16 + macICVLen bytes. With ICVLen 8, SKLen 0 and macICVLen 8
        // the payload is 53 bytes and the header length is 61.
        if (secureDataInfo.version >= 3) {

          // Only the low eight bits of these fields are sent.
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.derivedKeyUsage;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.derivedKeyType;

          pBuf[iAddr + Idx++] = secureDataInfo.macPara;
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 24);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 16);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 8);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 0);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 24);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 16);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 8);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 0);
          pBuf[iAddr + Idx++] = secureDataInfo.macCipherMethod;

          pBuf[iAddr + Idx++] = secureDataInfo.macICVLen;
          if (secureDataInfo.macICVLen > 0) {
            System.arraycopy(
                secureDataInfo.macICV,
                0,
                pBuf,
                iAddr + Idx,
                secureDataInfo.macICVLen);
            Idx += secureDataInfo.macICVLen;
          }

          pBuf[iAddr + Idx++] = secureDataInfo.macIsKSNFixed;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.macDerivedKeyUsage;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.macDerivedKeyType;
        }

        // header length counts everything after the first four bytes
        HeadLen[i = 0] = (byte) (Idx + 8 >> 24);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 16);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 8);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 0);
        pBuf[i + 0] = HeadLen[i];

        // The data length is the payload size Idx alone, without the 12-byte prefix.
        DataLen[i = 0] = (byte) (Idx >> 24);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (Idx >> 16);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (Idx >> 8);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (Idx >> 0);
        pBuf[i + 8] = DataLen[i];

        // If mService is null, this throws NullPointerException before Rtn changes, so -1 is
        // returned.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        // A nonzero dispatch result is returned as is, and the reply buffer is not read.
        if (Rtn != 0) {
          return Rtn;
        }

        // Reply bytes 4–7 hold the reply length. Zero, or a value with the top bit set, means
        // there is no return code, and 0 is returned.
        DataLen[i = 0] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        // Reply byte 10 (4 + 4 + 2) says how many return-code bytes follow it, from 0 to 4.
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            // A single byte is taken signed, so 0xFF gives -1. The wider cases below are assembled
            // unsigned.
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            // With the top bit set the int wraps, so FF FF FF FF gives -1.
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          // Any other count only logs, and Rtn keeps the 0 from the dispatch.
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "secureDataEncryptInfoSet, Rtn", Rtn);

      } catch (Exception e) {
        // An exception before dispatch leaves -1. An exception after it returns the value Rtn
        // already holds.
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }

    // 白名單set
    public final int whitelistSet(byte index, byte[] CardNum, int CardNumLength) {
      EMVCLTool.Debugger.c_addStr(TAG, "whitelistSet(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      byte[] pBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
      int Idx = 0;
      int SvcID;
      final int iAddr = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x02;

        // payload positions are relative to iAddr
        Idx = 0;

        // The payload is the index byte, a four-byte length, then the card number bytes.
        pBuf[iAddr + Idx++] = index;

        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 24);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 16);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 8);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 0);

        // CardNum must hold at least CardNumLength bytes, or arraycopy throws and -1 is returned.
        // A length of zero or less sends no number bytes.
        if (CardNumLength > 0) {
          System.arraycopy(
              CardNum, 0, pBuf, iAddr + Idx, CardNumLength);
          Idx += CardNumLength;
        }

        // header length counts everything after the first four bytes
        HeadLen[i = 0] = (byte) (Idx + 8 >> 24);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 16);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 8);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += 1] = (byte) (Idx + 8 >> 0);
        pBuf[i + 0] = HeadLen[i];

        // data length: index byte, length field and the card number
        DataLen[i = 0] = (byte) (CardNumLength + 5 >> 24);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (CardNumLength + 5 >> 16);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (CardNumLength + 5 >> 8);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += 1] = (byte) (CardNumLength + 5 >> 0);
        pBuf[i + 8] = DataLen[i];

        // The reply is decoded the same way as in secureDataEncryptInfoSet.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        if (Rtn != 0) {
          return Rtn;
        }

        DataLen[i = 0] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "whitelistSet, Rtn", Rtn);

      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }

    // 用於設定遮罩字元
    public final int setMaskChar(byte maskChar) {
      EMVCLTool.Debugger.c_addStr(TAG, "setMaskChar(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      byte[] pBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
      int Idx = 0;
      int SvcID;
      final int iAddr = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x03;

        // payload positions are relative to iAddr
        Idx = 0;

        // The payload is this single byte, so both length fields below are constants.
        pBuf[iAddr + Idx++] = maskChar;

        // 9 is the 8 bytes of request code and data length plus the one payload byte.
        HeadLen[0] = (byte) (9 >> 24);
        pBuf[0 + 0] = HeadLen[0];
        HeadLen[0 + 1] = (byte) (9 >> 16);
        pBuf[0 + 1] = HeadLen[0 + 1];
        HeadLen[0 + 2] = (byte) (9 >> 8);
        pBuf[0 + 2] = HeadLen[0 + 2];
        HeadLen[0 + 3] = (byte) (9 >> 0);
        pBuf[0 + 3] = HeadLen[0 + 3];

        // The data length of 1 covers only the mask character.
        DataLen[0] = (byte) (1 >> 24);
        pBuf[8] = DataLen[0];
        DataLen[0 + 1] = (byte) (1 >> 16);
        pBuf[8 + 1] = DataLen[0 + 1];
        DataLen[0 + 2] = (byte) (1 >> 8);
        pBuf[8 + 2] = DataLen[0 + 2];
        DataLen[0 + 3] = (byte) (1 >> 0);
        pBuf[8 + 3] = DataLen[0 + 3];

        // The reply is decoded the same way as in secureDataEncryptInfoSet.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        if (Rtn != 0) {
          return Rtn;
        }

        DataLen[i = 0] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];
        DataLen[i += 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "setMaskChar, Rtn", Rtn);

      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }

		/*
		 * Client-side wrapper around the EMV contactless service: each call is packed into a byte buffer
		 * and passed through IEMVCLAPI.serviceDispatch.
		 */
		/*
		 * Every method builds a fixed request in a fresh buffer and sends it. It then decodes the
		 * reply from that same buffer, so the service is expected to write its answer in place.
		 */
	
        //MaskPANDigits1To6
        public final int maskPANDigits1To6( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskPANDigits1To6(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            // Fresh per call; the decoding below reads no further than index 14.
            byte[] abInBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                // Bytes 0-3 are a big-endian count of the bytes after them: 15 bytes written minus
                // 4 gives 11. It must be updated whenever the parameter block changes size.
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                // The cast keeps only the low 8 bits, so byte 7 carries 0x04 and the command bytes
                // go out as 00 00 16 04.
                abInBuf[7] = (byte) d_CMD_EMVCL_SECURE_DATA_MASK_SET;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                // Bytes 8-11 form another big-endian 32-bit field, 3 here and 1 in
                // getLastErrorINTERNAL.
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = d_TYPE_MASK_PAN_1_TO_6;
                // Byte 12 is the only request byte that differs between the four mask methods (1,
                // 2, 3, 4). Byte 13 is 1, ahead of the one-byte sbMask at byte 14.
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                // Any exception while building or dispatching, including a null mService, skips
                // reply decoding entirely.
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                // The service's own nonzero code wins over anything in the buffer, so callers
                // cannot tell it apart from a decoded value of the same number.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);           
                // An empty or negative length ends here with nReturn, which is 0 at this point.
                if(nReturn_Len <= 0 ) return nReturn;
                // Byte 10 gives the width in bytes of the result value, which starts at byte 11 in
                // big-endian order.
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // A one-byte result is sign-extended, so 0xFF returns -1. The wider cases are
                    // read unsigned, so 00 FF in the two-byte case returns 255.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    // Example: bytes 01 2C give 0x0100 + 0x2C = 300.
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    // A first byte of 0x80 or more sets the sign bit, so a four-byte result can
                    // come back negative.
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    // A width outside 0-4 is only logged, and the method returns 0, the same as a
                    // width of 0.
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                // A failure in debug logging does not change the result; the decoded value is
                // returned either way.
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskPANDigits1To6, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskPANDigits1To6

        //MaskPANDigits13To16
        public final int maskPANDigits13To16( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskPANDigits13To16(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte) d_CMD_EMVCL_SECURE_DATA_MASK_SET;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = d_TYPE_MASK_PAN_13_TO_16;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());    
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            
            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);
            
                // The service's nonzero code is returned before the reply buffer is examined.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
            
                if(nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");                
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskPANDigits13To16, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskPANDigits13To16
	
	//MaskEXPDigits1To4
        public final int maskEXPDigits1To4( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskEXPDigits1To4(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte) d_CMD_EMVCL_SECURE_DATA_MASK_SET;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = d_TYPE_MASK_EXP;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());    
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            
            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);
            
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);           
            
                if(nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");                
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskEXPDigits1To4, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskEXPDigits1To4
	
	//MaskCSCDigits1To3
        public final int maskCSCDigits1To3( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskCSCDigits1To3(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte) d_CMD_EMVCL_SECURE_DATA_MASK_SET;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = d_TYPE_MASK_CSC;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
                if(nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskCSCDigits1To3, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskCSCDigits1To3

        //getLastErrorINTERNAL
        public final int getLastErrorINTERNAL() {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","getLastError(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                // Only bytes 4-11 follow the length field, so the count is 8 instead of 11.
                abInBuf[3] = (byte)8;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                // As in the mask methods, the cast leaves 0x08 in byte 7, giving command bytes 00
                // 00 16 08.
                abInBuf[7] = (byte) d_CMD_EMVCL_GET_LAST_ERROR;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                // Nothing is written past index 11; the rest of the buffer stays zero.
                abInBuf[11] = (byte)1;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            int nReturn_Len;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                // The service's nonzero code is returned before the reply buffer is examined.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
                // An empty or negative reply length returns 0 here, the same value as a zero-width
                // result.
                if(nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                    // Unlike the mask methods, a zero width is set explicitly. The result is the
                    // same 0 either way.
                    MyReturn = 0;
                } else if (sbParamLengthBufLen == 0x01) {
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                // Only the low 16 bits are logged. For example, 0x1A2B logs as "1A2B" and -1 as
                // "FFFF", while the full int is still returned.
                short shRtn = (short)MyReturn;
                Log.d("EMVCLClass", "shRtn : " + String.format("%02X", shRtn));
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END getLastErrorINTERNAL

		/*
		 * Each method fills an 8192-byte buffer, passes it to mService.serviceDispatch and then reads
		 * the reply from the same buffer.
		 */
		
		/**
		 * The header is built by hand: bytes 0..3 are 8 big-endian, bytes 4..7 are 5641 big-endian
		 * (00 00 16 09), and bytes 8..11 are 1.
		 */
		public final int detectCardINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "detectCard(DP)");
			
			byte[]	byteBuf;
			int		rtn = 0;

			try
			{
				// request header for the detect-card service call
				byteBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
				byteBuf[4] = 0;
				byteBuf[5] = 0;
				byteBuf[6] = (byte) (d_CMD_EMVCL_DETECT_CARD >> 8);
				byteBuf[7] = (byte) d_CMD_EMVCL_DETECT_CARD;
				byteBuf[0] = 0;
				byteBuf[1] = 0;
				byteBuf[2] = 0;
				byteBuf[3] = 8;
				byteBuf[8] = 0;
				byteBuf[9] = 0;
				byteBuf[10] = 0;
				byteBuf[11] = 1;

				rtn = mService.serviceDispatch(byteBuf);
				try
				{
					int returnCode = EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[3]);
					returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[2])<<8;
					returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[1])<<16;
					returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[0])<<24;
					// A nonzero dispatch result is returned as is and the reply is not read.
					if(rtn != 0)
					{
						return rtn;
					}
					else
					{
						int totalLen = 0;
						// Bytes 4..7 hold a big-endian reply length. If it is zero, rtn stays 0.
						totalLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[7])<<0;
						totalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[6])<<8;
						totalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[5])<<16;
						totalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[4])<<24;
						if(totalLen > 0)
						{
							returnCode = 0;
							// byteBuf[10] holds the length of the return code that follows it
							switch(byteBuf[10])
							{
								case 0:
									break;
								// A one-byte code is sign-extended, so 0xFF gives -1. Longer codes
								// are read unsigned and big-endian.
								case 1:
									returnCode = byteBuf[11];
									break;
								case 2:
									returnCode = EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<8;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<0;
									break;
								case 3:
									returnCode = EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<16;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<8;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[13])<<0;
									break;
								case 4:
									returnCode = EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<24;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<16;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[13])<<8;
									returnCode += EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[14])<<0;
									break;
								// An unknown length leaves returnCode at 0, so the call reports 0.
								default:
									Log.d("EMVCLClass","Rtn code Len Error!");
									break;
							}
							rtn = returnCode;
							// Only the low 16 bits are logged. For example, 0x12345 logs as 2345.
							Log.d("EMVCLClass", "shRtn : " + String.format("%02X", (short)rtn));
						}
					}
				}
				catch(Exception ex)
				{
					Log.d("EMVCLClass", ex.toString());
				}
			}
			catch(Exception ex)
			{
				Log.d("EMVCLClass", ex.toString());
				// Only a failure before parsing gives -1. A parsing failure in the inner handler
				// keeps rtn.
				rtn = -1;
			}
			return rtn;
		}

		/**
		 * Fills the caller's capkIdList. dataLen is cleared first, so any early return reports no
		 * data.
		 */
		public final int listAllCapkIdINTERNAL(EMVCLByteBufData capkIdList)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "listAllCapkId(DP)");

			// 1: failure while packing or dispatching, 2: failure while unpacking the reply
			int failStage = 1;
			int idxTmp = 0;
			int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
			byte[] srvcPkt = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

			boolean isData = false;

			SrvcDispatchPacker srvcDispPktPack = new SrvcDispatchPacker();

			capkIdList.dataLen = 0;

			try
			{
				rtn = srvcDispPktPack.pack(d_CMD_EMVCL_LIST_ALL_CAPKID, srvcPkt, 0);
				if (rtn == 0)
				{
					if (srvcDispPktPack.getPackLen() > 0) {
						System.arraycopy(srvcDispPktPack.getPackBuf(), 0, srvcPkt, 0, srvcDispPktPack.getPackLen());
						rtn = mService.serviceDispatch(srvcPkt);
					}
				}

				if (rtn == 0) {
					// From here on, an exception maps to the second error code instead of the
					// first.
					failStage = 2;

					rtn = srvcDispPktPack.unpack(rtn, srvcPkt);

					if (rtn == 0) {
						rtn = srvcDispPktPack.getReturnCode();
						if (srvcDispPktPack.getDataLen() > 0) {
							idxTmp = srvcDispPktPack.getDataIndex();
							isData  = true;
						}
					}
				}

				// With no payload, the service return code is returned and dataLen stays 0.
				if (isData == false)
					return rtn;

				capkIdList.dataLen = 0;
				// The payload starts with a 4-byte big-endian length. For example, 00 00 00 0A
				// copies the next 10 bytes. A length with the top bit set is negative, so it is
				// only logged and nothing is copied.
				capkIdList.dataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<24;
				capkIdList.dataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<16;
				capkIdList.dataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<8;
				capkIdList.dataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<0;

				if (capkIdList.dataLen > 0) {

					boolean newAlloc = false;

					// An existing buffer is reused when it is long enough, and bytes past dataLen
					// are left as they were. Callers must use dataLen, not dataBuf.length.
					if (capkIdList.dataBuf == null) {
						newAlloc = true;
						EMVCLTool.Debugger.addStr("EMVCLClass", "listAllCapkId, dataBuf null");
					} else if (capkIdList.dataBuf.length < capkIdList.dataLen) {
						newAlloc = true;
						EMVCLTool.Debugger.addInt("EMVCLClass", "listAllCapkId, dataLen     ", capkIdList.dataLen);
						EMVCLTool.Debugger.addInt("EMVCLClass", "listAllCapkId, dataBuf Size", capkIdList.dataBuf.length);
					}

					if (newAlloc == true) {
						capkIdList.dataBuf = new byte[capkIdList.dataLen];
						EMVCLTool.Debugger.addStr("EMVCLClass", "listAllCapkId, new capkIdList.dataBuf");
					}
					System.arraycopy(srvcPkt, idxTmp, capkIdList.dataBuf, 0, capkIdList.dataLen);
				} else if (capkIdList.dataLen == 0) {
				} else {
					// capkIdList.dataLen Err
					EMVCLTool.Debugger.addInt("EMVCLClass", "listAllCapkId, capkIdList.dataLen Err", capkIdList.dataLen);
				}
			}
			catch(Exception ex)
			{
				Log.d("EMVCLClass", ex.toString());
				if (failStage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return rtn;
		}

		/**
		 * Stores the number of candidates. It is reset to 0 first, so a failed call leaves no
		 * candidates.
		 */
		public final int performCardAcquisitionINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "performCardAcquisition(DP)");

			int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
			byte[] srvcPkt = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

			boolean isData = false;
			int idxTmp = 0;

			SrvcDispatchPacker srvcDispPktPack = new SrvcDispatchPacker();

			// 1: failure while packing or dispatching, 2: failure while unpacking the reply
			int failStage = 1;
			acqCandidateNum = 0;

			try
			{
				rtn = srvcDispPktPack.pack(d_CMD_EMVCL_PERFORM_CARD_ACQUISITION, srvcPkt, 0);
				if (rtn == 0)
				{
					if (srvcDispPktPack.getPackLen() > 0) {
						System.arraycopy(srvcDispPktPack.getPackBuf(), 0, srvcPkt, 0, srvcDispPktPack.getPackLen());
						rtn = mService.serviceDispatch(srvcPkt);
					}
				}

				if (rtn == 0)
				{
					failStage = 2;

					rtn = srvcDispPktPack.unpack(rtn, srvcPkt);
					if (rtn == 0) {
						rtn = srvcDispPktPack.getReturnCode();
						if (srvcDispPktPack.getDataLen() > 0) {
							idxTmp = srvcDispPktPack.getDataIndex();
							isData  = true;
						}
					}
				}

				if (isData == true) {
					acqCandidateNum = 0;
					// The candidate count is a 4-byte big-endian value.
					acqCandidateNum += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24;
					acqCandidateNum += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16;
					acqCandidateNum += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8;
					acqCandidateNum += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0;
				}

			}
			catch(Exception ex)
			{
				Log.d("EMVCLClass", ex.toString());
				if (failStage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return rtn;
		}

		/**
		 * Makes no service call and returns the count from the last acquisition.
		 */
		public final int getCardAcquisitionAppNumINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getCardAcquisitionAppNum");
			return acqCandidateNum;
		}

		/**
		 * acq needs at least acqCandidateNum slots, and null slots are allocated. The result is
		 * the code of the last candidate only. With no candidates, the initial rtn is returned.
		 */
		public final int getCardAcquisitionAppDataINTERNAL(EMVCLCardAcquisitionData[] acq)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getCardAcquisitionAppData(DP)");

			int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

			int idxTmp = 0;

			int dataTotalLen = 0;

			for (int idx = 0; idx < acqCandidateNum; idx++) {

				if (acq[idx] == null) {
					acq[idx] = new EMVCLCardAcquisitionData();
				}

				// A fresh buffer per candidate keeps bytes from the previous reply out of this
				// one.
				byte[] srvcPkt = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
				SrvcDispatchPacker srvcDispPktPack = new SrvcDispatchPacker();

				// 1: failure while packing or dispatching, 2: failure while unpacking the reply
				int failStage = 1;

				boolean isData = false;

				try
				{
					// request parameters: candidate index, three zero bytes, flag 1
					srvcPkt[0] = (byte) (idx >> 8);
					srvcPkt[1] = (byte) (idx >> 0);
					srvcPkt[2] = 0;
					srvcPkt[3] = 0;
					srvcPkt[4] = 0;
					srvcPkt[5] = 1;

					// The 6 parameter bytes are passed in, and the packed request is copied back
					// over srvcPkt from offset 0. For example, idx 3 is sent as 00 03.
					rtn = srvcDispPktPack.pack(d_CMD_EMVCL_SEL_CARD_ACQUISITION, srvcPkt, 6);
					if (rtn == 0)
					{
						if (srvcDispPktPack.getPackLen() > 0) {
							System.arraycopy(srvcDispPktPack.getPackBuf(), 0, srvcPkt, 0, srvcDispPktPack.getPackLen());
							rtn = mService.serviceDispatch(srvcPkt);
						}
					}

					if (rtn == 0)
					{
						failStage = 2;

						rtn = srvcDispPktPack.unpack(rtn, srvcPkt);
						if (rtn == 0) {
							rtn = srvcDispPktPack.getReturnCode();
							if (srvcDispPktPack.getDataLen() > 0) {
								idxTmp = srvcDispPktPack.getDataIndex();
								isData = true;
							}
						}
					}

					// A candidate without payload is skipped and its entry keeps its earlier
					// fields.
					if (isData == false)
						continue;

					// The reply layout is a 4-byte total that is only logged, a 4-byte TLV length
					// and the TLV, then a 1-byte length and bytes each for aid, pan and
					// issuerCountryCode.
					dataTotalLen = 0;
					dataTotalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24;
					dataTotalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16;
					dataTotalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8;
					dataTotalLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0;

					EMVCLTool.Debugger.addInt("EMVCLClass", "dataTotalLen", dataTotalLen);

					if (acq[idx].tlv == null)
						acq[idx].tlv = new EMVCLByteBufData();
					acq[idx].tlv.dataLen = 0;
					acq[idx].tlv.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24);
					acq[idx].tlv.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16);
					acq[idx].tlv.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8);
					acq[idx].tlv.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].tlv.dataLen", acq[idx].tlv.dataLen);
					// Unlike listAllCapkId, each field always gets a new buffer of exactly dataLen
					// bytes.
					acq[idx].tlv.dataBuf = new byte[acq[idx].tlv.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].tlv.dataBuf, 0, acq[idx].tlv.dataLen);
					idxTmp += acq[idx].tlv.dataLen;

					if (acq[idx].aid == null)
						acq[idx].aid = new EMVCLByteBufData();
					acq[idx].aid.dataLen = 0;
					// A one-byte length limits each of these fields to 255 bytes.
					acq[idx].aid.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].aid.dataLen", acq[idx].aid.dataLen);
					acq[idx].aid.dataBuf = new byte[acq[idx].aid.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].aid.dataBuf, 0, acq[idx].aid.dataLen);
					idxTmp += acq[idx].aid.dataLen;

					if (acq[idx].pan == null)
						acq[idx].pan = new EMVCLByteBufData();
					acq[idx].pan.dataLen = 0;
					acq[idx].pan.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].pan.dataLen", acq[idx].pan.dataLen);
					acq[idx].pan.dataBuf = new byte[acq[idx].pan.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].pan.dataBuf, 0, acq[idx].pan.dataLen);
					idxTmp += acq[idx].pan.dataLen;

					if (acq[idx].issuerCountryCode == null)
						acq[idx].issuerCountryCode = new EMVCLByteBufData();
					acq[idx].issuerCountryCode.dataLen = 0;
					acq[idx].issuerCountryCode.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].issuerCountryCode.dataLen", acq[idx].issuerCountryCode.dataLen);
					acq[idx].issuerCountryCode.dataBuf = new byte[acq[idx].issuerCountryCode.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].issuerCountryCode.dataBuf, 0, acq[idx].issuerCountryCode.dataLen);
					idxTmp += acq[idx].issuerCountryCode.dataLen;
				}
				catch(Exception ex)
				{
					Log.d("EMVCLClass", ex.toString());
					// An exception for one candidate is recorded and the loop moves on to the next
					// one.
					if (failStage == 1)
						rtn = d_JAR_ERR_PACK_DATA_ERROR;
					else
						rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			return rtn;
		}

		/*
		 * Each method packs one command code and its payload with SrvcDispatchPacker, sends it through
		 * mService and returns either the service's return code or one of the local codes 0x0E010001
		 * (nothing ran), 0x0E010002 (failed before unpacking), 0x0E010003 (failed after) or 0x0E020001
		 * (empty or null name).
		 */

		/**
		 * Streams the file in blocks of up to 1500 bytes, then sends a last block holding the
		 * SHA-1 of all data blocks. Each block is sent even if the one before failed, so the
		 * returned code is the one from the hash block.
		 */
		public final int setConfigurationFileINTERNAL(final String filename, final InputStream input, final boolean clearTables)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setConfigurationFile"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			int totalNumRead= 0, numRead;
			boolean blnLoop= true, blnZero= false;

			int bufLen;
			int iSendCounter= 0;
			int iPackLen;
			byte[] readBuf= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			final byte[] buffer= new byte[1500];
			final SrvcDispatchPacker packer= new SrvcDispatchPacker();

			try{
				final MessageDigest digester= MessageDigest.getInstance("SHA-1");
				digester.reset();
				// Returns before handleUItype runs.
				if(input==null){
					return d_JAR_ERR_PACK_DATA_ERROR;
				}
				while(blnLoop){
					iPackLen= 0;
					numRead= input.read(buffer);
					// An empty stream breaks out on the first read, so nothing is sent and
					// 0x0E010001 is returned. The first block sent always carries data.
					if(numRead> -1){
						// more data follows
					}else if(numRead== -1&& iSendCounter>0){
						// end of data: the SHA-1 hash is sent as the last block
						blnZero= true;
						blnLoop= false;
					}else{
						break;
					}

					Log.d("EMVCLClass", "sendcounter : "+ String.format("%d", iSendCounter));
					// Block type byte: the first block is 0x00 when clearTables is set and 0x03
					// otherwise, later data blocks are 0x01, and the hash block is 0x02.
					if(iSendCounter==0){
						if(!clearTables){
							readBuf[iPackLen++]= 0x03;
						}else{
							readBuf[iPackLen++]= 0x00;
						}
					}else{
						if(blnZero){
							readBuf[iPackLen++]= 0x02;
						}else{
							readBuf[iPackLen++]= 0x01;
						}
					}

					if(filename!=null&& filename.length()> 0){
						// The length byte counts the terminating zero, so "a.cfg" gives 6. It is
						// cast to a byte, so only names up to 254 bytes fit.
						readBuf[iPackLen++]= (byte)(filename.getBytes().length+ 1);
						System.arraycopy(filename.getBytes(), 0, readBuf, iPackLen, filename.getBytes().length);
						iPackLen+= filename.getBytes().length;
						readBuf[iPackLen++]= 0x00;
					}else{
						// A single zero length byte means no file name.
						readBuf[iPackLen++]= (byte)(0x00);
					}

					if(blnZero==false){
						Log.d("EMVCLClass", "numRead : "+ String.format("%d", numRead));
						// Only data blocks are hashed. The hash block itself is not.
						digester.update(buffer, 0, numRead);
						bufLen= numRead;
					}else{
						byte[] tmpHash= digester.digest();
						// A SHA-1 digest is always 20 bytes.
						System.arraycopy(tmpHash, 0, buffer, 0, 20);
						Log.d("EMVCLClass", "Hash(sha1) "+ EMVCLTool.Converter.byteArray2HexString(tmpHash, 20));
						bufLen= 20;
					}
					// Big-endian block length, for example 1500 becomes 00 00 05 DC and the hash
					// block becomes 00 00 00 14.
					readBuf[iPackLen++]= (byte)(bufLen>>24);
					readBuf[iPackLen++]= (byte)(bufLen>>16);
					readBuf[iPackLen++]= (byte)(bufLen>>8);
					readBuf[iPackLen++]= (byte)(bufLen>>0);
					System.arraycopy(buffer, 0, readBuf, iPackLen, bufLen);
					iPackLen+= bufLen;

					intRtn= packer.pack(d_CMD_EMVCL_SET_CONFIGURATION_FILE, readBuf, iPackLen);

					if(intRtn==0){
						if(packer.getPackLen()> 0){
							// The packed frame overwrites readBuf, and unpack then reads the reply
							// from that same array.
							System.arraycopy(packer.getPackBuf(), 0, readBuf, 0, packer.getPackLen());
							intRtn= mService.serviceDispatch(readBuf);
						}
					}

					if(intRtn==0){
						iErrStage= 2;
						intRtn= packer.unpack(intRtn, readBuf);
						if(intRtn==0){
							intRtn= packer.getReturnCode();
							if(packer.getDataLen()> 0){
								packer.getDataIndex();
							}
						}
					}
					totalNumRead+= bufLen;
					iSendCounter++;
					Log.d("EMVCLClass", "totalNumRead : "+ String.format("%d", totalNumRead));
					Log.d("EMVCLClass", "intRtn : "+ String.format("%04X", intRtn));
				}
				// Reached after a normal finish or an empty stream; after an exception the catch
				// closes it.
				input.close();
			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
				try{ input.close(); }catch(Exception ignored){ }
			}
			Log.d("EMVCLClass", "setConfiguration OUT");

			// Runs on every path except the early return for a null stream.
			handleUItype();

			return intRtn;
		}

		public final int setConfigurationINTERNAL(String filename)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setConfiguration"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			if(filename!=null){
				// Both an empty name and a null name give 0x0E020001, and neither reaches
				// handleUItype.
				if(filename.length()== 0) return d_JAR_ERR_BUF_NULL;

				try{
					System.arraycopy(filename.getBytes(), 0, input, 0, filename.getBytes().length);

					input[filename.getBytes().length]= 0x00;
					// The payload is the name plus one zero byte, so the length is name length +
					// 1.
					intRtn= pack.pack(d_CMD_EMVCL_SET_CONFIGURATION, input, filename.getBytes().length+1);

					if(intRtn==0){
						if(pack.getPackLen()> 0){
							System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
							intRtn= mService.serviceDispatch(input);
						}
					}

					if(intRtn==0){
						iErrStage= 2;
						intRtn= pack.unpack(intRtn, input);
						if(intRtn==0){
							intRtn= pack.getReturnCode();
							if(pack.getDataLen()> 0){
								pack.getDataIndex();
							}
						}
					}
				}catch(Exception ex){
					Log.d("EMVCLClass", ex.toString());
					if(iErrStage==1){
						intRtn= d_JAR_ERR_PACK_DATA_ERROR;
					}
					else if(iErrStage==2){
						intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			}else{
				return d_JAR_ERR_BUF_NULL;
			}

			handleUItype();

			return intRtn;
		}

		/**
		 * Payload: 4-byte big-endian version, name length byte (including the zero), name, zero,
		 * isSelActive, selIndex, action. A null data makes the code fall into the catch, returning
		 * 0x0E010002, and handleUItype still runs.
		 */
		public final int setConfigurationExINTERNAL(final EMVCLConfigData data)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setConfigurationEx"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int iIndex= 0;
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				if(data.configFilename==null|| data.configFilename.length()== 0){
					// Returns before handleUItype runs.
					return d_JAR_ERR_BUF_NULL;
				}

				input[iIndex++]= (byte)(data.version>>24);
				input[iIndex++]= (byte)(data.version>>16);
				input[iIndex++]= (byte)(data.version>>8);
				input[iIndex++]= (byte)(data.version>>0);

				input[iIndex++]= (byte)(data.configFilename.getBytes().length+ 1);
				System.arraycopy(data.configFilename.getBytes(), 0, input, iIndex, data.configFilename.getBytes().length);
				iIndex+= data.configFilename.getBytes().length;
				input[iIndex++]= 0x00;
				input[iIndex++]= data.isSelActive;
				input[iIndex++]= data.selIndex;

				input[iIndex++]= data.action;

				intRtn= pack.pack(d_CMD_EMVCL_SET_CONFIGURATION_EX, input, iIndex);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							pack.getDataIndex();
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			handleUItype();

			return intRtn;
		}

		public final int delConfigurationFileAllINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "delConfigurationFileAll"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The command has no payload, so the length is 0.
				intRtn= pack.pack(d_CMD_EMVCL_DEL_CONFIGURATION_FILE_ALL, input, 0);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							pack.getDataIndex();
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final int delConfigurationFileINTERNAL(String filename)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "delConfigurationFile"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			if(filename!=null){
				if(filename.length()== 0) return d_JAR_ERR_BUF_NULL;

				try{
					System.arraycopy(filename.getBytes(), 0, input, 0, filename.getBytes().length);

					input[filename.getBytes().length]= 0x00;
					// Same name framing as setConfigurationINTERNAL: name bytes followed by one
					// zero byte.
					intRtn= pack.pack(d_CMD_EMVCL_DEL_CONFIGURATION_FILE, input, filename.getBytes().length+1);

					if(intRtn==0){
						if(pack.getPackLen()> 0){
							System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
							intRtn= mService.serviceDispatch(input);
						}
					}

					if(intRtn==0){
						iErrStage= 2;
						intRtn= pack.unpack(intRtn, input);
						if(intRtn==0){
							intRtn= pack.getReturnCode();
							if(pack.getDataLen()> 0){
								pack.getDataIndex();
							}
						}
					}
				}catch(Exception ex){
					Log.d("EMVCLClass", ex.toString());
					if(iErrStage==1){
						intRtn= d_JAR_ERR_PACK_DATA_ERROR;
					}
					else if(iErrStage==2){
						intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			}else{
				return d_JAR_ERR_BUF_NULL;
			}

			return intRtn;
		}

		public final int resetWDBPathINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "resetWDBPath"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The command has no payload, so the length is 0.
				intRtn= pack.pack(d_CMD_EMVCL_RESET_WDB_PATH, input, 0);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							pack.getDataIndex();
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final int getKernelCoreVerINTERNAL(String prefix)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getKernelCoreVer"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// A null prefix lands in the catch and returns 0x0E010002.
				final byte[] bInput= prefix.getBytes();
				final int bufLen= bInput.length;

				int tmpLen= 0;
			    int iTotalLen= 0;

				// Cleared first so that a failed call leaves null instead of an earlier result.
				mRtnString= null;
			    byte[] pBuf= null;

				// The prefix length is one byte with no terminator, so a 3-byte prefix gives 03
				// followed by the 3 bytes.
				input[iTotalLen++]= (byte)(bufLen);
				System.arraycopy(bInput, 0, input, iTotalLen, bufLen);
				iTotalLen+= bInput.length;

			    // The requested reply buffer size is sent big-endian. With tmpLen at 0 the four
			    // bytes are 00 00 00 80, i.e. 128.
			    input[iTotalLen++]= (byte)(tmpLen>>24); // buffer length
				input[iTotalLen++]= (byte)(tmpLen>>16); // buffer length
				input[iTotalLen++]= (byte)(tmpLen>>8); // buffer length
			    input[iTotalLen++]= (byte)(0x80); // buffer length

				intRtn= pack.pack(d_CMD_EMVCL_GET_KERNEL_CORE_VERSION, input, iTotalLen);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
					    intRtn= pack.getReturnCode();
					    if(pack.getDataLen()> 0){
						    iTotalLen= pack.getDataIndex();

						    // The reply data starts with a 4-byte big-endian string length
						    // followed by the string bytes. mRtnString stays null when the length
						    // is 0.
						    tmpLen= (EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iTotalLen++])<<24)|
							    (EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iTotalLen++])<<16)|
							    (EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iTotalLen++])<<8)|
							    (EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iTotalLen++])<<0);

						    if(tmpLen>0){
								pBuf= new byte[tmpLen];
							    System.arraycopy(input, iTotalLen, pBuf, 0, tmpLen);

								mRtnString= new String(pBuf);
							}
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final int changeWDBPathINTERNAL(String path)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "changeWDBPath"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int iIndex= 0;
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// A null path is sent as length 0 with no path bytes.
				int iPathLen= path!=null?path.getBytes().length:0;

				// Here the path length takes 4 big-endian bytes and the path is not
				// zero-terminated.
				input[iIndex++]= (byte)(iPathLen>>24);
				input[iIndex++]= (byte)(iPathLen>>16);
				input[iIndex++]= (byte)(iPathLen>>8);
				input[iIndex++]= (byte)(iPathLen>>0);

				if(iPathLen>0){
					System.arraycopy(path.getBytes(), 0, input, iIndex, iPathLen);
					iIndex+= iPathLen;
				}

				intRtn= pack.pack(d_CMD_EMVCL_CHANGE_WDB_PATH, input, iIndex);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							pack.getDataIndex();
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final int getWDBPathINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getWDBPath"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int iIndex= 0;
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// size of the buffer requested for the returned path
				final int iBufLen= 1024;

				// Cleared first so that a failed call leaves null instead of an earlier result.
				mRtnString= null;

				// 1024 is encoded as 00 00 04 00.
				input[iIndex++]= (byte)(iBufLen>>24);
				input[iIndex++]= (byte)(iBufLen>>16);
				input[iIndex++]= (byte)(iBufLen>>8);
				input[iIndex++]= (byte)(iBufLen>>0);

				intRtn= pack.pack(d_CMD_EMVCL_GET_WDB_PATH, input, iIndex);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							iIndex= pack.getDataIndex();
							// Same reply layout as getKernelCoreVerINTERNAL: 4-byte length, then
							// the path bytes.
							int iPathLen= (EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iIndex++])<<24)|
								(EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iIndex++])<<16)|
								(EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iIndex++])<<8)|
								(EMVCLTool.UnsignedConverter.unsignedByteToInt(input[iIndex++])<<0);
							if(iPathLen>0){
								byte[] pBuf= new byte[iPathLen];
								System.arraycopy(input, iIndex, pBuf, 0, iPathLen);
								mRtnString= new String(pBuf);
								EMVCLTool.Debugger.addStr("EMVCLClass", "WDB Path : "+ mRtnString);
							}
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final String getRtnStringINTERNAL()
		{
			return mRtnString;
		}

		public final int setReadyToReadBehaviorINTERNAL(byte behavior)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setReadyToReadBehavior"+ "(DP)");

			int intRtn= d_JAR_ERR_FUN_NOT_PERFORM;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The payload is just this one byte.
				input[0]= behavior;
				intRtn= pack.pack(d_CMD_EMVCL_SET_READY_TO_READ_BEHAVIOR, input, 1);

				if(intRtn==0){
					if(pack.getPackLen()> 0){
						System.arraycopy(pack.getPackBuf(), 0, input, 0, pack.getPackLen());
						intRtn= mService.serviceDispatch(input);
					}
				}

				if(intRtn==0){
					iErrStage= 2;
					intRtn= pack.unpack(intRtn, input);
					if(intRtn==0){
						intRtn= pack.getReturnCode();
						if(pack.getDataLen()> 0){
							pack.getDataIndex();
						}
					}
				}

			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if(iErrStage==2){
					intRtn= d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		/*
		 * Wraps the calls to mService. Every request is a byte array of 8192 bytes, and the payload
		 * length is kept as a 4-byte big-endian header wherever the code writes one.
		 */
             
        /**
         * Sends the delay to the service through SrvcDispatchPacker. Returns the service's return
         * code when pack, dispatch and unpack all succeed. Otherwise it returns the first nonzero
         * status from pack or dispatch, or an exception code that depends on the step reached.
         */
        public final int secureDataInputForOnlinePinINTERNAL(int DelayTime_ms)
        {
            Debugger.c_addStr("EMVCLClass", "secureDataInputForOnlinePinINTERNAL(DP)");
            byte[] Req_buffers = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            // This value is always replaced by pack's result unless pack itself throws, in which
            // case the catch overrides it.
            int Rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            int iStep = 1;  // 1: pack and dispatch, 2: unpack
            try
            {
                // 0~3: delay time
                Req_buffers[0] = (byte)(DelayTime_ms >> 24);
                // High byte first, with no header in front. For example, 1000 ms goes out as 00 00
                // 03 E8, and pack is told 4 bytes.
                Req_buffers[1] = (byte)(DelayTime_ms >> 16);
                Req_buffers[2] = (byte)(DelayTime_ms >> 8);
                Req_buffers[3] = (byte)(DelayTime_ms >> 0);

                Rtn = spacker.pack(d_CMD_EMVCL_SECURE_DATA_INPUT_FOR_ONLINE_PIN, Req_buffers, 4);  

                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    // The packed frame is copied over the start of the same array, and unpack
                    // reads from this same array afterwards.
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    // Set before unpack, so an exception from here on maps to the second exception
                    // code rather than the first.
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        // From here Rtn holds the service's own result, not the transport status.
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                // Step 1 covers pack and dispatch, and step 2 covers unpack.
                if (iStep == 1) 
                    Rtn = d_JAR_ERR_PACK_DATA_ERROR; 
                else if (iStep == 2) 
                    Rtn = d_JAR_ERR_UNPACK_DATA_ERROR; 
            } 

            return Rtn;                    
        }
                        
        
        /**
         * The buffer is handed straight to mService.offlinePin with no SrvcDispatchPacker. Layout:
         * 4-byte length header, version, action, then five 2-byte fields sent high byte first
         * (three line positions and two timeouts). These are followed by ten single-byte settings,
         * the PIN block and its maximum size.
         */
        public final int offlinePin(EMVCLGetPinFuncPara stGetPinFuncPara)
        {
        	Debugger.c_addStr("EMVCLClass", "offlinePin");
            byte[] Req_buffers = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];      
                        
            // Stays -1 if an exception occurs before the service call returns.
            int Rtn = -1;
            try
            {               
            	// data starts after the 4-byte length header
            	int nIndex = 4;
            	
            	Req_buffers[nIndex++]   = (byte) stGetPinFuncPara.version;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.action;
            	                       
               	// Only the low 16 bits of each of these values are sent.
               	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineLeftX >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineLeftX >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineRightX >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineRightX >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.linePositionY >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.linePositionY >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.totalTimeout >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.totalTimeout >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.noOperationTimeout >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.noOperationTimeout >> 0);
            	                		 
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinDigitMaxLength;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinDigitMinLength;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isRightToLeft;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isReverseLine;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isEnableNullPIN;          	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isPinBypassByCancelKey;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinClearButtonBehavior;
            	
        		// The length byte is always sent. The block bytes follow only when the length is 1
        		// to 63, so any other length sends the length byte with no block after it.
        		Req_buffers[nIndex++]   = stGetPinFuncPara.pinBlockLength;
        		
            	if ( stGetPinFuncPara.pinBlockLength > 0 && stGetPinFuncPara.pinBlockLength < 64)
            	{
            		System.arraycopy(stGetPinFuncPara.pinBlock, 0, Req_buffers, nIndex, stGetPinFuncPara.pinBlockLength);
            		nIndex = nIndex + stGetPinFuncPara.pinBlockLength;
            	}
            	            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinBlockMaxSize;
            	            	
                // The header counts only the bytes after itself. With an 8-byte PIN block the
                // payload is 29 bytes (nIndex ends at 33). With no block it is 21 bytes.
                Req_buffers[0] = (byte)((nIndex- 4) >> 24);
                Req_buffers[1] = (byte)((nIndex- 4) >> 16);
                Req_buffers[2] = (byte)((nIndex- 4) >> 8);
                Req_buffers[3] = (byte)((nIndex- 4) >> 0);
                
                Rtn = this.mService.offlinePin(Req_buffers);   
                // A nonzero service result is returned as is. The bytes after this are read only
                // when the call reports 0.
                if (Rtn != 0)
                		return Rtn;          
         
                int i = 0;
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);              
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);       
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);    
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);                                                                                    
            } 
            catch (Exception e) 
            {
                Debugger.addStr("EMVCLClass", e.toString());  
            } 
            return Rtn;                    
        }
        
    
        /**
         * Same pack, dispatch and unpack sequence as secureDataInputForOnlinePinINTERNAL, but with
         * zero payload bytes handed to pack.
         */
        public final int cancelOfflinePinINTERNAL()
        {
            Debugger.c_addStr("EMVCLClass", "cancelOfflinePinINTERNAL(DP)");
            byte[] Req_buffers = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            int Rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            int iStep = 1;  // 1: pack and dispatch, 2: unpack
            try
            {
                Rtn = spacker.pack(d_CMD_EMVCL_CANCEL_OFFLINE_PIN, Req_buffers, 0);  

                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                if (iStep == 1) 
                    Rtn = d_JAR_ERR_PACK_DATA_ERROR; 
                else if (iStep == 2) 
                    Rtn = d_JAR_ERR_UNPACK_DATA_ERROR; 
            } 

            return Rtn;                    
        }
    
    
        /**
         * Writes its own length header and hands header plus payload to pack. Payload: Mode, a
         * 2-byte AID count, then per entry a 1-byte AID length, the AID, a 1-byte kernel id length
         * and the kernel id.
         */
        public final int setDefAIDKenrel(byte Mode, EMVCLDefAIDKenrel stDefAIDKenrel)
        {
            Debugger.c_addStr("EMVCLClass", "setDefAIDKenrel");
            byte[] Req_buffers = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            int Rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            // Starts at 0, so a null stDefAIDKenrel throws before step 1 and matches neither
            // exception branch. The call then returns the initial Rtn value.
            int iStep = 0;  // 1: pack and dispatch, 2: unpack
            try
            {
            	// An empty AID list is rejected for every Mode except 2, before anything is
            	// packed.
            	if (stDefAIDKenrel.aidNum == 0 && Mode != 2)
            	{
            		return d_EMVCL_RC_INVALID_PARAM;
            	}
            	iStep = 1;
            	int nIndex = 4;
            	byte bKernelIdLen = 0;
            	Req_buffers[nIndex++] = Mode;
            	Req_buffers[nIndex++] = (byte)(stDefAIDKenrel.aidNum >> 8);
            	Req_buffers[nIndex++] = (byte)(stDefAIDKenrel.aidNum);
            	for (int i=0; i < stDefAIDKenrel.aidNum; i++)
                {
            		// Example: a 7-byte AID with a 1-byte kernel id takes 1+7+1+1 = 10 bytes.
            		// Entries that run past the 8192-byte buffer throw, which maps to the step-1
            		// code.
            		Req_buffers[nIndex++] = stDefAIDKenrel.aidLen[i];
                    System.arraycopy( stDefAIDKenrel.aid[i], 0, Req_buffers, nIndex, stDefAIDKenrel.aidLen[i] );
                    nIndex = nIndex + stDefAIDKenrel.aidLen[i];
                    bKernelIdLen = stDefAIDKenrel.kernelIdLen[i];
                    Req_buffers[nIndex++] = bKernelIdLen;
                    System.arraycopy( stDefAIDKenrel.kernelId[i], 0, Req_buffers, nIndex, bKernelIdLen );
                    nIndex = nIndex + bKernelIdLen;                    
                }
            	// For Mode 0 and one such entry, the header is 1+2+10 = 13 and pack receives 17
            	// bytes.
            	Req_buffers[0] = (byte)((nIndex- 4) >> 24);
                Req_buffers[1] = (byte)((nIndex- 4) >> 16);
                Req_buffers[2] = (byte)((nIndex- 4) >> 8);
                Req_buffers[3] = (byte)((nIndex- 4) >> 0);
               
                Rtn = spacker.pack(d_CMD_EMVCL_AID_SET_DEF_KERNEL_ID, Req_buffers, nIndex);    
                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                if (iStep == 1) 
                    Rtn = d_JAR_ERR_PACK_DATA_ERROR; 
                else if (iStep == 2) 
                    Rtn = d_JAR_ERR_UNPACK_DATA_ERROR; 
            } 

            return Rtn;                    
        }
        
        /**
         * Always returns 0, and does nothing when clLED is null.
         */
        public final int startIdleClessLEDBehavior()
        {
        	if (clLED != null)
        		clLED.startIdleClessLEDBehavior();
        	   
        	return 0;  
        }
        
        public final int stopIdleClessLEDBehavior()
        {
        	if (clLED != null)
        		clLED.stopIdleClessLEDBehavior();
        	   
        	return 0;  
        }
        
        /**
         * Refreshes UItypeData first, because ClessLed reads its type on every call.
         */
        public final void handleUItype()
        {
        	getUiType(UItypeData);
        	if (UItypeData.type == ClessLed.UI_TYPE_EUROPE)
        	{
        		setNormalUiType();
        	}
        }
      	
    	/**
    	 * For UI type 1 the LED pattern is driven in software by background threads. Any other
    	 * type passes status and mask straight to the LED event.
    	 */
    	private class ClessLed
    	{
    		static final byte UI_TYPE_NORMAL = 0;
    		static final byte UI_TYPE_EUROPE  = (byte)1;
    		
			private static final int LED_STATUS_NOT_READY = 0;
			private static final int LED_STATUS_IDLE = 1;
			private static final int LED_STATUS_PROCESSING = 2;
			private static final int LED_STATUS_READY_TO_READ = 3;
			private static final int LED_STATUS_CARD_READ_SUCCESSFULLY = 4;
			private static final int LED_STATUS_PROCESSING_ERROR = 5;
										    			
			private Thread threadLEDIdle;
    		private Thread threadLED;        	

        	/**
        	 * One idle cycle is 4800 ms off plus 200 ms on, which is one blink every 5 s.
        	 */
        	private int eurLedIdle_OnDuration = 200;        		// Number of ms it lasts inside each Idle cycle 
        	private int eurLedIdle_OffDuration = 4800;          // Number of ms it lasts inside each Idle cycle    
        	 
        	/**
        	 * The read-OK sequence lasts 125 + 125 + 750 = 1000 ms.
        	 */
        	private int eurLedReadCardOK_OnInterval = 125;      // Number of ms it lasts inside each READ OK cycle 
        	private int eurLedReadOK_OffDuration = 750;        // Number of ms it lasts inside each READ OK cycle
        	
        	/**
        	 * Volatile because the read-OK thread writes it while other threads poll it.
        	 */
        	private volatile boolean isReadCardOKProc = false;  // To notify that READ OK proc is doing
        	
        	private boolean isEurLedIdle = false;
        	
        	/**
        	 * Holds the last reported state so repeated identical states can be filtered out.
        	 */
        	private int lastledStatus = LED_STATUS_NOT_READY;   // Indicates the previous received status
        	
        	public ClessLed() {}
        	
        	private int setClessLED(byte bStatus, byte bMask)
        	{
        		return internalEventLedPicShow.eventEMVCLLEDPicShow(bStatus,bMask);
        	}     
        	
    		public void startIdleClessLEDBehavior()
    		{
    			if (UItypeData.type == UI_TYPE_EUROPE)
    			{
    				// Prevents a second idle thread while one is running.
    				if (!isEurLedIdle)
    				{
    					// Waits in 5 ms steps for a running read-OK sequence to finish, so the
    					// idle pattern does not write over it.
    					while (isReadCardOKProc)
						{
							try {
							// Sleep
							Thread.sleep(5);  // Time = 5ms
							} catch(Exception e) {
								e.printStackTrace();
							}
						}	
						threadLEDIdle = new Thread(new Runnable() {
    						@Override
    						public void run() {
    							try 
    							{    		
    								lastledStatus = LED_STATUS_IDLE; 
    								setClessLED((byte)(15),(byte)(0));  
    								Debugger.c_addStr("EMVCLClass", "Thread startIdleClessLEDBehavior");
    								do{
    									// The flag is checked after every sleep, so a stop request
    									// ends the loop without one more LED write.
    									Thread.sleep(eurLedIdle_OffDuration);
    									if (!isEurLedIdle)
    				    		 			return;
    									else
    									setClessLED((byte)(8),(byte)(8));  
    									Thread.sleep(eurLedIdle_OnDuration);
    									if (!isEurLedIdle)
    		    				    	return;
    									else
    				    				setClessLED((byte)(8),(byte)(0));  
    				    				
    								}while (isEurLedIdle);
    						     					   
    							} 
    							catch (InterruptedException e) 
    							{
    							    // stopIdleClessLEDBehavior interrupts the long sleep, and the
    							    // thread ends here.
    							    e.printStackTrace();
    							}
    						}
    					});    					
    					// Set before the thread runs, so a stop or a second start that comes
    					// first sees it.
    					isEurLedIdle = true;
    					threadLEDIdle.start();
    				} 			
    			}
    			else 
    			{
    				// Non-type-1 path: any idle thread is stopped before the fixed LED state is
    				// set.
    				stopIdleClessLEDBehavior();
    				setClessLED((byte)(15),(byte)(8));
    				lastledStatus = LED_STATUS_IDLE;
    			}       	
    		}		
    		
    		/**
    		 * Clears the flag, then interrupts so the thread does not finish a 4800 ms sleep. The
    		 * join makes sure no idle LED write happens after this returns.
    		 */
    		public void stopIdleClessLEDBehavior()
    		{
    			if (isEurLedIdle)
    			{
    				isEurLedIdle = false;
    				threadLEDIdle.interrupt();				
    				try {
    					threadLEDIdle.join();
    					Debugger.c_addStr("EMVCLClass", "Thread stopIdleClessLEDBehavior");
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				// Reset so the next status received is always treated as a change.
    				lastledStatus = LED_STATUS_NOT_READY;
    			}
    	  	}

		    // Maps a status/mask pair to an LED state; returns LED_STATUS_NOT_READY when unchanged
		    private int getClessLedStatus(byte bStatus, byte bMask)
			{
				int currentStatus;

				// Bits are tested in priority order 0x08, 0x04, 0x02, 0x01, and each needs the
				// same bit set in both status and mask. (0x08, 0x00) also counts as ready. For
				// example, (0x0C, 0x0C) gives READY_TO_READ because 0x08 is tested first.
				if ( ((bStatus & 0x08) == 0x08) && ((bMask & 0x08) == 0x08) || (bStatus == 0x08) && (bMask == 0x00))
					currentStatus = LED_STATUS_READY_TO_READ;               

				else if (((bStatus & 0x04) == 0x04) && ((bMask & 0x04) == 0x04) )
					currentStatus = LED_STATUS_PROCESSING;                  
						
				else if (((bStatus & 0x02) == 0x02) && ((bMask & 0x02) == 0x02)) 
					currentStatus = LED_STATUS_CARD_READ_SUCCESSFULLY;      
								
				else if (((bStatus & 0x01) == 0x01) && ((bMask & 0x01) == 0x01)) 
					currentStatus = LED_STATUS_PROCESSING_ERROR;            
								
				else 
					currentStatus = LED_STATUS_IDLE;                         
								
				// A repeat gives LED_STATUS_NOT_READY. Two calls with (0x04, 0x04) give PROCESSING
				// and then NOT_READY, so callers act only on changes.
				if (currentStatus == lastledStatus) 
					currentStatus = LED_STATUS_NOT_READY;
				else
					lastledStatus = currentStatus;

				return currentStatus;
			}
			       
			/**
			 * For type 1, IDLE and NOT_READY results change nothing here. Always returns 0.
			 */
			public int ConvertEMVCLLEDPicShow(byte bStatus, byte bMask)
			{        		           
        		if (UItypeData.type == UI_TYPE_EUROPE)
        		{
    				int currentStatus = getClessLedStatus(bStatus,bMask); 
    				if (currentStatus == LED_STATUS_READY_TO_READ)
    				{
    					stopIdleClessLEDBehavior();    					
    					setClessLED((byte)(15),(byte)(8));   
    				}    				    				
    				else if (currentStatus == LED_STATUS_PROCESSING)
    				{
    					stopIdleClessLEDBehavior();    					
    					setClessLED((byte)(15),(byte)(8));    		
    				}    				
    				else if (currentStatus == LED_STATUS_CARD_READ_SUCCESSFULLY)
    				{
    					// Runs on its own thread so the caller is not held for the 1000 ms
    					// sequence.
    					threadLED = new Thread(new Runnable() {
    						@Override
    						public void run() {
    							try {    								
    								isReadCardOKProc = true;
    								setClessLED((byte)(4),(byte)(4));   
    								Thread.sleep(eurLedReadCardOK_OnInterval);
    								setClessLED((byte)(2),(byte)(2));   
    								Thread.sleep(eurLedReadCardOK_OnInterval);
    								setClessLED((byte)(1),(byte)(1));   
    								Thread.sleep(eurLedReadOK_OffDuration);
    								setClessLED((byte)(15),(byte)(0));   
    		        	    	    isReadCardOKProc = false;
    							} catch (InterruptedException e) {
    								e.printStackTrace();
    							}    							
    						}
    					});		   
    					threadLED.start();    					
    				} 
    				else if (currentStatus == LED_STATUS_PROCESSING_ERROR)
    				{ 
    					// Waits for the read-OK sequence to finish so its last write does not
    					// overwrite the error state.
    					while (isReadCardOKProc)  
    					{    					
			    	    	try {
			    	    	// Sleep
			    	    	Thread.sleep(5);  // Time = 5ms
			    	    	} catch(Exception e) {
			    	    		e.printStackTrace();
			    	    	}
    					}
    					setClessLED((byte)(15),(byte)(0));    	    	    			
    				}	        	   
        		}
        		else 
        			setClessLED(bStatus,bMask);
    				        	
    			return 0;
    		}
    		
    	}
    	
    	/**
    	 * Service callbacks. serialData carries the request in and is overwritten with the reply,
    	 * both framed with a 4-byte big-endian length header.
    	 */
    	class internalCallback extends IEMVCLCallback.Stub
        {
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_INFORM               = (byte)0x00;    
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK        = (byte)0x01; 
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT   = (byte)0x02;    

            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY             = (byte)0x00;    
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL          = (byte)0x01; 
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN            = (byte)0x02;    
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED = (byte)0x10;   
            
            /* internalEventCancelPinConfirm Callback Process */
            Object syncTokenPinCancelConfirmAction = new Object();
            Object syncTokenExceptionOccurs = new Object();
            Object syncTokenThreadSN = new Object();
            /**
             * Only the callback methods read or replace this reference, and no lock guards it.
             * NEW_CALL sets it. POLL clears it once the worker has finished and an action is
             * stored.
             */
            Thread thCancelPinConfirm = null;
            /**
             * While this is true, POLL reports action 2 whatever the worker stored. NEW_CALL
             * clears it.
             */
            boolean    exceptionOccursFlag = false;
            /**
             * This sequence number lets a newer request invalidate a worker that is still running.
             * Each worker takes a number when it starts, and CARD_REMOVED and unknown statuses
             * also increment it. An older worker then sees a mismatch and its result is dropped.
             */
            int        intThreadSN = 0;            

            @Override
            public int eventEMVCLCancelTransaction(byte[] serialData)
            {   
            	Debugger.addStr("EMVCLClass", "eventEMVCLCancelTransaction >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                	if (serialData == null)   Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                	int i = 0;
                	// The header is read as unsigned big-endian and is used only to size the debug
                	// dump.
                	int DataCount = (UnsignedConverter.unsignedByteToInt(serialData[i+0]) << 24) + (UnsignedConverter.unsignedByteToInt(serialData[i+1]) << 16) + (UnsignedConverter.unsignedByteToInt(serialData[i+2]) << 8) + (UnsignedConverter.unsignedByteToInt(serialData[i+3]) << 0);
                    i = i + 4; 					
                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCancelTransaction In", serialData, DataCount + i);
                                      
                    // The reply replaces the request payload with two bytes: 00 00 when the
                    // handler returns 0, otherwise 00 01. For example, the full reply is 00 00 00
                    // 02 00 01.
                    if (internalEventCancelTransaction.eventEMVCLCancelTransaction() == 0)
                	{
                		serialData[i++] = 0x00;
                        serialData[i++] = 0x00;           	                	
                	} else
                	{
                		serialData[i++] = 0x00;; 
                        serialData[i++] = 0x01;
                	}
                    serialData[0] = (byte)(i-4 >> 24);
                    serialData[1] = (byte)(i-4 >> 16);
                    serialData[2] = (byte)(i-4 >> 8);
                    serialData[3] = (byte)(i-4 >> 0);

                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCancelTransaction Out", serialData, i);
                } 
                catch (Exception e)
                {
                    Debugger.addStr("EMVCLClass", e.toString());       
                } 
                // Always 0, including when serialData is null and the resulting exception is
                // caught. The handler's answer travels only in the reply bytes.
                return 0;
            }

            @Override
            public int eventEMVCLShowMessage(byte[] serialData)
            {   
            	Debugger.addStr("EMVCLClass", "eventEMVCLShowMessage >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                
                try
                {
                	if (serialData == null)   Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                	EMVCLUIReqData uiData = new EMVCLUIReqData();
                	byte[] msg= new byte[8];  // message data buffer, 8 bytes
                	int i = 0;
                	int DataCount = (UnsignedConverter.unsignedByteToInt(serialData[i+0]) << 24) + (UnsignedConverter.unsignedByteToInt(serialData[i+1]) << 16) + (UnsignedConverter.unsignedByteToInt(serialData[i+2]) << 8) + (UnsignedConverter.unsignedByteToInt(serialData[i+3]) << 0);
                    i = i + 4; 
                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage In", serialData, DataCount + i);
                    
                    // msg holds 8 bytes, so a length over 8, or over 127 (negative as a byte),
                    // throws. The callback then returns 0 without calling the handler.
                    byte len = serialData[i++];
                    System.arraycopy(serialData,i, msg, 0, len);
                    i += len;

                    // Fixed layout after the message: identifier 1, status 1, hold time 3,
                    // language preference 8, value qualifier 1, value 6, currency code 2.
                    uiData.messageIdentifier = serialData[i++];     
                    uiData.status = serialData[i++];
                    System.arraycopy(serialData,i, uiData.holdTime, 0, 3);
                    i += 3;
                    System.arraycopy(serialData,i, uiData.languagePreference, 0, 8);
                    i += 8;                   
                    uiData.valueQualifier = serialData[i++];       
                    System.arraycopy(serialData,i, uiData.Value, 0, 6);
                    i += 6;
                    System.arraycopy(serialData,i, uiData.currencyCode, 0, 2);
                    Debugger.addInt("EMVCLClass","KernelIdLen", len);
                    Debugger.addInt("EMVCLClass","MessageIdentifier", uiData.messageIdentifier);

                	int Rtn = internalEventShowMessage.eventEMVCLShowMessage(msg,len, uiData);
                	Debugger.addInt("EMVCLClass","internalCB eventEMVCLShowMessage, Rtn", Rtn);
                	
                	// The reply is only a header with length 0. Unlike the cancel callback, the
                	// handler's result is passed back as the return value.
                	i = 0;
                	
                	serialData[i++] = 0x00;
                	serialData[i++] = 0x00;           	
                	serialData[i++] = 0x00;
                	serialData[i++] = 0x00;
                	
                    serialData[0] = (byte)(i-4 >> 24);
                    serialData[1] = (byte)(i-4 >> 16);
                    serialData[2] = (byte)(i-4 >> 8);
                    serialData[3] = (byte)(i-4 >> 0);

                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage Out", serialData, i);

                    return Rtn;
                } 
                catch (Exception e)
                {
                    Debugger.addStr("EMVCLClass", e.toString());       
                }                
                return 0;
            }
                                       
            /**
             * Sets the exception flag first, then logs the thread id when a thread is given.
             */
            Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread t, Throwable e) 
                {
                	setExceptionOccursFlag();
                	    	    	               
                    if (t != null)
                    {
                        Log.e("EMVCLClass", "***************************************************");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*eventCancelPinConfirm uncaughtException in AP : " + e.toString() + "(Thread id:" + String.valueOf(t.getId()) + ")");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "***************************************************");                            
                    } else
                    {
                        Log.e("EMVCLClass", "***************************************************");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "eventCancelPinConfirm uncaughtException in AP : " + e.toString());
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "***************************************************");           
                    }    

                    e.printStackTrace(System.out);
                }
            };


    	    /*
    	     * Holds the EMVCL callback interfaces and the binder stub that forwards EMVCL events to them.
    	     */
    	    /*
    	     * Holds the listeners the binder callbacks forward to. The PIN listeners start null, and each
    	     * listener must be set before its event arrives, else the call throws and the callback returns
    	     * 0 with the buffer left as received.
    	     */
    	    /*
    	     * Binder stub. Every buffer starts with a 4-byte big-endian length that excludes the
    	     * header itself. Each method reads its fields at fixed offsets after the header and writes
    	     * its reply into the same array, so the reply must fit the array the caller passed. Any
    	     * exception is logged and turns into a return of 0.
    	     */

			@Override
			public int eventEMVCLLEDPicShow(byte[] buf) {
				// Request: header, LED index (1 byte), on/off (1 byte). The reply header is
				// zeroed, so no payload goes back and only the return value carries the result.
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLLEDPicShow >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				try {					
									
                    byte[] serialData = buf;
                    // A null buffer is only logged. The header read below then throws, and the
                    // method returns 0 from the catch.
                    if (serialData == null) {
                    	EMVCLTool.Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                    }

                    // 4-byte big-endian length header
                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00]) << 24) + 0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01]) << 16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02]) << 8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03]) << 0);
                    // The header length only sizes this dump. The fields below are read at fixed
                    // offsets regardless of it; a header of 00 00 00 02 dumps 6 bytes.
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLLEDPicShow In", serialData, DataCount + 4);        
                    int offset = 4;

                    byte ledIndex = serialData[offset++];
                    byte ledOnOff = serialData[offset++];
                                        
                    EMVCLTool.Debugger.addInt("EMVCLClass", "ledIndex", ledIndex);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "ledOnOff", ledOnOff);
                    
                    int Rtn;
                    
                    // A ClessLed, when set, takes precedence over the registered listener.
                    if ( clLED == null) {
                    	Rtn = internalEventLedPicShow.eventEMVCLLEDPicShow(ledIndex, ledOnOff);
                    	EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLLEDPicShow, Rtn", Rtn);
                    }else {
                    	Rtn = clLED.ConvertEMVCLLEDPicShow(ledIndex, ledOnOff);
                    	EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB ConvertEMVCLLEDPicShow, Rtn", Rtn);
                    }
                    
                    // A zero length tells the caller the reply has no payload.
                    serialData[0x00] = 0;
                    serialData[0x01] = 0;
                    serialData[0x02] = 0;
                    serialData[0x03] = 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage Out", serialData, 4);
                    return Rtn;
                } catch (Exception e) {
                	EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
				
				return 0;
			}

			@Override
			public int eventEMVCLAudioIndication(byte[] buf) {
				// Request: header, then a 2-byte big-endian tone. The reply is an empty header.
				EMVCLTool.Debugger.addStr("EMVCLClass","eventEMVCLAudioIndication >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
                    byte[] serialData = buf;
                    if (serialData == null) {
                    	EMVCLTool.Debugger.addStr("EMVCLClass","serialData is Null !!!!!!!!!!!");
                    }

                    // 4-byte big-endian length header
                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00]) << 24) + 0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01]) << 16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02]) << 8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03]) << 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventEMVCLAudioIndication In", serialData, DataCount + 4);
                    int offset = 4;

                    short Tone;
                    // Tone is cast to short, so bytes 01 F4 give 500, but anything from 80 00 up
                    // arrives negative.
                    Tone = (short) ( ( EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8)  + 0);
                    Tone += (short) ( EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "tone", Tone);
                    int Rtn = internalEventAudioIndication.eventEMVCLAudioIndication(Tone);
                                                           
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAudioIndication, Rtn", Rtn);        
                    
                    serialData[0x00] = 0;
                    serialData[0x01] = 0;
                    serialData[0x02] = 0;
                    serialData[0x03] = 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage Out", serialData, 4);
                    return Rtn;
                } catch (Exception e) {
                	Log.d("EMVCLClass", e.toString());
                }

				return 0;
			}

			@Override
			public int eventEMVCLDebugMsg(byte[] buf) {
				EMVCLTool.Debugger.addStr("EMVCLClass","eventEMVCLDebugMsg >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");       

                // A new array is zero-filled, so bytes past msgLen hold zeros, not message data.
                byte msgData[] = new byte[8*1024];
                int msgLen;

                try {
                    byte[] serialData = buf;
                    if (serialData == null) {
                    	EMVCLTool.Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                    }

                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00]) << 24) + 0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01]) << 16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02]) << 8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03]) << 0);
                                    
                    EMVCLTool.Debugger.addInt("EMVCLClass", "In data Len", DataCount);

                    int offset = 4;

                    // The message length is 2-byte big-endian at offset 4, and the text starts at
                    // offset 6.
                    msgLen = ( EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8) + 0;
                    msgLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "msgLen", msgLen);
                    // Only lengths from 1 to 8191 are copied. A length of 0, or one that would
                    // fill or overrun the scratch array, is passed on as an empty message.
                    if (msgLen > 0 && msgLen < msgData.length) System.arraycopy(serialData, offset, msgData, 0, msgLen);
                    else msgLen = 0;
                    // The listener's return value is ignored; this callback always returns 0.
                    if (internalEventDebugMsg != null) internalEventDebugMsg.eventEMVCLDebugMsg(msgData, msgLen);
                    else    EMVCLTool.Debugger.addStr("EMVCLClass", "internalCB internalEventDebugMsg null !");

                    serialData[0x00] = 0;
                    serialData[0x01] = 0;
                    serialData[0x02] = 0;
                    serialData[0x03] = 0;

                } catch (Exception e) {
                	Log.d("EMVCLClass", e.toString());
                }
				
				return 0;
			}

			@Override
			public int eventEMVCLRMRDataExchange(byte[] buf)
			{
				// Request: header, 2-byte big-endian input length, input bytes. Reply: header,
				// 2-byte status, 2-byte output length, output bytes.
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLRMRDataExchange >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				try {				
									
                    byte[] serialData = buf;
                    if (serialData == null) {
                    	EMVCLTool.Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                    }
                    					
                    EMVCLByteBufData InData = new EMVCLByteBufData();
                    EMVCLByteBufData OutData = new EMVCLByteBufData();
                    // The listener receives a 2048-byte output array and reports how much it
                    // filled through OutData.dataLen.
                    OutData.dataBuf = new byte[2048];
                    
                    // 4-byte big-endian length header
                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00]) << 24) + 0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01]) << 16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02]) << 8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03]) << 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLRMRDataExchange In", serialData, DataCount + 4);
                    int offset = 4;
                    
                    InData.dataLen = 0;
	                InData.dataLen += ( (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++])) << 8) + 0;
	                InData.dataLen += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]));
	                
	                // Input is copied out before the reply is written, because the reply
	                // overwrites the same bytes from offset 4 on.
	                InData.dataBuf = new byte[InData.dataLen];
	                
	                System.arraycopy(serialData, offset, InData.dataBuf, 0, InData.dataLen);
	                
	                // DataCount is reused: here as the log length, below as the write cursor.
	                DataCount = InData.dataLen;
	                EMVCLTool.Debugger.addHex("EMVCLClass", "inData", InData.dataBuf, DataCount);
                    
                    int Rtn = internalEventRMRDataExchange.eventEMVCLRMRDataExchange(InData, OutData);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLRMRDataExchange, Rtn", Rtn);                   
                    
                    DataCount = 4;      
                    int data_Len = OutData.dataLen;
                    
                    // Only the low 16 bits of Rtn go into the reply, while the full int is
                    // returned.
                    serialData[DataCount++] = (byte) (Rtn >> 8);
                    serialData[DataCount++] = (byte) (Rtn >> 0);
                    serialData[DataCount++] = (byte) (data_Len >> 8);
                    serialData[DataCount++] = (byte) (data_Len >> 0);
                    System.arraycopy(OutData.dataBuf, 0, serialData, DataCount, data_Len);
                    
                    // Example: 10 output bytes move the cursor from 4 to 18, so the header below
                    // becomes 14.
                    DataCount += OutData.dataLen;
                    
                    // header holds the length without the header itself
                    int length = DataCount - 4;
	                serialData[0x00] = (byte) (length >> 24);
	                serialData[0x01] = (byte) (length >> 16);
	                serialData[0x02] = (byte) (length >> 8);
	                serialData[0x03] = (byte) (length >> 0);
                    
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLRMRDataExchange Out", serialData, DataCount);
                    return Rtn;
                } catch (Exception e) {
                	EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }				
				
				return 0;
			}	
			

			@Override
			public int eventEMVCLCB_Fun_001(byte[] buf) {
				// Request: header, 2-byte input length, then, when that length is non-zero, five
				// fixed bytes (script length, input time/type, 2-byte timeout, digit on/off), then
				// a 2-byte maximum output size. The input length only decides whether the block is
				// present; its value does not change how many bytes are skipped.
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventShowPinDigit(Rsv01) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				try 
				{
                    byte[] serialData = buf;
                    
                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00])<<24)+0; 
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01])<<16); 
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02])<<8); 
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03])<<0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowPinDigit In", serialData, DataCount+4);
                                        
                    int offset = 4;
                    
                    byte ledDigitOnOff = 0;
                    int InDataLen = 0;

                    InDataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8;
                    InDataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0;

                    if( InDataLen > 0) {
                        // These fields are parsed only to move past them; only the digit on/off
                        // byte is used.
                        byte   ScriptLength;
                        byte   InputTime;
                        short  TimeOutValue;
                        
                        // Script length
                        ScriptLength = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);                       
                        
                        // Input Time/Type
                        InputTime = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);
                        
                        // Time out value
                        TimeOutValue = (short) ((EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+0])<<8)
                                + EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+1]));
                        offset += 2;
                        
                        // Input digit on/off
                        ledDigitOnOff = serialData[offset++];
                    }
                    
                    int OutDataMaxSize;                    
                    byte OutData[];
                    
                    // Out Data
                    OutDataMaxSize = ( (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8) + 0);
                    OutDataMaxSize +=  (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0);
                    // The extra 32 bytes keep the fixed writes below in bounds even when the
                    // maximum size is 0.
                    OutData = new byte[OutDataMaxSize + 32];
                    
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", OutDataMaxSize);

                    // The listener result is not used; this callback always returns 0.
                    internalEventShowPINDigit.eventShowPinDigit(ledDigitOnOff);                                                                  

                    // CT do not need INputData/OutData, fixed value
                    int msgLen = 3;
                    int outIndex = 4;
                    
                    // Reply: empty input length, then output length 3 and bytes AA AA 00.
                    serialData[outIndex++] = 0x00; //InData
                    serialData[outIndex++] = 0x00; 
                    
                    OutData[0] = (byte) 0xAA;
                    OutData[1] = (byte) 0xAA; 
                    OutData[2] = 0;
                    
                    serialData[outIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[outIndex++] = (byte) (msgLen >> 0); 

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                    	System.arraycopy(OutData, 0, serialData, outIndex, msgLen);
                    	outIndex += msgLen;
                    }
                    else {
                    	EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinDigit OutBuf Overflow, MaxSize", OutDataMaxSize);
                    	EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinDigit OutBuf Overflow, DataLen", msgLen);
                    	
                    	// When the caller allows fewer than 3 output bytes, the output is not
                    	// copied and the input-length slot is overwritten with 0F 02, while the
                    	// output length still reads 3.
                    	serialData[0x04] = (byte) 0xF;
                    	serialData[0x05] = (byte) 0x2;
                    }
                   
	                // The header covers everything after itself: 7 bytes normally (2 + 2 + 3), 4
	                // when the output was dropped.
	                int lengthByte = outIndex;
	
	                int length2;                
	            	length2 = lengthByte - 4;
	                
	                serialData[0x00] = (byte)(length2 >> 24);
	                serialData[0x01] = (byte)(length2 >> 16);
	                serialData[0x02] = (byte)(length2 >> 8);
	                serialData[0x03] = (byte)(length2 >> 0);
	                   
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowPinDigit Out", serialData, lengthByte);
                    return 0;
                } catch (Exception e) {
                	EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }				
				return 0;
			}

            @Override
            public int eventEMVCLCB_Fun_003(byte[] buf) {
                // Same layout as the PIN digit callback, except the optional block is four bytes,
                // with no digit on/off byte.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventShowPinBypass(Rsv03) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                try
                {
                    byte[] serialData = buf;

                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00])<<24)+0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01])<<16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02])<<8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03])<<0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowPinBypass In", serialData, DataCount+4);

                    int offset = 4;

                    int InDataLen = 0;

                    InDataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8;
                    InDataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0;

                    if( InDataLen > 0) {
                        byte   ScriptLength;
                        byte   InputTime;
                        short  TimeOutValue;

                        // Script length
                        ScriptLength = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);

                        // Input Time/Type
                        InputTime = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);

                        // Time out value
                        TimeOutValue = (short) ((EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+0])<<8)
                                + EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+1]));
                        offset += 2;
                    }

                    int OutDataMaxSize;
                    byte OutData[];

                    // Out Data
                    OutDataMaxSize = ( (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8) + 0);
                    OutDataMaxSize +=  (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0);
                    OutData = new byte[OutDataMaxSize + 32];

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", OutDataMaxSize);

                    // The bypass listener takes no argument and its result is not returned; this
                    // callback always returns 0.
                    internalEventShowPinBypass.eventShowPinBypass();

                    // CT do not need INputData/OutData, fixed value
                    int msgLen = 3;
                    int outIndex = 4;

                    serialData[outIndex++] = 0x00; //InData
                    serialData[outIndex++] = 0x00;

                    OutData[0] = (byte) 0xAA;
                    OutData[1] = (byte) 0xAA;
                    OutData[2] = 0;

                    serialData[outIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[outIndex++] = (byte) (msgLen >> 0);

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                        System.arraycopy(OutData, 0, serialData, outIndex, msgLen);
                        outIndex += msgLen;
                    }
                    else {
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinBypass OutBuf Overflow, MaxSize", OutDataMaxSize);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinBypass OutBuf Overflow, DataLen", msgLen);

                        serialData[0x04] = (byte) 0xF;
                        serialData[0x05] = (byte) 0x2;
                    }


                    // The header is 7 normally, 4 when the caller allows fewer than 3 output
                    // bytes.
                    int lengthByte = outIndex;

                    int length2;
                    length2 = lengthByte - 4;

                    serialData[0x00] = (byte)(length2 >> 24);
                    serialData[0x01] = (byte)(length2 >> 16);
                    serialData[0x02] = (byte)(length2 >> 8);
                    serialData[0x03] = (byte)(length2 >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowPinBypass Out", serialData, lengthByte);
                    return 0;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            @Override
            public int eventEMVCLCB_Fun_002(byte[] buf) {
                // Same request layout as the bypass callback. The reply output is AA AA, tag 02,
                // then the listener's result as 2 big-endian bytes, and the full int is also the
                // return value.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventGetPINDone(Rsv02) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                try
                {
                    byte[] serialData = buf;

                    int DataCount = (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x00])<<24)+0;
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x01])<<16);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x02])<<8);
                    DataCount += (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[0x03])<<0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventGetPINDone In", serialData, DataCount+4);

                    int offset = 4;

                    int InDataLen = 0;

                    InDataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8;
                    InDataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0;

                    if( InDataLen > 0) {
                        byte   ScriptLength;
                        byte   InputTime;
                        short  TimeOutValue;

                        // Script length
                        ScriptLength = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);

                        // Input Time/Type
                        InputTime = (byte) EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]);

                        // Time out value
                        TimeOutValue = (short) ((EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+0])<<8)
                                + EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset+1]));
                        offset += 2;
                    }

                    int OutDataMaxSize;
                    byte OutData[];

                    // Out Data
                    OutDataMaxSize = ( (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 8) + 0);
                    OutDataMaxSize +=  (EMVCLTool.UnsignedConverter.unsignedByteToInt(serialData[offset++]) << 0);
                    OutData = new byte[OutDataMaxSize + 32];

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", OutDataMaxSize);

                    int RtnOfflinePIN = internalEventGetPINDone.eventGetPINDone();

                    // CT do not need INputData/OutData, fixed value
                    int msgLen = 3+2;
                    int outIndex = 4;

                    serialData[outIndex++] = 0x00; //InData
                    serialData[outIndex++] = 0x00;

                    // Five output bytes; only the low 16 bits of RtnOfflinePIN fit, so 0x0102 is
                    // sent as 01 02.
                    int index = 0;
                    OutData[index++] = (byte) 0xAA;
                    OutData[index++] = (byte) 0xAA;
                    OutData[index++] = 0x02; // Tag
                    OutData[index++] = (byte)(RtnOfflinePIN >> 8);
                    OutData[index++] = (byte)(RtnOfflinePIN >> 0);

                    serialData[outIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[outIndex++] = (byte) (msgLen >> 0);

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                        System.arraycopy(OutData, 0, serialData, outIndex, msgLen);
                        outIndex += msgLen;
                    }
                    else {
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventGetPINDone OutBuf Overflow, MaxSize", OutDataMaxSize);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventGetPINDone OutBuf Overflow, DataLen", msgLen);

                        // Below 5 allowed bytes, the output is dropped and bytes 4 and 5 become 0F
                        // 02, while the output length still reads 5.
                        serialData[0x04] = (byte) 0xF;
                        serialData[0x05] = (byte) 0x2;
                    }


                    // The header is 9 normally (2 + 2 + 5), 4 when the output was dropped.
                    int lengthByte = outIndex;

                    int length2;
                    length2 = lengthByte - 4;

                    serialData[0x00] = (byte)(length2 >> 24);
                    serialData[0x01] = (byte)(length2 >> 16);
                    serialData[0x02] = (byte)(length2 >> 8);
                    serialData[0x03] = (byte)(length2 >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventGetPINDone Out", serialData, lengthByte);
                    return RtnOfflinePIN;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

    	    /*
    	     * Holds EMVCLClass, whose internalCallback answers binder callbacks by rewriting the caller's
    	     * buffer in place.
    	     */
    	    /*
    	     * The three handlers are called from the callbacks below. pinCancelConfirmAction is the shared
    	     * result slot: the cancel-PIN worker thread writes it and a POLL status reads it, always
    	     * through the accessors guarded by syncTokenPinCancelConfirmAction.
    	     */
    	    /*
    	     * Each callback uses bBuf as both request and reply. The input starts with a 4-byte
    	     * big-endian length, and the reply is written over the same bytes, so every input field
    	     * must be read before offset 4 is overwritten. Any exception is logged and the method
    	     * returns 0, and bBuf may by then be partly rewritten.
    	     */

            /**
             * Request layout: a 4-byte length, then a 2-byte block length, then a 4-byte version
             * only when that block length is nonzero, then a 2-byte OutDataMaxSize. The version is
             * read only to advance the pointer. The byte returned by eventPinBypass goes into the
             * reply unchanged, at offset 5 of the encoded data.
             */
            @Override
            public int eventEMVCLCB_Fun_004(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventPinBypass(Rsv04) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    byte[] abP1, abP2;
                    abP1 = new byte[2];
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1, i1Len2 = 0;
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventPinBypass In", bBuf, i1Len1+4);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    if (i1Len2 > 0) {
                        int i1Ver = 0;
                        i1Ver = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    }
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    // The 32 spare bytes let the fixed writes to abP2[0..5] succeed even when
                    // OutDataMaxSize is 0. The real limit is checked against i1Len2 below.
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass","internalCB , OutDataMaxSize(2B)", i1Len2);
                    abP1[0] = internalEventPinBypass.eventPinBypass();           // Usable Range:abP1[2]

                    // From offset 4 onward the request's block length and version are overwritten,
                    // since they are no longer needed.
                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    int i1DataLen = 6;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x02;             // CTAQ PrimaryMsgSubtag
                    abP2[3] = 0;
                    abP2[4] = 0;
                    abP2[5] = abP1[0];
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    // An OutDataMaxSize below 6 gives Stag 0F 02 and no data bytes.
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinBypass OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinBypass OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    // The length field excludes its own 4 bytes. On success it is 4+2+2+6-4 = 10
                    // (00 00 00 0A). On overflow it is 4.
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventPinBypass Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }

            void clearExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    exceptionOccursFlag = false;
                    return;
                }
            }
            void setExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    exceptionOccursFlag = true;
                    return;
                }
            }
            boolean getExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    return exceptionOccursFlag;
                }
            }
            int addThreadSN() {
                synchronized (syncTokenThreadSN) {
                    return ++intThreadSN;
                }
            }
            int getThreadSN() {
                synchronized (syncTokenThreadSN) {
                    return intThreadSN;
                }
            }
            void setPinCancelConfirmAction(byte action) {
                synchronized (syncTokenPinCancelConfirmAction) {
                    pinCancelConfirmAction = action;
                    return;
                }
            }
            byte getPinCancelConfirmAction() {
                synchronized (syncTokenPinCancelConfirmAction) {
                    return pinCancelConfirmAction;
                }
            }


            /**
             * Status codes: 0 (NEW_CALL) starts a worker that asks the application, and returns
             * action 0 at once. 1 (POLL) returns the stored action, which is 0 while no answer
             * exists yet. 2 (CARD_REMOVED) returns 16. Any other status returns 2. The reply
             * format matches eventEMVCLCB_Fun_004.
             */
            @Override
            public int eventEMVCLCB_Fun_005(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm(Rsv05) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1 = 0, i1Len2 = 0;
                    byte[] abP2;

                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventCancelPinConfirm In", bBuf, i1Len1 + 4);
                    int iVer = 0;
                    byte bPStatus, bPActionCode = 16;       // default 16
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    // The status byte is read in both branches. With a zero block length it is
                    // taken from the byte where the version would otherwise start.
                    if (i1Len2 > 0) {
                        iVer = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                        bPStatus = bBuf[i1InPtr++];
                    }
                    else{
                        bPStatus = bBuf[i1InPtr++];
                    }
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventCancelPinConfirm, version", iVer);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventCancelPinConfirm, status", bPStatus);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", i1Len2);

                    /* Bypass AP if NULL */
                    if (internalEventCancelPinConfirm == null) {
                        // With no handler, no worker is started and action 2 is returned directly.
                        EMVCLTool.Debugger.addStr("EMVCLClass","eventCancelPinConfirm, Err! internaleventCancelPinConfirm Null");
                        bPActionCode = 2;
                        setPinCancelConfirmAction(bPActionCode);
                    }else {
                        int iThreadSN = 0;
                        switch (bPStatus) {
                            /* NEW_CALL */
                            case 0:
                                // Resetting the action to 0 before starting the worker marks the
                                // answer as pending, so a POLL that arrives before the worker
                                // finishes sees 0.
                                setPinCancelConfirmAction((byte) 0);
                                clearExceptionOccursFlag();
                                // An older worker that is still running is only logged, not
                                // stopped. Its result is discarded once the new worker has taken a
                                // higher sequence number.
                                if ((thCancelPinConfirm != null) && (thCancelPinConfirm.isAlive())) {
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Previous One Not Complete Normally");
                                }
                                // The number is taken here, before the worker starts, so a card
                                // removal or another NEW_CALL handled in the meantime outranks it.
                                final int intThreadSNNew = addThreadSN();
                                thCancelPinConfirm = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int intThreadSNBack = 0;
                                        intThreadSNBack = intThreadSNNew;
                                        EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Go AP. (Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ")");
                                        // bPStatus is always 0 here, because this thread is
                                        // created only in the NEW_CALL case.
                                        byte bPinCANCEL = internalEventCancelPinConfirm.eventCancelPinConfirm(bPStatus);
                                        EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Exit AP Return Action(Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ")", bPinCANCEL);

                                        // Only 1 and 2 are passed on. Any other value from the
                                        // application, including 0, becomes 2, so a stored worker
                                        // result never leaves the action at pending.
                                        switch (bPinCANCEL) {
                                            case 1:
                                            case 2:
                                                break;
                                            default:
                                                EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Action Not Allowed -> Set To Cancel PIN");
                                                bPinCANCEL = 2;
                                                break;
                                        }
                                        int intThreadSNBack2 = getThreadSN();
                                        // The result is stored only if no newer worker, card
                                        // removal or unknown status has bumped the number in the
                                        // meantime.
                                        if (intThreadSNBack == intThreadSNBack2) {
                                            setPinCancelConfirmAction(bPinCANCEL);
                                        } else {        // Ignore old thread return
                                            EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Old Thread Ignore!" +
                                                    "(Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ", Newest SN:" + intThreadSNBack2 + ")");
                                        }
                                    }   // run
                                });
                                thCancelPinConfirm.setUncaughtExceptionHandler(h);
                                thCancelPinConfirm.start();
                                bPActionCode = 0;
                                break;

                            /* POLL */
                            case 1:
                                if (thCancelPinConfirm != null) {
                                    if (getExceptionOccursFlag()) {
                                        EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Exception Occurs in AP! -> Ignore AP Return, Set To Cancel PIN");
                                        setPinCancelConfirmAction((byte) 2);
                                    }
                                    bPActionCode = getPinCancelConfirmAction();
                                    boolean boolIsAlive = thCancelPinConfirm.isAlive();
                                    EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm Poll Check, Action", bPActionCode);
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm Poll Check, Thread isAlive :" + String.valueOf(boolIsAlive));
                                    // The thread is kept while the action is 0 or the thread is
                                    // still alive, so later POLLs keep reading. Once it is
                                    // cleared, a further POLL takes the branch below and returns
                                    // 2.
                                    if ((bPActionCode != 0) && !boolIsAlive) {      // If Thread Complete (not alive) and Action is assigned, clear current Thread
                                        thCancelPinConfirm = null;
                                    }
                                } else {
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Poll Check But Thread Not Exist-> Set To Cancel PIN");
                                    setPinCancelConfirmAction((byte) 2);
                                    bPActionCode = 2;
                                }
                                break;

                            /* CARD_REMOVED */
                            case 2:
                                // Bumping the number makes a running worker's late answer be
                                // ignored, so the stored 16 stays.
                                iThreadSN = addThreadSN();
                                bPActionCode = 16;
                                setPinCancelConfirmAction(bPActionCode);
                                EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Card Removed Return Action(Thread id:" + Thread.currentThread().getId() + ", SN:" + iThreadSN + ")", bPActionCode);
                                break;

                            default:
                                // Bumping the number here also discards any running worker's late
                                // answer, so the stored 2 stays.
                                iThreadSN = addThreadSN();
                                EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Unknown Status From SecuModu -> Set To Cancel PIN", bPStatus);
                                bPActionCode = 2;
                                setPinCancelConfirmAction(bPActionCode);
                                break;
                        }
                    }

                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    int i1DataLen = 6;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x02;             // CTAQ PrimaryMsgSubtag
                    abP2[3] = 0;
                    abP2[4] = 0;
                    abP2[5] = bPActionCode;
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    // As in eventEMVCLCB_Fun_004, an OutDataMaxSize below 6 gives Stag 0F 02 with
                    // no data, and the length field becomes 10 on success or 4 on overflow.
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventCancelPinConfirm OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventCancelPinConfirm OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventCancelPinConfirm Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }//eventEMVCLCB_Fun_005


            /**
             * After skipping bytes 4..5, this reads two 4-byte fields whose values are not used
             * afterwards. The reply carries F0F0 in bytes 4..5, and the same value is returned.
             */
            @Override
            public int eventEMVCLCB_Fun_006(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_006 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 10, i1Len1, i1Len2 = 0;
                    int iRtn = 0xF0F0;              // Return code
                    byte[] abP2;
                    abP2 = new byte[64];     // Allocate by OutDataMaxSize + extra
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_006 In", bBuf, i1Len1 + 4);
                    i1InPtr += 2;                   // Skip bBuf[4..5]
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_006, Rtn", iRtn);
                    bBuf[4] = (byte) (iRtn >> 8);
                    bBuf[5] = (byte) (iRtn >> 0);
                    // abP2 is freshly allocated and all zero, so bytes 6 and 7 are written as 0.
                    bBuf[6] = (byte) (abP2[0] >> 8);
                    bBuf[7] = (byte) (abP2[1] >> 0);
                    // bBuf[8..9] still hold the input bytes at that position, which are the low
                    // half of the field read at offset 6. They set how many zero bytes are copied
                    // to offset 10. Example: 00 10 copies 16 bytes and gives a length field of
                    // 10+16-4 = 22. A count above 64, the size of abP2, throws, and the method
                    // then returns 0 instead of F0F0.
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[8]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[9]) << 0;
                    System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1Len2);
                    i1Len1 = i1OutPtr + i1Len2;       // Len + Stag + Subtag + DataLen + Data
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_006 Out", bBuf, i1Len1 + 4);
                    return iRtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }


            /* internalEventPinTryCounter Callback Process */
            @Override
            public int eventEMVCLCB_Fun_007(byte[] bBuf) {
                // Request layout: a 4-byte length, then a 2-byte block length, then, only when
                // that length is nonzero, a 4-byte version and the PIN try counter byte. With a
                // zero block length the handler receives 0. Next comes a 2-byte OutDataMaxSize.
                // The handler's return value is not used.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventPinTryCounter(Rsv07) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1, i1Len2 = 0;
                    byte[] abP2;
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventPinTryCounter In", bBuf, i1Len1 + 4);

                    int iVer = 0;
                    byte bPTC = 0;
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    if (i1Len2 > 0) {
                        iVer = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                        bPTC = bBuf[i1InPtr++];
                    }
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventPinTryCounter, version", iVer);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventPinTryCounter, bPTC", bPTC);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", i1Len2);

                    internalEventPinTryCounter.eventPinTryCounter(bPTC);

                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    // The reply is a fixed 3-byte block AA AA 00, so an OutDataMaxSize below 3
                    // gives Stag 0F 02.
                    int i1DataLen = 3;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x00;             // CTAQ PrimaryMsgSubtag
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinTryCounter OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinTryCounter OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    // On success the length field is 4+2+2+3-4 = 7. On overflow it is 4.
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventPinTryCounter Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }


    	    /*
    	     * Holds the listeners that the binder callbacks forward to. The callbacks read these fields
    	     * directly and never check them for null.
    	     */
    	    /*
    	     * Each callback gets one byte array that carries both the request and the reply. Bytes 0-3
    	     * hold a big-endian count of the bytes that follow. Next comes a 2-byte-length paramList,
    	     * then a 2-byte maximum reply size. The reply overwrites the same array: bytes 4-5 hold a
    	     * status, 6-7 the reply length, and the reply data starts at 8. Then bytes 0-3 are
    	     * rewritten.
    	     */
	
			
			/**
			 * Asks the listener for the PIN pad table and returns it packed as 9 bytes per row.
			 * The reply is dropped if it does not fit the caller's maximum size.
			 */
			@Override
			public int eventEMVCLCB_Fun_008(byte[] bDataEx) {
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventShowVirtualPINEx(Rsv08) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iInPos = 0;
				int iOutDataLen = 0;
				int iOutPos = 0;
				int[][] TmpPinPadTab = null;
				
				try {
					//unpacking...
					iInPos = iInPos + 0;
					
					int len1_Temp = 0;

					// Big-endian 32-bit count of the bytes after this 4-byte header.
					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*3));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*2));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*0));

					// Used only as the dump size. A header of 0x00000010 dumps 20 bytes.
					iOutPos += 4 + len1_Temp + iInPos;
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowVirtualPINEx In", bDataEx, iOutPos);
					
					//..paramList..............
					iInPos = iInPos + 4;

					int len2_Temp = 0;
					// This length is only tested for zero. When it is non-zero, the parser steps
					// over exactly 6 bytes (length plus version), whatever the value says.
					len2_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len2_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					int version = 0;
					if(len2_Temp > 0) {
						version = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*3));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*2));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 4]) << (8*1));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 5]) << (8*0));
						//..length(2B) + version(4B)
						iInPos += 6;
					}
					else {
						EMVCLTool.Debugger.addInt("EMVCLClass", "  eventShowVirtualPINEx, version retrun len Error", len2_Temp);
						//..length(2B) only
						iInPos += 2;
					}
					
					EMVCLTool.Debugger.addInt("EMVCLClass", "  eventShowVirtualPINEx, version : ", version);
					
					//..dataEx................
					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					// The value just read is the most reply data the caller accepts, not counting
					// bytes 0-7.
					EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", len1_Temp);
					
					
					// The 32 spare bytes let the fixed 5-byte header be written even when the
					// maximum size is 0.
					byte[] bOutput = new byte[len1_Temp + 32];
					
					
					//..PINPadTab
					TmpPinPadTab = internalEventShowVirtualPIN.eventShowVirtualPINEx();
					// Writing starts only here because the reply overwrites the request bytes. All
					// input fields must be read above this point.
					bDataEx[4+0] = 0x00;
					bDataEx[4+1] = 0x00;
					
					bOutput[0] = (byte) 0xAA;
					bOutput[1] = (byte) 0xAA;
					bOutput[2] = (byte) 0x02;
					// Bytes 3-4 are always zero here.
					bOutput[3] = (byte) (0x0000 >> (8*1));
					bOutput[4] = (byte) (0x0000 >> (8*0));

					iOutPos = 5;
					
					// Header, 2-byte table length and 9 bytes per row must all fit. With 10 rows
					// that is 5 + 2 + 90 = 97, so the maximum size must be at least 97.
					if (iOutPos+2 + (9*TmpPinPadTab.length) <= len1_Temp) {
						bOutput[iOutPos+0] = (byte) ( (9*TmpPinPadTab.length) >> (8*1));
						bOutput[iOutPos+1] = (byte) ( (9*TmpPinPadTab.length) >> (8*0));
						iOutPos += 2;

						for (int i=0; i<TmpPinPadTab.length; i++) {
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][0] >> (8*1));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][0] >> (8*0));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][1] >> (8*1));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][1] >> (8*0));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][2] >> (8*1));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][2] >> (8*0));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][3] >> (8*1));
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][3] >> (8*0));
							// The fifth column is sent as one byte, so only its low 8 bits
							// survive. The first four columns keep their low 16 bits.
							bOutput[iOutPos++] = (byte) (TmpPinPadTab[i][4] >> (8*0));
						}
					}
					else {
						// If the table does not fit, it is left out entirely and only the 5-byte
						// header is sent.
						iOutPos = 5;
					}

					
					//packing
					bDataEx[4+2] = (byte)(iOutPos >> (8*1));
					bDataEx[4+3] = (byte)(iOutPos >> (8*0));
					
					// Bytes 6-7 already hold the reply length, even when the check below fails.
					if (iOutPos <= len1_Temp) {
						System.arraycopy(bOutput, 0, bDataEx, 8, iOutPos);
						iOutPos += 8;
						iOutDataLen = iOutPos;
						iOutDataLen -= 4;
					}
					else {
						// On overflow no reply data is copied. The status becomes 0x0F 0x02, and
						// the count of 4 covers only bytes 4-7.
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowVirtualPINEx OutBuf Overflow, MaxSize", len1_Temp);
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowVirtualPINEx OutBuf Overflow, DataLen", iOutPos);
						
						iOutDataLen = 4;
						bDataEx[4+0] = (byte) 0x0F;
						bDataEx[4+1] = (byte) 0x02;
					}

					
					// The count is the reply length plus 8, minus the 4 header bytes. A 5-byte
					// reply gives 9.
					bDataEx[0] = (byte) (iOutDataLen >> (8*3));
					bDataEx[1] = (byte) (iOutDataLen >> (8*2));
					bDataEx[2] = (byte) (iOutDataLen >> (8*1));
					bDataEx[3] = (byte) (iOutDataLen >> (8*0));
					
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventShowVirtualPINEx Out", bDataEx, iOutDataLen+4);

					
					return 0;


				} catch (Exception e) {
					// A short buffer or a missing listener lands here. Bytes 0-7 may be left
					// partly rewritten, and the caller still gets 0.
					EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
					return 0;
				}

			}

			/**
			 * Passes the verify result to the listener and replies with a 3-byte acknowledgement.
			 */
			@Override
			public int eventEMVCLCB_Fun_009(byte[] bDataEx) {
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventOfflinePinVerifyResult(Rsv09) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iInPos = 0;
				int iOutDataLen = 0;
				int iOutPos = 0;

				int usResult = 0;
				
				try {
					//unpacking...
					iInPos = iInPos + 0;
					
					int len1_Temp = 0;

					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*3));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*2));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*0));

					iOutPos += 4 + len1_Temp + iInPos;
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventOfflinePinVerifyResult In", bDataEx, iOutPos);
					
					//..paramList..............
					iInPos = iInPos + 4;

					int len2_Temp = 0;
					len2_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len2_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					int version = 0;
					if(len2_Temp > 0) {
						version = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*3));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*2));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 4]) << (8*1));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 5]) << (8*0));

						// The result is a 2-byte big-endian value after the version. If paramList
						// is empty, 0 is passed on.
						usResult = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 6]) << (8*1));
						usResult += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 7]) << (8*0));
						//..length(2B) + version(4B) + usResult(2B)
						iInPos += 8;
					}
					else {
						//..length(2B) only
						iInPos += 2;
					}
					
					EMVCLTool.Debugger.addInt("EMVCLClass", "  eventOfflinePinVerifyResult, version", version);
					EMVCLTool.Debugger.addInt("EMVCLClass", "  eventOfflinePinVerifyResult, usResult", usResult);
					
					//..dataEx................
					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", len1_Temp);

					byte[] bOutput = new byte[len1_Temp + 32];
					
					
					//..offlinePinVerifyResult				
					internalEventOfflinePinVerifyResult.eventOfflinePinVerifyResult(usResult);

					bDataEx[4+0] = 0x00;
					bDataEx[4+1] = 0x00;
					
					bOutput[0] = (byte) 0xAA;
					bOutput[1] = (byte) 0xAA;
					bOutput[2] = (byte) 0x00;
					
					// A 3-byte reply fits any maximum size of at least 3, giving a count of 3 + 8
					// - 4 = 7.
					iOutPos = 3;

					//packing
					bDataEx[4+2] = (byte)(iOutPos >> (8*1));
					bDataEx[4+3] = (byte)(iOutPos >> (8*0));
					
					if (iOutPos <= len1_Temp) {
						System.arraycopy(bOutput, 0, bDataEx, 8, iOutPos);
						iOutPos += 8;

						iOutDataLen = iOutPos;
						iOutDataLen -= 4;
					}
					else {
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventOfflinePinVerifyResult OutBuf Overflow, MaxSize", len1_Temp);
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventOfflinePinVerifyResult OutBuf Overflow, DataLen", iOutPos);
						
						iOutDataLen = 4;

						bDataEx[4+0] = (byte) 0x0F;
						bDataEx[4+1] = (byte) 0x02;
					}
					
					
					
					bDataEx[0] = (byte) (iOutDataLen >> (8*3));
					bDataEx[1] = (byte) (iOutDataLen >> (8*2));
					bDataEx[2] = (byte) (iOutDataLen >> (8*1));
					bDataEx[3] = (byte) (iOutDataLen >> (8*0));
					
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventOfflinePinVerifyResult Out", bDataEx, iOutDataLen+4);

					
					return 0;

				} catch (Exception e) {
					EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
					return 0;
				}
			}

			/**
			 * Unpacks a version and two length-prefixed APDUs, passes them to the listener, and
			 * returns the listener's code.
			 */
			@Override
			public int eventEMVCLCB_Fun_010(byte[] bDataEx) {
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLOutputCardApdu(Rsv10) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iInPos = 0;
				int iOutDataLen = 0;
				int iOutPos = 0;
				
				int iRtn = 0;

				int iTmpLen = 0;
				byte[] bOutput = new byte[64];
				EMVCLOutputCardApdu stOutputCardApdu = new EMVCLOutputCardApdu();
				
				try {
					//unpacking...
					iInPos = iInPos + 0;
					
					int len1_Temp = 0;

					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*3));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*2));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*0));

					iOutPos += 4 + len1_Temp + iInPos;

					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_010 In", bDataEx, iOutPos);

					// Steps past the 4-byte header. The 2 bytes after it are skipped unread.
					iInPos = iInPos + 4;
					//..cardApduStru..
					//..channelId
					iInPos = iInPos + 2;
					//..version
					{
						int iTmp = 0;

						iTmp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*3));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*2));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*1));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*0));

						stOutputCardApdu.version = iTmp;
					}
					//..txApdu
					{
						iTmpLen = 0;
						
						// A 4-byte length with its top bit set becomes negative. The array
						// allocation below then throws, and the catch returns 0.
						iTmpLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*3));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*2));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*1));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*0));

						stOutputCardApdu.txApduLen = iTmpLen;
						stOutputCardApdu.txApdu = new byte[iTmpLen];
						
						if (stOutputCardApdu.txApduLen > 0) {
							System.arraycopy(bDataEx, iInPos, stOutputCardApdu.txApdu, 0, stOutputCardApdu.txApduLen);
							iInPos += stOutputCardApdu.txApduLen;
						}
					}
					//..rxApdu
					{
						iTmpLen = 0;
						
						iTmpLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*3));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*2));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*1));
						iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*0));

						stOutputCardApdu.rxApduLen = iTmpLen;
						stOutputCardApdu.rxApdu = new byte[iTmpLen];
						
						if (stOutputCardApdu.rxApduLen > 0) {
							System.arraycopy(bDataEx, iInPos, stOutputCardApdu.rxApdu, 0, stOutputCardApdu.rxApduLen);
							iInPos += stOutputCardApdu.rxApduLen;
						}
					}
					
					iRtn = internalEventOutputCardApdu.eventEMVCLOutputCardApdu(stOutputCardApdu);

					EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLOutputCardApdu, Rtn", iRtn);

					// Only the low 16 bits of the listener's code fit the status field. The full
					// int is what the method returns.
					bDataEx[4+0] = (byte) (iRtn >> (8*1));
					bDataEx[4+1] = (byte) (iRtn >> (8*0));
					

					iOutPos = 6;
					
					//..eventData
					bDataEx[iOutPos++] = (byte) (bOutput[0] >> (8*1));
					bDataEx[iOutPos++] = (byte) (bOutput[1] >> (8*0));
					
					iTmpLen = 0x0000;
					iTmpLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iOutPos + 0]) << (8*1));
					iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iOutPos + 1]) << (8*0));
					iOutPos = iOutPos + 2;

					System.arraycopy(bOutput, 0, bDataEx, iOutPos, iTmpLen);
					iOutPos = iOutPos + iTmpLen;
					
					iOutDataLen = iOutPos;
					iOutDataLen -= 4;

					
					bDataEx[0] = (byte) (iOutDataLen >> (8*3));
					bDataEx[1] = (byte) (iOutDataLen >> (8*2));
					bDataEx[2] = (byte) (iOutDataLen >> (8*1));
					bDataEx[3] = (byte) (iOutDataLen >> (8*0));
					
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLOutputCardApdu Out", bDataEx, iOutDataLen+4);
						
					return iRtn;

				} catch (Exception e) {
					EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
					return 0;
				}
			}

			/**
			 * Passes the version and paramList to the listener, then replies with a fixed 5-byte
			 * body.
			 */
			@Override
			public int eventEMVCLCB_Fun_011(byte[] bDataEx) {
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventProcState(Rsv11) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");			

				int iInPos = 0;
				int iOutDataLen = 0;
				int iOutPos = 0;
				
				int version = 0;
				int len2_Temp = 0;
				byte[] paramList = null;
				short paramListLen = 0;

				int len3_Temp = 0;
				byte[] dataEx = null;


				try {
					//unpacking...
					iInPos = iInPos + 0;
					
					int len1_Temp = 0;

					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*3));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*2));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*0));

					iOutPos += 4 + len1_Temp + iInPos;
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventProcState In", bDataEx, iOutPos);
					
					//..paramList..............
					iInPos = iInPos + 4;

					len2_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len2_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					version = 0;
					// Starts as an empty array, so the listener never receives null even when no
					// paramList is sent.
					paramList = new byte[0];
					if(len2_Temp > 0) {
						version = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*3));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*2));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 4]) << (8*1));
						version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 5]) << (8*0));

						//..paramList length is a signed short
						len3_Temp = (short) (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 6]) << (8*1));
						len3_Temp += (short) (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 7]) << (8*0));
						// Each byte is cast to short before the add, so a high byte of 0x80 or
						// more gives a negative length. For example, 0xFF 0xFF gives -1. Nothing
						// is then copied, but -1 still reaches the listener.
						paramListLen = (short) len3_Temp;

						//..paramList
						if (len3_Temp > 0) {
							paramList = new byte[len3_Temp];
							System.arraycopy(bDataEx, iInPos + 8, paramList, 0, len3_Temp);
							iInPos += 8 + len3_Temp;
						}
						else {
							iInPos += 8;
						}
					}
					else {
						iInPos += 2;
					}

					
					//..dataEx................
					len3_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*1));
					len3_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*0));

					EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", len3_Temp);
							
					// The 32 spare bytes cover the 5-byte header when the maximum size is below 5.
					dataEx = new byte[len3_Temp+32];

					//EMVCL procState
					internalEventProcState.eventEMVCLProcState(version, paramList, paramListLen);

					bDataEx[4+0] = 0x00;
					bDataEx[4+1] = 0x00;
					
					dataEx[0] = (byte) 0xAA;
					dataEx[1] = (byte) 0xAA;
					dataEx[2] = (byte) 0x02;
					dataEx[4] = dataEx[3] = (byte) 0000;

					iOutPos = 5;
					
					//packing
					bDataEx[4+2] = (byte)(iOutPos >> (8*1));
					bDataEx[4+3] = (byte)(iOutPos >> (8*0));
					
					// With a maximum size below 5, the overflow branch runs and status 0x0F 0x02
					// is sent.
					if (iOutPos <= len3_Temp) {
						System.arraycopy(dataEx, 0, bDataEx, 8, iOutPos);
						iOutPos += 8;

						iOutDataLen = iOutPos;
						iOutDataLen -= 4;
					}
					else {
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventProcState OutBuf Overflow, MaxSize", len3_Temp);
						EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventProcState OutBuf Overflow, DataLen", iOutPos);

						iOutDataLen = 4;

						bDataEx[4+0] = (byte) 0x0F;
						bDataEx[4+1] = (byte) 0x02;
					}

					
					bDataEx[0] = (byte) (iOutDataLen >> (8*3));
					bDataEx[1] = (byte) (iOutDataLen >> (8*2));
					bDataEx[2] = (byte) (iOutDataLen >> (8*1));
					bDataEx[3] = (byte) (iOutDataLen >> (8*0));
					
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventProcState Out", bDataEx, iOutDataLen+4);
					
					return 0;


					
				} catch (Exception e) {
					EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
					return 0;
				}
			}

			/**
			 * Steps past two 4-byte values and calls no listener.
			 */
			@Override
			public int eventEMVCLCB_Fun_012(byte[] bDataEx) {
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_012 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iInPos = 0;
				int iOutDataLen = 0;
				int iOutPos = 0;
				
				int iRtn = 0;

				int iTmpLen = 0;
				byte[] bOutput = new byte[64];
				
				try {
					//unpacking...
					iInPos = iInPos + 0;
					
					int len1_Temp = 0;

					len1_Temp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 0]) << (8*3));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 1]) << (8*2));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 2]) << (8*1));
					len1_Temp += (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos + 3]) << (8*0));

					iOutPos += 4 + len1_Temp + iInPos;
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_012 In", bDataEx, iOutPos);
					

					iInPos = iInPos + 4;
					iInPos = iInPos + 2;
					//..rsvData.............
					{
						int iTmp = 0;

						iTmp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*3));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*2));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*1));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*0));

						iTmp = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*3));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*2));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*1));
						iTmp |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iInPos++]) << (8*0));
						
					}
					// This code is returned whatever the input holds. It is also written as status
					// bytes 0xF0 0xF0.
					iRtn = 0xF0F0;
					EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_012, Rtn", iRtn);

					bDataEx[4+0] = (byte) (iRtn >> (8*1));
					bDataEx[4+1] = (byte) (iRtn >> (8*0));
					

					iOutPos = 6;
					
					//..eventData
					bDataEx[iOutPos++] = (byte) (bOutput[0] >> (8*1));
					bDataEx[iOutPos++] = (byte) (bOutput[1] >> (8*0));
					
					iTmpLen = 0x0000;
					iTmpLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iOutPos + 0]) << (8*1));
					iTmpLen |= (EMVCLTool.UnsignedConverter.unsignedByteToInt(bDataEx[iOutPos + 1]) << (8*0));
					iOutPos = iOutPos + 2;

					System.arraycopy(bOutput, 0, bDataEx, iOutPos, iTmpLen);
					iOutPos = iOutPos + iTmpLen;
					
					iOutDataLen = iOutPos;
					iOutDataLen -= 4;

					
					bDataEx[0] = (byte) (iOutDataLen >> (8*3));
					bDataEx[1] = (byte) (iOutDataLen >> (8*2));
					bDataEx[2] = (byte) (iOutDataLen >> (8*1));
					bDataEx[3] = (byte) (iOutDataLen >> (8*0));
					
					
					EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_012 Out", bDataEx, iOutDataLen+4);
						
					return iRtn;

				} catch (Exception e) {
					EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
					return 0;
				}
			}
        @Override
        public int eventEMVCLCB_Fun_013(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_013 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                byte[] par = new byte[64];
                int inOutOff = 0;
                int inLen;

                // Big-endian payload length, not counting the 4-byte header
                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_013 In", lpDataBuf, inOutOff + inLen);

                inOutOff += 2;
                int result = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                int needPartialSelect = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);

                int rtn = 0xf0f0;
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_013, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)(par[0] >> 8);
                lpDataBuf[inOutOff++] = (byte)(par[1] >> 0);

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                System.arraycopy(par, 0, lpDataBuf, inOutOff, inLen);
                inOutOff += inLen;

                // Length header excludes its own 4 bytes
                inLen = inOutOff - 4;
                int offset = 0;
                lpDataBuf[offset++] = (byte)(inLen >> 24);
                lpDataBuf[offset++] = (byte)(inLen >> 16);
                lpDataBuf[offset++] = (byte)(inLen >> 8);
                lpDataBuf[offset++] = (byte)(inLen >> 0);

                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_013 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_014(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV4(Rsv14) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                if (inLen < 0 || inLen > lpDataBuf.length - inOutOff) {
                    throw new IndexOutOfBoundsException("inLen " + inLen);
                }
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 In", lpDataBuf, inOutOff + inLen);

                int dataLen;
                dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 5]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 4]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 24);
                // Versions 9 and 10 continue the previously received list
                if (dataLen == 9 || dataLen == 10) {
                    int offset = appListV4Data.length -1;
                    appListV4Data = Arrays.copyOf(appListV4Data, appListV4Data.length + inLen - 9);
                    System.arraycopy(lpDataBuf, inOutOff + 7, appListV4Data, offset, inLen - 9);
                } else {
                    appListV4Data = new byte[inLen - 7];
                    System.arraycopy(lpDataBuf, inOutOff + 6 , appListV4Data, 0, inLen - 7);
                }
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 Data", appListV4Data, appListV4Data.length);

                EMVCLAppListV4 data = new EMVCLAppListV4();
                data.version = dataLen;
                data.appSelectedIndex = 0;
                int rtn = 0;
                if (dataLen == 11 || dataLen == 10) {

                } else {
                    int offset = 0;
                    data.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                    data.appInfo = new EMVCLAppInfo[data.appNum];
                    for (int j = 0;j < data.appNum ;j ++ ) {
                        data.appInfo[j] = new EMVCLAppInfo();

                        data.appInfo[j].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 24;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 16;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 8;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 0;

                        dataLen = appListV4Data[offset ++];
                        data.appInfo[j].appLabelLen = (byte)dataLen;
                        data.appInfo[j].appLabel = new byte[dataLen + 1];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].appLabel, 0, dataLen);
                        data.appInfo[j].appLabel[dataLen] = 0x00;
                        offset += dataLen;

                        data.appInfo[j].aidLen = appListV4Data[offset ++];
                        data.appInfo[j].aid = new byte[data.appInfo[j].aidLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].aid, 0, data.appInfo[j].aidLen);
                        offset += data.appInfo[j].aidLen;

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].issuerIdentificationNumberPresented = true;
                        else
                            data.appInfo[j].issuerIdentificationNumberPresented = false;

                        dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                        data.appInfo[j].issuerIdentificationNumber = new byte[dataLen];
                        if (dataLen > 0) {
                        	System.arraycopy(appListV4Data, offset, data.appInfo[j].issuerIdentificationNumber, 0, dataLen);
                        	offset += dataLen;
                        }

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].issuerCountryCodeAlpha2Presented = true;
                        else
                            data.appInfo[j].issuerCountryCodeAlpha2Presented = false;

                        dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                        data.appInfo[j].issuerCountryCodeAlpha2 = new byte[dataLen];
                        if (dataLen > 0) {
                            System.arraycopy(appListV4Data, offset, data.appInfo[j].issuerCountryCodeAlpha2, 0, dataLen);
                            offset += dataLen;
                        }

                        data.appInfo[j].applicationPriorityIndicator = appListV4Data[offset++];

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].bKernelIdentifierPresented = true;
                        else
                            data.appInfo[j].bKernelIdentifierPresented = false;
                        data.appInfo[j].bKernelIdentifierLen = appListV4Data[offset++];
                        data.appInfo[j].baKernelIdentifier = new byte[data.appInfo[j].bKernelIdentifierLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baKernelIdentifier, 0, data.appInfo[j].bKernelIdentifierLen);
                        offset += data.appInfo[j].bKernelIdentifierLen;

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].bASRPDPresented = true;
                        else
                            data.appInfo[j].bASRPDPresented = false;
                        data.appInfo[j].bASRPDLen = appListV4Data[offset++];
                        data.appInfo[j].baASRPD = new byte[data.appInfo[j].bASRPDLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baASRPD, 0, data.appInfo[j].bASRPDLen);
                        offset += data.appInfo[j].bASRPDLen;

                        data.appInfo[j].usDirEntryLen = (short)appListV4Data[offset++];
                        data.appInfo[j].baDirEntry = new byte[data.appInfo[j].usDirEntryLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baDirEntry, 0, data.appInfo[j].usDirEntryLen);
                        offset += data.appInfo[j].usDirEntryLen;

                        if (offset >= appListV4Data.length - 1) {
                            break;
                        }
                    }

                    rtn = internalEventAppListV4.eventEMVCLAppListV4(data);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV4, Rtn", rtn);
                }

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x04;

                // u32 appSelectedIndex;
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 24);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 16);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 8);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 0);

                // Data Length
                int offset = 0;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x08;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_015(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_015 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                byte[] par = new byte[64];
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_015 In", lpDataBuf, inOutOff + inLen);

                inOutOff += 2;
                int result = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                int needPartialSelect = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);

                int rtn = 0xf0f0;
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_015, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)(par[0] >> 8);
                lpDataBuf[inOutOff++] = (byte)(par[1] >> 0);

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                System.arraycopy(par, 0, lpDataBuf, inOutOff, inLen);
                inOutOff += inLen;

                // Length header excludes its own 4 bytes
                inLen = inOutOff - 4;
                int offset = 0;
                lpDataBuf[offset++] = (byte)(inLen >> 24);
                lpDataBuf[offset++] = (byte)(inLen >> 16);
                lpDataBuf[offset++] = (byte)(inLen >> 8);
                lpDataBuf[offset++] = (byte)(inLen >> 0);

                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_015 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_016(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCBPOnlPin(Rsv16) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                EMVCLByteBufData Data = new EMVCLByteBufData();
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCBPOnlPin In", lpDataBuf, inOutOff + inLen);

                int dataLen;
                dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                Data.dataLen = dataLen;
                if (dataLen > 0) {
                    Data.dataBuf = new byte[dataLen];
                    System.arraycopy(lpDataBuf, inOutOff, Data.dataBuf, 0, dataLen);
                } else {
                    Data.dataLen = 4;
                    Data.dataBuf = new byte[4];
                    Data.dataBuf[0] = 0;
                    Data.dataBuf[1] = 0;
                    Data.dataBuf[2] = 0;
                    Data.dataBuf[3] = 0;
                }

                int rtn = internalEventCPBOnlPin.eventEMVCLCPBOnlPin(Data);
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCPBOnlPin, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x00;

                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x05;

                // Tag:
                lpDataBuf[inOutOff++] = (byte)0x20;

                // TagLen:
                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x02;

                // TagData:
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                // Data Length
                int offset = 0;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x09;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCBPOnlPin(Rsv16) Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

    	    /*
    	     * EMVCL Class
    	     */
    	    //region Internal Callback
            /**
             * Decodes an application list (V3), hands it to internalEventAppListV3 and writes the
             * reply back into the same array. The frame holds a 4-byte length that excludes
             * itself, 2 skipped bytes, a 4-byte list version and a 1-byte app count. Each app then
             * has a 4-byte version, label length and label, AID length and AID, IIN flag, length
             * and bytes, country code flag, length and bytes, and one priority byte. Any
             * exception, such as an index past the end of a short frame, is only logged, and 0 is
             * returned.
             */
            @Override
            public int eventEMVCLCB_Fun_017(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV3(Rsv17) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen;
                    int Rtn;
                    int AppIdx;
                    int Idx = 0;

                    // Lengths and versions are big-endian. Each byte goes through
                    // unsignedByteToInt, so a byte of 0x80 or more adds 128 to 255 rather than a
                    // negative value.
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    // The dump covers the length header plus the InLen bytes it announces; for
                    // example, an InLen of 20 logs 24 bytes.
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV3 In", InBuf, InLen + 4);
                    //Skip 2-byte field
                    Idx += 2;

                    EMVCLAppListV3 stAppListV3 = new EMVCLAppListV3();
                    stAppListV3.version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                    // The count is one unsigned byte, so there are at most 255 entries. A count of
                    // 0 gives an empty array, and the listener still runs.
                    stAppListV3.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                    stAppListV3.appInfo = new EMVCLAppInfo[stAppListV3.appNum];

                    for (AppIdx = 0; AppIdx < stAppListV3.appNum; AppIdx++) {
                        stAppListV3.appInfo[AppIdx] = new EMVCLAppInfo();
                        stAppListV3.appInfo[AppIdx].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                        stAppListV3.appInfo[AppIdx].appLabelLen = InBuf[Idx++];
                        // One extra byte holds a '\0' terminator after the copied label, so
                        // appLabel is always one longer than appLabelLen.
                        stAppListV3.appInfo[AppIdx].appLabel = new byte[stAppListV3.appInfo[AppIdx].appLabelLen + 1];
                        System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].appLabel, 0, stAppListV3.appInfo[AppIdx].appLabelLen);
                        stAppListV3.appInfo[AppIdx].appLabel[stAppListV3.appInfo[AppIdx].appLabelLen] = '\0';
                        Idx += stAppListV3.appInfo[AppIdx].appLabelLen;
                        stAppListV3.appInfo[AppIdx].aidLen = InBuf[Idx++];
                        stAppListV3.appInfo[AppIdx].aid = new byte[stAppListV3.appInfo[AppIdx].aidLen];
                        System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].aid, 0, stAppListV3.appInfo[AppIdx].aidLen);
                        Idx += stAppListV3.appInfo[AppIdx].aidLen;

                        // Any flag byte other than 0x01 counts as absent. The length byte after it
                        // is read either way, and its bytes are consumed whenever the length is
                        // non-zero, even when the flag says absent.
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV3.appInfo[AppIdx].issuerIdentificationNumberPresented = true;
                        } else {
                            stAppListV3.appInfo[AppIdx].issuerIdentificationNumberPresented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        // A zero length still yields an empty array rather than null.
                        stAppListV3.appInfo[AppIdx].issuerIdentificationNumber = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].issuerIdentificationNumber, 0, InLen);
                            Idx += InLen;
                        }
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = true;
                        } else {
                            stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2 = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2, 0, InLen);
                            Idx += InLen;
                        }
                        // This priority byte ends each V3 entry. The V2 parser has no such byte,
                        // so the two layouts cannot be swapped.
                        stAppListV3.appInfo[AppIdx].applicationPriorityIndicator = InBuf[Idx++];
                    }
                    // All input must be read before this call, because the reply below overwrites
                    // the start of the same array, including the list header and the first entry.
                    Rtn = internalEventAppListV3.eventEMVCLAppListV3(stAppListV3);

                    //Out
                    int OutLen = 12;
                    // The reply is written over the request. Bytes 4-5 hold the low 16 bits of
                    // Rtn, bytes 6-7 the value 4, and bytes 8-11 appSelectedIndex, all big-endian.
                    // The array must hold at least 12 bytes.
                    byte OutBuf[] = InBuf;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV3, Rtn", Rtn);
                    Idx = 4;
                    OutBuf[Idx++] = (byte) (Rtn >> 8);
                    OutBuf[Idx++] = (byte) (Rtn >> 0);
                    OutBuf[Idx++] = 0x00;
                    OutBuf[Idx++] = 0x04;
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 24);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 16);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 8);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 0);

                    // The length header excludes its own 4 bytes, so 12 bytes in total gives a
                    // header of 8.
                    OutLen -= 4;
                    Idx = 0;
                    OutBuf[Idx++] = (byte) (OutLen >> 24);
                    OutBuf[Idx++] = (byte) (OutLen >> 16);
                    OutBuf[Idx++] = (byte) (OutLen >> 8);
                    OutBuf[Idx++] = (byte) (OutLen >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV3 Out", OutBuf, OutLen + 4);

                    // The listener's result is both returned and encoded in the reply, but only
                    // its low 16 bits reach the reply.
                    return Rtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }

                return 0;
            }

            /**
             * Reads the card type, asks internalEventNonEMVCard for a one-byte answer and writes
             * it back into the request array as a 4-byte TLV. The frame holds a 4-byte length, a
             * 2-byte length of a card-type block, the block, then a 2-byte capacity for the
             * returned TLV list. This always returns 0, and the outcome goes only in the reply.
             */
            @Override
            public int eventEMVCLCB_Fun_018(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLNonEMVCard(Rsv18) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen, InLen_TLV = 0;
                    short CardType = 0x0000;
                    byte NonEMVCard;
                    int Idx = 0;

                    //Total Data Length
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLNonEMVCard In", InBuf, InLen + 4);
                    //Card Type TLV Length
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //TLV: Card Type
                    if ((InLen_TLV < 3) || (InBuf[Idx] != 0x00) || (InBuf[Idx + 1] != 0x01)) {
                        //Not Support This TLV
                        EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLNonEMVCard, Knl not support analyzing card type", InLen_TLV);
                    } else {
                        //Analyze TLV: Card Tpye
                        CardType = (short) InBuf[Idx + 2];
                    }
                    // The block is skipped by its announced length whether or not it was parsed. A
                    // block shorter than 3 bytes, or not starting with 0x00 0x01, leaves CardType
                    // at 0. The length test keeps the read at Idx + 2 inside the block.
                    Idx += InLen_TLV;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLNonEMVCard, card type", CardType);
                    //OutBuf Real Maxmize Len
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //OutBuf
                    byte OutBuf[] = new byte[InLen_TLV + 512];
                    // Call Non-EMV Card callback
                    NonEMVCard = internalEventNonEMVCard.eventEMVCLNonEMVCard(CardType);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard, NonEMVCard ?", NonEMVCard);

                    //OutBuf
                    int OutLen = 8;
                    // The reply is written over the request, so the capacity must already have
                    // been read. From here on, bytes from offset 4 no longer hold input.
                    byte Tmp[] = InBuf;

                    // Bytes 4-5 are the status, 0x0000 unless the capacity check below replaces
                    // it.
                    Idx = 4;
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x00;
                    //Tag
                    OutBuf[0] = (byte) 0xAA;
                    OutBuf[1] = (byte) 0xAA;
                    //Tag Value Length
                    OutBuf[2] = 0x00;
                    //Tag Value
                    OutBuf[3] = NonEMVCard;
                    //TLV1: EMVCL TLV List
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x04;
                    // The 4-byte TLV is copied to bytes 8-11 only if the caller's capacity allows
                    // 4 bytes. OutLen then grows from 8 to 12 and the header becomes 8. Otherwise
                    // status 0x0F02 is set, no TLV follows, and the header becomes 4.
                    if ((OutLen - 4) <= InLen_TLV) {
                        //Tag + Tag Length + Tag Value
                        System.arraycopy(OutBuf, 0, Tmp, Idx, (OutLen - 4));
                        Idx += (OutLen - 4);
                        OutLen += (OutLen - 4);
                    } else {
                        //Out Buf Over Flow
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard OutBuf Overflow, MaxSize", InLen_TLV);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard OutBuf Overflow, DataLen", (OutLen - 4));

                        //Overflow return code
                        Tmp[4] = 0x0F;
                        Tmp[5] = 0x02;
                    }
                    //Total Data Length
                    OutLen -= 4;
                    Idx = 0;
                    Tmp[Idx++] = (byte) (OutLen >> 24);
                    Tmp[Idx++] = (byte) (OutLen >> 16);
                    Tmp[Idx++] = (byte) (OutLen >> 8);
                    Tmp[Idx++] = (byte) (OutLen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLNonEMVCard Out", Tmp, OutLen + 4);
                    // 0 is returned on success and on every caught exception alike.
                    return 0;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            /**
             * Same frame and reply handling as eventEMVCLCB_Fun_018, but the card type goes to
             * internalEventPreNonEMVCard.
             */
            @Override
            public int eventEMVCLCB_Fun_019(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLPreNonEMVCard(Rsv19) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    byte[] InBuf = InData;
                    int InLen, InLen_TLV = 0;
                    short CardType = 0x0000;
                    byte PreNonEMVCard;
                    int Idx = 0;

                    //Total Data Length
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard In", InBuf, InLen + 4);
                    //Card Type TLV Length
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //TLV: Card Type
                    if ((InLen_TLV < 3) || (InBuf[Idx] != 0x00) || (InBuf[Idx + 1] != 0x01)) {
                        //Not Support This TLV
                        EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLPreNonEMVCard, Knl not support analyzing card type", InLen_TLV);
                    } else {
                        //Analyze TLV: Card Tpye
                        CardType = (short) InBuf[Idx + 2];
                    }
                    Idx += InLen_TLV;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLPreNonEMVCard, card type", CardType);
                    //OutBuf Real Maxmize Len
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //OutBuf
                    byte OutBuf[] = new byte[InLen_TLV + 512];
                    // Call Pre Non-EMV Card callback
                    PreNonEMVCard = internalEventPreNonEMVCard.eventEMVCLPreNonEMVCard(CardType);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard, NonEMVCard ?", PreNonEMVCard);

                    //OutBuf
                    int OutLen = 8;
                    byte Tmp[] = InBuf;

                    Idx = 4;
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x00;
                    //Tag
                    OutBuf[0] = (byte) 0xAA;
                    OutBuf[1] = (byte) 0xAA;
                    //Tag Value Length
                    OutBuf[2] = 0x00;
                    //Tag Value
                    OutBuf[3] = PreNonEMVCard;
                    //TLV1: EMVCL TLV List
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x04;
                    // Same capacity rule as in eventEMVCLCB_Fun_018: 4 bytes are needed, or else
                    // the status becomes 0x0F02 and the header 4.
                    if ((OutLen - 4) <= InLen_TLV) {
                        //Tag + Tag Length + Tag Value
                        System.arraycopy(OutBuf, 0, Tmp, Idx, (OutLen - 4));
                        Idx += (OutLen - 4);
                        OutLen += (OutLen - 4);
                    } else {
                        //Out Buf Over Flow
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard OutBuf Overflow, MaxSize", InLen_TLV);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard OutBuf Overflow, DataLen", (OutLen - 4));

                        //Overflow return code
                        Tmp[4] = 0x0F;
                        Tmp[5] = 0x02;
                    }
                    //Total Data Length
                    OutLen -= 4;
                    Idx = 0;
                    Tmp[Idx++] = (byte) (OutLen >> 24);
                    Tmp[Idx++] = (byte) (OutLen >> 16);
                    Tmp[Idx++] = (byte) (OutLen >> 8);
                    Tmp[Idx++] = (byte) (OutLen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard Out", Tmp, OutLen + 4);
                    return 0;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            /**
             * V2 counterpart of eventEMVCLCB_Fun_017 with the same frame and reply, except that
             * each entry ends after the country code with no priority byte.
             */
            @Override
            public int eventEMVCLCB_Fun_020(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV2(Rsv20) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen;
                    int Rtn;
                    int AppIdx;
                    int Idx = 0;

                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV2 In", InBuf, InLen + 4);
                    //Skip 2-byte field
                    Idx += 2;

                    EMVCLAppListV2 stAppListV2 = new EMVCLAppListV2();
                    stAppListV2.version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                    stAppListV2.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                    stAppListV2.appInfo = new EMVCLAppInfo[stAppListV2.appNum];
                    for (AppIdx = 0; AppIdx < stAppListV2.appNum; AppIdx++) {
                        stAppListV2.appInfo[AppIdx] = new EMVCLAppInfo();
                        stAppListV2.appInfo[AppIdx].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                        stAppListV2.appInfo[AppIdx].appLabelLen = InBuf[Idx++];
                        stAppListV2.appInfo[AppIdx].appLabel = new byte[stAppListV2.appInfo[AppIdx].appLabelLen + 1];
                        System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].appLabel, 0, stAppListV2.appInfo[AppIdx].appLabelLen);
                        stAppListV2.appInfo[AppIdx].appLabel[stAppListV2.appInfo[AppIdx].appLabelLen] = '\0';
                        Idx += stAppListV2.appInfo[AppIdx].appLabelLen;
                        stAppListV2.appInfo[AppIdx].aidLen = InBuf[Idx++];
                        stAppListV2.appInfo[AppIdx].aid = new byte[stAppListV2.appInfo[AppIdx].aidLen];
                        System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].aid, 0, stAppListV2.appInfo[AppIdx].aidLen);
                        Idx += stAppListV2.appInfo[AppIdx].aidLen;

                        if (InBuf[Idx++] == 0x01) {
                            stAppListV2.appInfo[AppIdx].issuerIdentificationNumberPresented = true;
                        } else {
                            stAppListV2.appInfo[AppIdx].issuerIdentificationNumberPresented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV2.appInfo[AppIdx].issuerIdentificationNumber = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].issuerIdentificationNumber, 0, InLen);
                            Idx += InLen;
                        }
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = true;
                        } else {
                            stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2 = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2, 0, InLen);
                            Idx += InLen;
                        }
                    }
                    // Input is fully read by this point, since the reply below reuses the same
                    // array from offset 0.
                    Rtn = internalEventAppListV2.eventEMVCLAppListV2(stAppListV2);

                    //Out
                    int OutLen = 12;
                    byte OutBuf[] = InBuf;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV2, Rtn", Rtn);
                    Idx = 4;
                    OutBuf[Idx++] = (byte) (Rtn >> 8);
                    OutBuf[Idx++] = (byte) (Rtn >> 0);
                    OutBuf[Idx++] = 0x00;
                    OutBuf[Idx++] = 0x04;
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 24);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 16);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 8);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 0);

                    OutLen -= 4;
                    Idx = 0;
                    OutBuf[Idx++] = (byte) (OutLen >> 24);
                    OutBuf[Idx++] = (byte) (OutLen >> 16);
                    OutBuf[Idx++] = (byte) (OutLen >> 8);
                    OutBuf[Idx++] = (byte) (OutLen >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV2 Out", OutBuf, OutLen + 4);

                    return Rtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

    	    /*
    	     * Wraps the contactless EMV kernel callbacks. Every request and reply shares one byte buffer whose
    	     * first four bytes give the length of the rest.
    	     */
    	    /*
    	     * Holds the listeners that internalCallback forwards to. The PIN handler and the exception
    	     * file handler each need theirs set before a callback arrives, or the call ends in the catch.
    	     */
    	    // Receives the native EMVCL callback requests, unpacks their byte buffers, forwards them to
    	    // the registered event listeners and writes the replies back into the same buffer.

			/**
			 * Exchanges a 13-byte reply for the online PIN request, carrying the listener's result
			 * as a tagged 2-byte value.
			 */
			public int eventEMVCLCB_Fun_021(byte[] recivBuff) 
			{
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAEFOnlPin(Rsv21)>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
			    	int result;
                    // Bytes 0..3 hold a big-endian count of the bytes that follow, so the dump
                    // covers that count plus the 4 header bytes. For example, 00 00 00 09 dumps 13
                    // bytes.
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCBPOnlPin In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			    	int reCtlsHandle = EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[4]);
			    	int reAEFIndex = EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[5]);
			    	
			        // If this listener is null or throws, the catch returns 0 and none of the
			        // reply bytes below are written.
			        result = internalEventAEFOnlPin.eventEMVCLAEFOnlPin();
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAEFOnlPin, Rtn", result);

			        
			        // The reply overwrites the request in place, so the handle and index at 4..5
			        // are read before this point.
			        recivBuff[4] = 0;
			        recivBuff[5] = 0;
			        recivBuff[6] = 0;
			        recivBuff[7] = 5;	//Len
			        recivBuff[8] = 29;	//Tag
			        recivBuff[9] = 0;
			        recivBuff[10] = 2;	//Len
			        // Only the low 16 bits of result reach the buffer, big-endian at 11..12. The
			        // full int is still returned to the caller.
			        recivBuff[11] = (byte) (result >> 8);//Value
			        recivBuff[12] = (byte) (result >> 0);
			        
			        // Header value 9 covers bytes 4..12, so the reply is 13 bytes in all, matching
			        // the dump below.
			        recivBuff[0] = (byte) (0 >> 24);
			        recivBuff[1] = (byte) (0 >> 16);
			        recivBuff[2] = (byte) (0 >> 8);
			        recivBuff[3] = (byte) (9 >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAEFOnlPin(Rsv13) Out", recivBuff, 13);
			        return result;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}

			/**
			 * Replies with a fixed 0xf0f0 status and a zero body of the length named in the
			 * request, without calling any listener. Fun_023, Fun_024 and Fun_026 behave the same
			 * way.
			 */
			public int eventEMVCLCB_Fun_022(byte[] recivBuff) 
			{
				  EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_022 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
			    	byte[] sendBuff = new byte[64];
			    	int len = 0;
			    	int result;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_022 In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[6]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[7]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[10]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[11]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[12]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[13]);
			     	
			        result = 0xf0f0;
			
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_022, Rtn", result);
			    
			        recivBuff[4] = (byte) 0xf0;
			        // The cast keeps the low byte of 0xf0f0, so bytes 4..5 both become 0xf0.
			        recivBuff[5] = (byte) result;
			        // sendBuff is never filled, so both of these bytes end up 0.
			        recivBuff[6] = (byte) (sendBuff[0] >> 8);
			        recivBuff[7] = (byte) (sendBuff[1] >> 0);
			     	// The reply length comes from the request's own bytes 8..9, read big-endian,
			     	// which stay in place. For example, 00 08 gives len 8.
			     	len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]) << 8);
		        	len += 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]) << 0);
		        	
		        	// Copies len bytes of the zero-filled 64-byte sendBuff, so the reply body is
		        	// all zeros. A requested length above 64 makes arraycopy throw, which lands in
		        	// the catch and returns 0.
		        	System.arraycopy(sendBuff, 0, recivBuff, 10, len);
		        	
		        	// Total reply size is len + 10: a 4-byte header, six bytes at 4..9, then len
		        	// body bytes. With len 8, the dump covers 18 bytes and the header carries 14.
		        	len += 4;
		        	len += 6;
			
			        // The header stores the count after itself, so 4 is taken back off. This
			        // matches the "+ 4" used when dumping the request.
			        recivBuff[0] = (byte) ((len-4) >> 24);
			        recivBuff[1] = (byte) ((len-4) >> 16);
			        recivBuff[2] = (byte) ((len-4) >> 8);
			        recivBuff[3] = (byte) ((len-4) >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_022 Out", recivBuff, len);
			           
			        return result;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}

			public int eventEMVCLCB_Fun_023(byte[] recivBuff) 
			{
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_023 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
			    	byte[] sendBuff = new byte[64];
			    	int len = 0;
			    	int result;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_023 In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[6]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[7]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[10]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[11]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[12]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[13]);
			     	
			        result = 0xf0f0;
			
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_023, Rtn", result);
			    
			        recivBuff[4] = (byte) 0xf0;
			        recivBuff[5] = (byte) result;
			        recivBuff[6] = (byte) (sendBuff[0] >> 8);
			        recivBuff[7] = (byte) (sendBuff[1] >> 0);
			     	len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]) << 8);
		        	len += 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]) << 0);
		        	
		        	System.arraycopy(sendBuff, 0, recivBuff, 10, len);
		        	
		        	len += 4;
		        	len += 6;
			
			        recivBuff[0] = (byte) ((len-4) >> 24);
			        recivBuff[1] = (byte) ((len-4) >> 16);
			        recivBuff[2] = (byte) ((len-4) >> 8);
			        recivBuff[3] = (byte) ((len-4) >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_023 Out", recivBuff, len);
			           
			        return result;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}

			public int eventEMVCLCB_Fun_024(byte[] recivBuff) 
			{
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_024 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
			    	byte[] sendBuff = new byte[64];
			    	int len = 0;
			    	int result;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_024 In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[6]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[7]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[10]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[11]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[12]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[13]);
			      
			        result = 0xf0f0;
			
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_024, Rtn", result);
			    
			        recivBuff[4] = (byte) 0xf0;
			        recivBuff[5] = (byte) result;
			        recivBuff[6] = (byte) (sendBuff[0] >> 8);
			        recivBuff[7] = (byte) (sendBuff[1] >> 0);
			     	len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]) << 8);
		        	len += 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]) << 0);
		        	
		        	System.arraycopy(sendBuff, 0, recivBuff, 10, len);
		        	
		        	len += 4;
		        	len += 6;
			
			        recivBuff[0] = (byte) ((len-4) >> 24);
			        recivBuff[1] = (byte) ((len-4) >> 16);
			        recivBuff[2] = (byte) ((len-4) >> 8);
			        recivBuff[3] = (byte) ((len-4) >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_024 Out", recivBuff, len);
			           
			        return result;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}

			/**
			 * Parses the PAN, its length and an optional sequence number into an
			 * EMVCLExceptionFile. It then hands that object to the listener and sends back the
			 * isExceptionFile byte it set.
			 */
			public int eventEMVCLCB_Fun_025(byte[] recivBuff) 
			{
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLExceptionFileCheck(Rsv25) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
					int len = 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLExceptionFileCheck In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			        EMVCLExceptionFile emvclExceptionFile = new EMVCLExceptionFile();
			        emvclExceptionFile.version = 0;
			        // Version is big-endian across bytes 6..7.
			        emvclExceptionFile.version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[6]) << 8);
			        emvclExceptionFile.version += (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[7]) << 0);			        
			        
			        // The PAN length is at byte 9, and byte 8 is skipped. The unsigned value
			        // drives the copy, so lengths above 127 still copy the right count.
			        int panLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]);
			        emvclExceptionFile.panLen = recivBuff[9];
			        
			        if(panLen > 0)
			        {
			        	// arraycopy throws if pan is shorter than panLen. That ends in the catch,
			        	// with no reply written.
			        	System.arraycopy(recivBuff, 10, emvclExceptionFile.pan, 0, panLen);
			        	// Fields after the PAN start at 10 + panLen. For example, panLen 8 puts
			        	// the flag at 18 and the sequence number at 19.
			        	len += (10 + panLen);
			        }
			        else
			        {
			        	len += 10;
			        }
			        
			        byte reIsPanSnPresent = recivBuff[len++];
			        // Only the value 1 counts as present; any other flag value reads as absent.
			        if(reIsPanSnPresent == 1)
			        {
			        	emvclExceptionFile.isPanSnPresent = true;
			        }
			        else
			        {
			        	emvclExceptionFile.isPanSnPresent = false;
			        }
			        
			        emvclExceptionFile.panSn = 0;
			        if(emvclExceptionFile.isPanSnPresent)
			        {
			        	// The sequence number byte exists only when the flag is set. Otherwise the
			        	// parse stops after the flag.
			        	emvclExceptionFile.panSn = recivBuff[len++];
			        }
			        
			        internalEventExceptionFileCheck.eventEMVCLExceptionFileCheck(emvclExceptionFile);
			        
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLExceptionFileCheck, Rtn", 0);
			        
			        	// Reply layout is zeros at 4..5, a 2-byte length of 4 at 6..7, then a
			        	// 4-byte value whose last byte carries the listener's verdict.
			        	recivBuff[4] = 0;
				        recivBuff[5] = 0;
				        recivBuff[6] = 0;
				        recivBuff[7] = 4;	//Len
				        recivBuff[8] = 0;	//Value
				        recivBuff[9] = 0;
				        recivBuff[10] = 0;
				        recivBuff[11] = emvclExceptionFile.isExceptionFile;
				        // 12 bytes total, so the header carries 8.
				        len = 12;
			        
			        recivBuff[0] = (byte) (len - 4 >> 24);
			        recivBuff[1] = (byte) (len - 4 >> 16);
			        recivBuff[2] = (byte) (len - 4 >> 8);
			        recivBuff[3] = (byte) (len - 4 >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLExceptionFileCheck Out", recivBuff, len);
			        
			        // Always 0 here. The listener's outcome travels only in byte 11.
			        return 0;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}

			public int eventEMVCLCB_Fun_026(byte[] recivBuff) 
			{
				EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_026 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			    try
			    {
			    	byte[] sendBuff = new byte[64];
			    	int len = 0;
			    	int result;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_026 In", recivBuff, (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[0]) << 24) + 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[3]) << 0) + 4);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[6]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[7]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[10]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[11]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[12]);
			    	EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[13]);

			        result = 0xf0f0;
			
			        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_026, Rtn", result);
			    
			        recivBuff[4] = (byte) 0xf0;
			        recivBuff[5] = (byte) result;
			        recivBuff[6] = (byte) (sendBuff[0] >> 8);
			        recivBuff[7] = (byte) (sendBuff[1] >> 0);
			     	len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[8]) << 8);
		        	len += 0 + (EMVCLTool.UnsignedConverter.unsignedByteToInt(recivBuff[9]) << 0);
		        	
		        	System.arraycopy(sendBuff, 0, recivBuff, 10, len);
		        	
		        	len += 4;
		        	len += 6;
			
			        recivBuff[0] = (byte) ((len-4) >> 24);
			        recivBuff[1] = (byte) ((len-4) >> 16);
			        recivBuff[2] = (byte) ((len-4) >> 8);
			        recivBuff[3] = (byte) ((len-4) >> 0);
			        
			        EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_026 Out", recivBuff, len);
			           
			        return result;
			        
			    }
			    catch (Exception localException)
			    {
			      EMVCLTool.Debugger.addStr("EMVCLClass", localException.toString());
			    }
			      return 0;		
			}
			

    	    /*
    	     * Private holder for the listener that the combination-confirm callback hands each parsed
    	     * request to.
    	     */
    	    /*
    	     * Binder stub whose callbacks each get one byte array that is both the request and the
    	     * reply. Every handler parses the request and then rewrites the same array in place,
    	     * starting with a 4-byte big-endian length that does not count itself.
    	     */

            //Callback fun. 027
            //AID + 半選組合確認事件回呼函式 (Index = 27)
            @Override
            public int eventEMVCLCB_Fun_027(byte[] DataBuffer) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "EMVCLAIDKenrelIDCombinationConfirm(Rsv27) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                EMVCLAidKernelidConfirmation stEMVCLAidKernelidConfirmation_Var = null;
                int OutDataMaxSize, RetCode;
                int OffSet, AidLen;
                int InBufferLen, InDataLen, TagLen;
                try {
                    stEMVCLAidKernelidConfirmation_Var = new EMVCLAidKernelidConfirmation();
                    //Parameter parsing
                    OffSet = 0;
                    // The 4-byte length excludes its own prefix, so 4 is added here only so the
                    // hex dump covers the whole frame.
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "EMVCLAIDKenrelIDCombinationConfirm(Rsv27) In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;
                    TagLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);
                    InDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    // OffSet moves from 4 to 6 past the 2-byte status field, and then to 10 past
                    // the two 2-byte fields at 6..9. The AID length byte is therefore at 10.
                    OffSet = OffSet + 2;
                    //[in] Tag與長度
                    OffSet = OffSet + 4;
                    //[in] AID
                    stEMVCLAidKernelidConfirmation_Var.aidLen = DataBuffer[OffSet + 0];
                    // The AID length is one unsigned byte (0..255). The copy throws if aid is
                    // shorter than that, and the catch then returns 0 with the array unchanged.
                    AidLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(stEMVCLAidKernelidConfirmation_Var.aidLen);
                    System.arraycopy(DataBuffer, OffSet + 1, stEMVCLAidKernelidConfirmation_Var.aid, 0, AidLen);
                    OffSet = OffSet + 1 + AidLen;
                    //[in] Kernel ID
                    stEMVCLAidKernelidConfirmation_Var.kernelIdLen = 1;
                    // The kernel ID is always exactly one byte, so kernelIdLen is fixed at 1
                    // rather than read from the frame.
                    stEMVCLAidKernelidConfirmation_Var.kernelId[0] = DataBuffer[OffSet + 0];
                    OffSet = OffSet + 1;
                    //[in] TLV Data
                    TagLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]) << 0); //Buffer Len
                    OffSet = OffSet + 2;
                    stEMVCLAidKernelidConfirmation_Var.tagData = new byte[TagLen];
                    stEMVCLAidKernelidConfirmation_Var.tagDataLen = TagLen;
                    System.arraycopy(DataBuffer, OffSet, stEMVCLAidKernelidConfirmation_Var.tagData, 0, TagLen); //Buffer
                    OffSet = OffSet + TagLen;
                    //[in, out] Output Data stream
                    OutDataMaxSize = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]) << 0);
                    // The 32 spare bytes hold the 8-byte reply header. When RetCode is 0 the
                    // update data is at most OutDataMaxSize, so 8 + TagLen always fits here even
                    // if it is too big for DataBuffer.
                    byte[] OutBuffer = new byte[OutDataMaxSize + 32];
                    int OutBufferlen = 0;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", OutDataMaxSize);
                    // This is a synchronous call, and the listener fills action, updteTagDataLen
                    // and updteTagData on the same object. If the field is null this throws before
                    // any byte of DataBuffer is written, and the catch returns 0.
                    internalEMVCLAIDKenrelIDCombinationConfirm.eventEMVCLAIDKenrelIDCombinationConfirm(stEMVCLAidKernelidConfirmation_Var);
                    //Output data out
                    if ((stEMVCLAidKernelidConfirmation_Var.action == 1) && (stEMVCLAidKernelidConfirmation_Var.updteTagDataLen > OutDataMaxSize))
                        RetCode = 1;
                    else
                        RetCode = 0;
                    // The status field is cleared here. Only the overflow branch below sets it to
                    // nonzero.
                    DataBuffer[4] = 0;
                    DataBuffer[5] = 0;
                    // Reply frame: AA AA, 02, 2-byte RetCode, action byte, 2-byte update length,
                    // update data. The header is 8 bytes.
                    OutBuffer[0] = (byte) 0xAA; //AA AA
                    OutBuffer[1] = (byte) 0xAA;
                    OutBuffer[2] = (byte) 0x02; //Action
                    OutBuffer[3] = (byte) ((RetCode >> 8) & 0x00FF); //ReturnCode, HexB
                    OutBuffer[4] = (byte) ((RetCode >> 0) & 0x00FF);
                    OutBuffer[5] = stEMVCLAidKernelidConfirmation_Var.action;
                    OffSet = 6;
                    if ((RetCode == 0) && (stEMVCLAidKernelidConfirmation_Var.action == 1)) {
                        TagLen = stEMVCLAidKernelidConfirmation_Var.updteTagDataLen;
                        OutBuffer[OffSet + 0] = (byte) ((TagLen >> 8) & 0x00FF); //updteTagData Len
                        OutBuffer[OffSet + 1] = (byte) ((TagLen >> 0) & 0x00FF);
                        System.arraycopy(stEMVCLAidKernelidConfirmation_Var.updteTagData, 0, OutBuffer, OffSet + 2, TagLen); //updteTagData
                        // Example: TagLen 20 gives OutBufferlen 6 + 2 + 20 = 28.
                        OutBufferlen = OffSet + 2 + TagLen;
                    } else {
                        OutBuffer[OffSet + 0] = 0; //No updteTagData
                        OutBuffer[OffSet + 1] = 0;
                        OutBufferlen = OffSet + 2;
                    }
                    // Bytes 6..7 always carry the built frame length, even in the overflow branch
                    // where the frame itself is not copied out.
                    DataBuffer[6] = (byte) ((OutBufferlen >> 8) & 0x00FF);
                    DataBuffer[7] = (byte) ((OutBufferlen >> 0) & 0x00FF);
                    // The whole frame is checked, header included, not just the update data. With
                    // OutDataMaxSize 100 and TagLen 95, RetCode is 0 but OutBufferlen is 103. That
                    // takes the overflow branch, the status becomes 0F 02 and no payload is sent,
                    // while the method still returns 0.
                    if (OutBufferlen <= OutDataMaxSize) {
                        // The reply overwrites the request from byte 8 onward. Every input field
                        // has already been copied into the struct by this point.
                        System.arraycopy(OutBuffer, 0, DataBuffer, 8, OutBufferlen);
                        OffSet = 8 + OutBufferlen;
                    } else//Data Length Mismatch, Issuer Buffer > MaxBufferSize
                    {
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm OutBuf Overflow, MaxSize", OutDataMaxSize);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm OutBuf Overflow, DataLen", OutBufferlen);
                        DataBuffer[4] = (byte) 0x0F;
                        DataBuffer[5] = (byte) 0x02;
                        OffSet = 8;
                    }
                    //Return out all data
                    OutBufferlen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutBufferlen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutBufferlen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutBufferlen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutBufferlen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm Out", DataBuffer, OffSet);
                    // The return value is only RetCode (0 or 1). An overflow shows up only in
                    // bytes 4..5.
                    return RetCode;
                } catch (Exception e) {
                    // Any exception is logged and reported as 0, the same value as success.
                    // DataBuffer may already be partly rewritten when this happens.
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            //Callback fun. 028
            //[預留函式] 無作動 (Index = 28)
            @Override
            public int eventEMVCLCB_Fun_028(byte[] DataBuffer) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_028 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    // This is a fresh zero array, so every byte copied out of it below is 0.
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_028 In", DataBuffer, InBufferLen);
                    // The fixed header is 10 bytes: length, status, then two 2-byte fields. The
                    // four parameter reads below need at least 14 bytes, or the catch returns 0.
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    // The result is always 0xF0F0, whatever the parameters hold.
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_028, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    // OutBuffer is all zeros, so bytes 6..7 are always written as 00 00.
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    // Bytes 8..9 have not been written since they were first read, so this is the
                    // same DataLen.
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen must not exceed 64, or the copy from OutBuffer throws and the catch
                    // returns 0. Otherwise bytes 10 .. 9 + DataLen are zeroed.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    // Example: DataLen 4 gives OffSet 14 and a length prefix of 10.
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_028 Out", DataBuffer, OffSet);
                    // The caller gets 0xF0F0 here but 0 when an exception was caught.
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 029
            //[預留函式] 無作動 (Index = 29)
            @Override
            public int eventEMVCLCB_Fun_029(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_029 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    // The 4 is added only so the dump includes the length prefix itself.
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_029 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_029, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_029 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 030
            //[預留函式] 無作動 (Index = 30)
            @Override
            public int eventEMVCLCB_Fun_030(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_030 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_030 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_030, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_030 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 031
            //[預留函式] 無作動 (Index = 31)
            @Override
            public int eventEMVCLCB_Fun_031(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_031 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_031 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_031, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_031 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 032
            //[預留函式] 無作動 (Index = 32)
            @Override
            public int eventEMVCLCB_Fun_032(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_032 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_032 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_032, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_032 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

    	    /*
    	     * Binder callback stub. Handlers 033 to 039 share one body and differ only in their log
    	     * tags, so any change to the frame handling has to be made in all seven.
    	     */
            /**
             * Rewrites the caller's buffer in place as a reply frame. Bytes 0..3 hold a big-endian
             * length that excludes those four bytes, bytes 4..7 are overwritten here, bytes 8..9
             * give the payload length, and the payload starts at byte 10. Returns 0xF0F0 when the
             * frame was rewritten and 0 when any exception was caught.
             */
            @Override
            public int eventEMVCLCB_Fun_033(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_033 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    // A fresh array, so every byte is zero. The copied payload and bytes 6 and 7
                    // are therefore always zero.
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    // The four prefix bytes are combined most significant first.
                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_033 In", data, inDatalen + 4);  // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    // Reading up to byte 13 makes a buffer shorter than 14 bytes throw here,
                    // before any write. The caller's buffer is then left unchanged and 0 is
                    // returned.
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_033, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    // The cast keeps only the low eight bits, so byte 5 receives 0xF0, the same as
                    // byte 4.
                    data[5] = (byte) (0xF0F0);
                    // outData[0] and outData[1] are zero, so both bytes are always written as 0.
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    // The payload length comes from the caller's bytes 8 and 9, which this method
                    // never overwrites, so the reply keeps whatever the caller sent there.
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // Throws when DataLen exceeds 64, the size of outData, or when data holds
                    // fewer than 10 + DataLen bytes. By then bytes 4..7 are already rewritten
                    // while the length prefix still holds the input value, and 0 is returned.
                    System.arraycopy(outData, 0, data, 10, DataLen);
                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    // For example, DataLen 0x0012 = 18 gives outDataLen 28, so the prefix becomes
                    // 24, written as 00 00 00 18.
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_033 Out", data, outDataLen);
                    // Only this path returns 0xF0F0. Every caught exception falls through to
                    // return 0.
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    // Exceptions are only logged. Any bytes already written stay in the buffer.
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_034(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_034 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_034 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_034, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_034 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_035(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_035 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_035 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_035, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_035 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_036(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_036 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_036 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_036, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_036 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_037(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_037 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_037 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_037, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_037 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_038(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_038 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_038 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_038, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_038 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_039(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_039 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_039 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_039, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_039 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }

    	    /*
    	     * Apart from eventEMVCLCB_Fun_040, every callback here returns 0 without reading its
    	     * buffer.
    	     */
            /* 同步回调，byte[]中的数据包:
             *   0、4：数据包长度
             *   8、10：回发数据长度
             *  10、10+ 回发数据
             */
            @Override
            public int eventEMVCLCB_Fun_040(byte[] buf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_040 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //未调用C的ndk函数时，应声明本地变量，而不是类变量
                    byte[] applabel = new byte[64];
                    final int LENPARAM = 4;
                    // This is the big-endian count of bytes after the 4-byte header, and the debug
                    // dump covers the header plus that count.
                    int iInLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[0]) << 24)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[1]) << 16)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[2]) << 8)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[3]) << 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_040 In", buf, iInLen + LENPARAM);

                    //接受数据的解析
                    int back = 6;
                    // The request fields at bytes 6..13 are read here, before bytes 6..7 are
                    // overwritten by the reply below. Moving the reply writes above this point
                    // would read back the reply instead of the request.
                    int iRtnCaller = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 0]) << 24)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 1]) << 16)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 2]) << 8)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 3]) << 0);
                    back += LENPARAM;
                    int iRtnUid = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 0]) << 24)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 1]) << 16)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 2]) << 8)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 3]) << 0);

                    int iReturnCode = 61680;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_040, Rtn", iReturnCode);

                    //准备回发数据包
                    buf[4] = (byte) (iReturnCode >> 8);
                    buf[5] = (byte) (iReturnCode >> 0);
                    buf[6] = (byte) (applabel[0] >> 8);
                    buf[7] = (byte) (applabel[1] >> 0);
                    // The reply length comes from bytes 8..9 of the request, which the writes
                    // above leave untouched. A length over 64, the size of applabel, makes
                    // arraycopy throw, and the catch then returns 0 with bytes 4..7 already
                    // rewritten.
                    int iDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[8]) << 8)
                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[9]) << 0);
                    System.arraycopy(applabel, 0, buf, 10, iDataLen);
                    int iTotalLen = 10 + iDataLen;
                    //数据包长度包头
                    int iPackLen = iTotalLen - 4;
                    buf[0] = (byte) (iPackLen >> 24);
                    buf[1] = (byte) (iPackLen >> 16);
                    buf[2] = (byte) (iPackLen >> 8);
                    buf[3] = (byte) (iPackLen >> 0);

                    //打印调试信息
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_040 Out", buf, iTotalLen);

                    return iReturnCode;
                } catch(Exception ex) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                    return 0;
                }
            }

            @Override
            public int eventEMVCLAppList(byte[] sRecordNum) {
                return 0;
            }

            @Override
            public int eventEMVCLAppSelectionRegisteredProprietaryData(byte[] sBreakTag) {
                return 0;
            }

            @Override
            public int eventEMVCLCLAPDU(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLActivation(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLInit(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPolling(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPowerOff(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPowerOn(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLRemoval(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLEurLEDReadCardOKDone(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLNonEMVCard(byte[] sCardType) {
                return 0;
            }

            @Override
            public int eventEMVCLPP30DEK(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLPP30DET(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLReadyToReadBehavior(byte[] sImdtResp) {
                return 0;
            }

            @Override
            public int eventEMVCLShowContactlessSymbol(byte[] sSymbolFlag) {
                return 0;
            }

            @Override
            public int eventEMVCLAppListV2(byte[] data) {
                return 0;
            }
        };
		

        //endregion

	}



/*****************************************************************************
-- EVENT FROM EMVCL
*****************************************************************************/

	public static final byte d_EMVCL_EVENTID_LED_PIC_SHOW = 0x01;
	public static final byte d_EMVCL_EVENTID_AUDIO_INDICATION = 0x04;
	public static final byte d_EMVCL_EVENTID_NON_EMV_CARD = 0x05;
	public static final byte d_EMVCL_EVENTID_APP_LIST_V2 = 0x07;
	public static final byte d_EMVCL_EVENTID_PRE_NON_EMV_CARD = 0x0C;
	public static final byte d_EMVCL_EVENTID_CPB_ONL_PIN = 0x0D;
	public static final byte d_EMVCL_EVENTID_DEBUG_MSG = 0x0F;
	public static final byte d_EMVCL_EVENTID_RMR_DATA_EXCHANGE = 0x10;
	public static final byte d_EMVCL_EVENTID_APP_LIST_V3 = 0x15;
	public static final byte d_EMVCL_EVENTID_SHOW_PIN_DIGIT = 0x16;
	public static final byte d_EMVCL_EVENTID_GET_PIN_DONE = 0x17;
	public static final byte d_EMVCL_EVENTID_SHOW_PIN_BYPASS = 0x18;
	public static final byte d_EMVCL_EVENTID_PIN_BYPASS = 0x19;
	public static final byte d_EMVCL_EVENTID_AEF_ONL_PIN = 0x12;
	public static final byte d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM = 0x1A;
	public static final byte d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT = 0x1B;
	public static final byte d_EMVCL_EVENTID_APP_LIST_V4 = 0x1D;
	public static final byte d_EMVCL_EVENTID_OUTPUT_CARD_APDU = 0x1E;
	public static final byte d_EMVCL_EVENTID_PROC_STATE = 0x1F;
	public static final byte d_EMVCL_EVENTID_EXCEPTION_FILE_CHECK = 0x20;
	public static final byte d_EMVCL_EVENTID_AID_KERNEL_ID_COMBINATION_CONFIRM = 0x21;
	public static final byte d_EMVCL_EVENTID_SHOW_MESSAGE = (byte) 0xC1;
	public static final byte d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX = (byte) 0xC2;
	/**
	 * Values above 0x7F need the byte cast and become negative. For example, 0xC0 is -64 and 0xC1
	 * is -63, so compare against these constants, not int literals.
	 */
	public static final byte d_EMVCL_EVENTID_CANCEL_TRANSACTION = (byte) 0xC0;

	/**
	 * This id falls between 0x1B and 0x1D in the event range but is named without the
	 * d_EMVCL_EVENTID_ prefix.
	 */
	public static final byte EVENT_EMVCL_PIN_TRY_COUNTER = 0x1C;


	/**
	 * These are short values, not int.
	 */
	public static final short d_EMVCL_EVENT_APP_LIST_RTN_OK = 0;
	public static final short d_EMVCL_EVENT_APP_LIST_RTN_CANCEL = 1;
	public static final short d_EMVCL_EVENT_APP_LIST_RTN_FAILURE = 2;

	public static final short d_EMVCL_EVENT_AUDIO_TONE_CARD_READ_OK = 0x0001;
	public static final short d_EMVCL_EVENT_AUDIO_TONE_ALERT = 0x0002;


	/* Values for the CAPK action */
	public static final int d_EMVCL_CAPK_ACTION_ADD = 0;
	public static final int d_EMVCL_CAPK_ACTION_DELETE = 1;
	public static final int d_EMVCL_CAPK_ACTION_DELETE_ALL = 2;

/*****************************************************************************
-- RETURN CODE FOR emvcl_xxx client
*****************************************************************************/
	public static final int d_EMVCL_NO_ERROR = 0;
	public static final int d_EMVCL_BUF_NOT_ENOUGH = 5;



	/**
	 * Checksum, LRC and CRC errors all share the value 4, so a return of 4 cannot tell them apart.
	 * Two of these as case labels in one switch will not compile.
	 */
	public static final int d_EMVCL_TX_TIMEOUT = 0x02;
	public static final int d_EMVCL_RX_TIMEOUT = 0x03;
	public static final int d_EMVCL_CHECKSUM_INCORRECT = 0x04;
	public static final int d_EMVCL_LRC_INCORRECT = 0x04;
	public static final int d_EMVCL_CRC_INCORRECT = 0x04;


	/**
	 * Every 0x8000xxxx code has the top bit set, so each is a negative int. For example,
	 * 0x80000020 is -2147483616. The 0xA00000xx codes are negative too, while d_EMVCL_NO_ERROR and
	 * the transport codes are small positives.
	 */
	public static final int d_EMVCL_PENDING = 0x80000020;

	public static final int d_EMVCL_INIT_COM_ERROR = 0x80000001;
	public static final int d_EMVCL_INIT_TAGSETTING_ERROR = 0x80000022;
	public static final int d_EMVCL_INIT_CAPK_ERROR = 0x80000023;
	public static final int d_EMVCL_INIT_PARAMETER_ERROR = 0x80000024;
	public static final int d_EMVCL_INIT_CAPABILITY = 0x80000025;
	public static final int d_EMVCL_INIT_REVOCATION_ERROR = 0x80000026;
	public static final int d_EMVCL_INIT_EXCEPTION_FILE_ERROR = 0X80000027;

	public static final int d_EMVCL_INVALID_PARA = 0x80000003;
	public static final int d_EMVCL_COMM_FAIL = 0x80000004;
	public static final int d_EMVCL_RSP_ID_ERROR = 0x8000000A;

	public static final int d_EMVCL_SN_INCORRECT = 0x80000008;
	public static final int d_EMVCL_RSP_DATA_LEN_ERROR = 0x80000009;
	public static final int d_EMVCL_RSP_LEN_ERROR = 0x80000005;
	public static final int d_EMVCL_FUN_NOT_SUPPORT = 0x80000060;
	public static final int d_EMVCL_KERNEL_NOT_FOUND = 0x80000067;
	public static final int d_EMVCL_TXN_BUSY = 0x80000066;
	public static final int d_EMVCL_DATA_NOT_FOUND = 0x80000030;
	public static final int d_EMVCL_BUF_OVERFLOW = 0x80000068;
	public static final int d_EMVCL_BASE_INDEX_ERROR = 0x8000000B;

	public static final int d_EMVCL_VISA_NO_AFL = 0x80000065;				

	public static final int d_EMVCL_APP_LIST_CANCEL = 0x80000063;
	public static final int d_EMVCL_APP_LIST_FAILURE = 0x80000064;

	public static final int d_EMVCL_TRY_AGAIN = 0x80000051;
	public static final int d_EMVCL_NOT_OPEN = 0x80000050;

	public static final int d_EMVCL_AMOUNT_NOT_PRESENT = 0x8000006A;
	public static final int d_EMVCL_ASRPD_USER_STOP_TXN = 0x80000069;

	public static final int d_EMVCL_NON_EMV_CARD = 0x80000062;

	public static final int d_EMVCL_PAYMENT_NOT_SUPPORT_COMPLETE = 0x80000061;

	public static final int d_EMVCL_TX_CANCEL = 0x80000021;



/* Error Code send from JAR */
	public static final int d_JAR_ERR_FUN_NOT_PERFORM = 0x0E010001;

	public static final int d_JAR_ERR_PACK_DATA_ERROR = 0x0E010002;
	public static final int d_JAR_ERR_BUF_NULL = 0x0E020001;
	public static final int d_JAR_ERR_BUF_INSUFFICIENT = 0x0E020002;

	public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 0x0E010003;

	public static final int d_JAR_ERR_RSP_DATA_MISSING = 0x0E010004;

	public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 0x0E010005;
	public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 0x0E010006;
	public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 0x0E010007;

	public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 0x0E010008;

	public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 0x0E010009;

	public static final int d_JAR_ERR_SERVICE_ERROR = 0x0E01000A;																	

    
	/**
	 * This is static, so all CtEMVCL instances share it; it starts as null.
	 */
	private static byte[] appListV4Data = null;
	
    /**
     * This is created during field initialisation, so every public method can use it as soon as
     * the constructor returns.
     */
    private EMVCLClass emvcl = new EMVCLClass();

    static {
        // This runs once when the class is loaded, before any instance exists and before the first
        // call.
        CTOS_CtEMVCL_VERSION.showVersion();
        System.out.println("Enter CtEMVCL");
    }
    
    
	/*
	 * Common parent of every callback so one registration method can accept them all. The switch
	 * checks the concrete type against the event ID.
	 */
	/*
	 * This empty marker type is shared by all the event interfaces below.
	 */
	/**
	 * This declares no methods, so any implementation can be passed to specialEventRegister.
	 */
	public interface ISpecialEvent {

	}
	
   
	public final int initialize() {
		return emvcl.initialize();        
	}
	
	public final int startTransactionEx(final EMVCLActData actData, final EMVCLRcDataEx rcData) {
		return emvcl.startTransactionEx(actData, rcData);
	}	
	
	public final int analyzeTransactionEx(final EMVCLRcDataEx rcData, final EMVCLRcDataAnalyze rcAnalyze) {
		return emvcl.analyzeTransactionEx(rcData, rcAnalyze);
	}
	
	public final int setDebug(final byte enable, final byte level) {
		// Only the JAR debug level is accepted
		if (level != -12) {
			// This code is the positive int 15794175, not one of the error constants below, and
			// the call is never forwarded. So callers testing for a negative result will read a
			// rejected level as success.
			return 0xF0FFFF;
		}
	
	    return emvcl.setDebug(enable, level);
   }
        
    /**
     * The three stream overloads differ only in the flag: setConfiguration passes true and
     * setConfigurationFile passes false. This one passes a null file name.
     */
    public final int setConfiguration(final InputStream cfgInputStream) {
    	return emvcl.setConfigurationFileINTERNAL(null, cfgInputStream, true);
    }
	
    public final int setConfiguration(final String cfgFileName, final InputStream cfgInputStream) {
    	return emvcl.setConfigurationFileINTERNAL(cfgFileName, cfgInputStream, true);
    }
    
    public final int setConfigurationFile(final String cfgFileName, final InputStream cfgInputStream) {
    	return emvcl.setConfigurationFileINTERNAL(cfgFileName, cfgInputStream, false);
    }            

	public final int setConfiguration(final String cfgFileName) {
		return emvcl.setConfigurationINTERNAL(cfgFileName);
	}
	
	public final int setConfigurationEx(final EMVCLConfigData configData) {
		return emvcl.setConfigurationExINTERNAL(configData);
	}
	
	public final int delConfigurationFileAll() {
		return emvcl.delConfigurationFileAllINTERNAL();
	}
	
	public final int delConfigurationFile(final String delCfgFileName) {
		return emvcl.delConfigurationFileINTERNAL(delCfgFileName);
	}
	
	public final int setLED(byte ledSet, byte ledCtrl) {
		return emvcl.setLed(ledSet, ledCtrl);
	}
	
	/**
	 * ledConfig is ignored; the forwarded call takes no argument.
	 */
	public final int startIdleLEDBehavior(final Object ledConfig) {
		return emvcl.startIdleClessLEDBehavior();
	}        
	
	/**
	 * context is ignored; the forwarded call takes no argument.
	 */
	public final int stopIdleLEDBehavior(final Object context) {
		return emvcl.stopIdleClessLEDBehavior();
	}
	
	public final int aidSetTagData(byte action, final EMVCLAidSetTagData emvclAidSetTagData) {
		return emvcl.aidSetTagData(action, emvclAidSetTagData);
	}
	
	public final int aidGetTagData(final EMVCLAidGetTagData emvclAidGetTagData) {
		return emvcl.aidGetTagData(emvclAidGetTagData);
	}
	
	public final int aidGetCombinationList(final EMVCLAidCombinationList emvclAidCombinationList) {
		return emvcl.aidGetCombinationList(emvclAidCombinationList);
	}

	public final int setCAPK(final byte[] rid, final EMVCLCAPublicKey emvclCAPublicKey) {
		return emvcl.setCapk(rid, emvclCAPublicKey);
	}

	/**
	 * This always returns 0 and never writes to baCAPKIdx. Only the EMVCLByteBufData overload
	 * reaches the inner object.
	 */
	@Deprecated
	public final int listAllCAPKId(byte[] baCAPKIdx, int capkIdxLen) {
		return 0;
	}
	

	public final int getCAPK(final byte[] rid, final byte index, final EMVCLCAPublicKey emvclCAPublicKey) {
		return emvcl.getCapk(rid, index, emvclCAPublicKey);
	}
	
	public final int setCAPKEx(int nCapkNum, final EMVCLCAPublicKeyEx[] emvclCAPublicKeyEx) {
		return emvcl.setCAPKEx(nCapkNum, emvclCAPublicKeyEx);
	}
	
	public final int listAllCAPKId(EMVCLByteBufData emvclByteBufData) {
		return emvcl.listAllCapkIdINTERNAL(emvclByteBufData);
	}
	
	public final int setParameter(final EMVCLParameterData emvclParameterData) {
		return emvcl.setParameter(emvclParameterData);
	}
	
	public final int getParameter(final int index, final EMVCLParameterData emvclParameterData) {
		return emvcl.getParameter(index, emvclParameterData);
	}
	
	public final int setUIType(final EMVCLUIType emvclUIType) {
		return emvcl.setUiType(emvclUIType);
	}

	public final int getUIType(final EMVCLUIType emvclUIType) {
		return emvcl.getLocalUiType(emvclUIType);
	}	

	/**
	 * Unlike most methods here, this one and cancelTransaction are not final, so a subclass may
	 * override them.
	 */
	public int initTransactionEx(short posTxnType, byte[] auth1, int auth1Len) {
		return emvcl.initTransactionEx(posTxnType, auth1, auth1Len);
	}
	
	public final int performTransactionEx(final EMVCLRcDataEx emvclRcData) {
		return emvcl.performTransactionEx(emvclRcData);
	}
	
	public final int completeEx(byte txnStatus, byte[] iad, int iadLen, final byte[] scriptRslt, int scriptRsltLen, final byte[] authCode, final EMVCLRcDataEx emvclRcData) {
		return emvcl.completeEx(txnStatus, authCode, iadLen, iad, scriptRsltLen, scriptRslt, emvclRcData);
	}
	
	public final int detectTransactionEx(final EMVCLDetectTxnData detectData) {
		return emvcl.detectTransactionEx(detectData);
	}
	
	public int cancelTransaction() {
		return emvcl.cancelTransaction();
	}
	
	public final int getCardData(final EMVCLGetCardData getCardData) {
		return emvcl.getCardData(getCardData);
	}

	public final int specialEventRegister(final byte eventID, final ISpecialEvent event) {
		// The debug message event cannot be registered here
		if (eventID == d_EMVCL_EVENTID_DEBUG_MSG) {
			// This is -251658241, not any constant in this class. The registration is rejected
			// before reaching the inner object.
			return -0xF000001;
		}
		
		return emvcl.specialEventRegister(eventID, event);
	}


	public final int secureDataEncryptInfoSet(final EMVCLSecureDataInfo emvclSecureData) {
		return emvcl.secureDataEncryptInfoSet(emvclSecureData);
	}

	public final int secureDataWhitelistSet(byte whitelistTag, byte[] whitelistData, int whitelistLen) {
		return emvcl.whitelistSet(whitelistTag, whitelistData, whitelistLen);
	}
	
	public final int getKernelCoreVersion(final String kernelName) {
		return emvcl.getKernelCoreVerINTERNAL(kernelName);
	}
	
	public final int setMaskChar(byte maskChar) {
		return emvcl.setMaskChar(maskChar);
	}

	public final int maskPANDigits1To6(byte digitNum) {
		return emvcl.maskPANDigits1To6(digitNum);
	}

	public final int maskPANDigits13To16(byte digitNum) {
		return emvcl.maskPANDigits13To16(digitNum);
	}
	
	public final int maskEXPDigits1To4(byte digitNum) {
		return emvcl.maskEXPDigits1To4(digitNum);
	}

	public final int maskCSCDigits1To3(byte digitNum) {
		return emvcl.maskCSCDigits1To3(digitNum);
	}


	public final int getLastError() {
		return emvcl.getLastErrorINTERNAL();
	}
	
	public final int detectCard() {
		return emvcl.detectCardINTERNAL();
	}
	
	public final int performCardAcquisition() {
		return emvcl.performCardAcquisitionINTERNAL();
	}

	public final int getCardAcquisitionAppNum() {
		return emvcl.getCardAcquisitionAppNumINTERNAL();
	}
	
	public final int getCardAcquisitionAppData(final EMVCLCardAcquisitionData[] cardAcqAppData) {
		return emvcl.getCardAcquisitionAppDataINTERNAL(cardAcqAppData);
	}
	
	public final int changeWDBPath(final String _wdbPath) {
		return emvcl.changeWDBPathINTERNAL(_wdbPath);
	}

	public final int getWDBPath() {
		return emvcl.getWDBPathINTERNAL();           
	}
	
	public final String getRtnString() {
		return emvcl.getRtnStringINTERNAL();                
	}

	public final int resetWDBPath() {
		return emvcl.resetWDBPathINTERNAL();			
	}
	
	public final int setReadyToReadBehavior(byte indicateVirtualRemoval) {
		return emvcl.setReadyToReadBehaviorINTERNAL(indicateVirtualRemoval);
	}

	public final int secureDataInputForOnlinePin(final int timeoutSec) {
		return emvcl.secureDataInputForOnlinePinINTERNAL(timeoutSec);
	}
	
	public final int offlinePin(final EMVCLGetPinFuncPara getPinData) {
		return emvcl.offlinePin(getPinData);
	}
	
	public final int cancelOfflinePin() {
		return emvcl.cancelOfflinePinINTERNAL();
	}

	public final int setDefAIDKenrel(byte bySetNO, final EMVCLDefAIDKenrel emvclDefAIDKenrel) {
		return emvcl.setDefAIDKenrel(bySetNO, emvclDefAIDKenrel);
	}

    /*
     * Holds the contactless EMV wrapper; each nested interface is a callback type built on
     * ISpecialEvent.
     */

    /**
     * @brief eventEMVCLLEDPicShow用于控制LED灯亮灭和显示图片
     */
    public interface IEventEMVCLLEDPicShow extends ISpecialEvent{
        public int eventEMVCLLEDPicShow(byte picType, byte delay);
    }

    /**
     * @brief eventEMVCLAudioIndication用于表示一些状态消息,通过不同音调的提示
     * @param soundType 类型值
     *                   取值：1--表示成功音,2--表示失败音
     */
    public interface IEventEMVCLAudioIndication extends ISpecialEvent {
        public int eventEMVCLAudioIndication(short soundType);
    }

    /**
     * @brief eventEMVCLCPBOnlPin用于设置非接支持芯片触摸屏输入在线密码
     * @param pStrOnlPin  详见EMVCLByteBufData类
     */
    public interface IEventEMVCLCPBOnlPin extends ISpecialEvent {
        public int eventEMVCLCPBOnlPin(EMVCLByteBufData pStrOnlPin);
    }

    /*
     * Registered under local ID 0x17, which is sent to the service as 0x12.
     */
    /**
     * @brief eventEMVCLGetPINDone 用户在输入密码时中止输入密码
     */
    public interface IEventEMVCLGetPINDone extends ISpecialEvent {
        public int eventGetPINDone();
    }

    /*
     * Registered under local ID 0x16, which is sent to the service as 0x11.
     */
    /**
     * @brief eventEMVCLShowPINDigit用于在卡片输入密码过程中用户界面上显示已输入的密码个数
     * @param digits   已输入密码的位数
     */
    public interface IEventEMVCLShowPINDigit extends ISpecialEvent {
        public void eventShowPinDigit(byte digits);
    }

    public interface IEventEMVCLAEFOnlinePIN extends ISpecialEvent {
        public int eventEMVCLAEFOnlPin();
    }

    /**
     * @brief eventEMVCLRMRDataExchange用于处理对应PAYPASS2.0流程中的MAG STRIPE MODE
     *
     * @param respMsgOld 请求数据
     * @param respMsg 响应数据
     */
    public interface IEventEMVCLRMRDataExchange extends ISpecialEvent {
        public int eventEMVCLRMRDataExchange(EMVCLByteBufData respMsgOld, EMVCLByteBufData respMsg);
    }

    // -------------------------------------
    // Callback Interface declare
    // -------------------------------------
    /*
     * Receives a debug message. msgData is an 8 KiB scratch array; only its first msgLen bytes
     * are message data, and msgLen is 0 when the message was dropped.
     */
    /**
     * @brief eventEMVCLDebugMsg用于向用户界面传输debug message
     * @param msg debug信息
     * @param len debug信息长度
     */
    public interface IEventEMVCLDebugMsg extends ISpecialEvent {
        public int eventEMVCLDebugMsg(byte[] msg, int len);
    }

    /**
     * @brief eventEMVCLShowMessage用于PAYPASS2.0流程中显示一些提示信息
     * @param szMessage 显示信息
     * @param byLenExtra 额外信息长度
     * @param emvclUIReqData 详见EMVCLUIReqData类
     */
    public interface IEventEMVCLShowMessage extends ISpecialEvent {
        public int eventEMVCLShowMessage(byte[] szMessage, byte byLenExtra, EMVCLUIReqData emvclUIReqData);
    }

    /**
     * @brief eventEMVCLCancelTransaction用于PAYPASS2.0流程中通知取消流程的执行
     */
    public interface IEventEMVCLCancelTransaction extends ISpecialEvent {
        public int eventEMVCLCancelTransaction();
    }

    /**
     * @brief eventEMVCLAppListV3用于应用选择时支持多语言
     * @param iAppList  详见EMVCLAppListV3类
     */
    public interface IEventEMVCLAppListV3 extends ISpecialEvent {
        public int eventEMVCLAppListV3(EMVCLAppListV3 iAppList);
    }

    /*
     * Registered under local ID 0x1D, which is sent to the service as 0x1E.
     */
    /**
     * @brief eventEMVCLAppListV4用于在应用选择中支持多语言,同时选择卡片语言
     * @param iAppList  详见EMVCLAppListV4类
     */
    public interface IEventEMVCLAppListV4 extends ISpecialEvent {
        public int eventEMVCLAppListV4(EMVCLAppListV4 iAppList);
    }

    /**
     * @brief eventEMVCLOutputCardApdu 用于输出card中apdu命令
     * @param apdu apdu命令
     */
    public interface IEventEMVCLOutputCardApdu extends ISpecialEvent {
        public int eventEMVCLOutputCardApdu(EMVCLOutputCardApdu apdu);
    }

    /*
     * Registered under local ID 0x1F, which is sent to the service as 0x1B. That value is also the
     * local ID of the offline PIN verify result event.
     */
    /**
     * @brief eventEMVCLProcState用于返回流程执行过程中一些状态
     * @param processState  执行状态
     * @param info 状态信息
     * @param infoLen info长度
     */
    public interface IEventEMVCLProcState extends ISpecialEvent {
        public int eventEMVCLProcState(int processState, byte[] info, short infoLen);
    }

    /*
     * Registered under local ID 0x21, which is sent to the service as 0x2B.
     */
    /**
     * @brief eventEMVCLAIDKenrelIDCombinationConfirm用于非接触应用confirmation组合
     * @param aidKernelid  详见EMVCLAidKernelidConfirmation类
     */
    public interface IEventEMVCLAIDKenrelIDCombinationConfirm extends ISpecialEvent {
        public int eventEMVCLAIDKenrelIDCombinationConfirm(EMVCLAidKernelidConfirmation aidKernelid);
    }

    /*
     * Registered under local ID 0x20, which is sent to the service as 0x29.
     */
    /**
     * @brief eventEMVCLExceptionFileCheck用于exception file的检查
     * @param exceptionFile 详见EMVCLExceptionFile类
     * @retval 无
     */
    public interface IEventEMVCLExceptionFileCheck extends ISpecialEvent {
        public void eventEMVCLExceptionFileCheck(EMVCLExceptionFile exceptionFile);
    }

    /**
     * Registered under local ID 0xC2, which is sent to the service as 0x18.
     */
    public interface IEventEMVCLShowVirtualPIN extends ISpecialEvent {
        public int[][] eventShowVirtualPINEx();
    }

    public interface IEventEMVCLCancelPinConfirm extends ISpecialEvent {
        public byte eventCancelPinConfirm(byte bType);
    }

    public interface IEventEMVCLOfflinePinVerifyResult extends ISpecialEvent {
        public void eventOfflinePinVerifyResult(int iRet);
    }

    public interface IEventEMVCLPinTryCounter extends ISpecialEvent {
        public void eventPinTryCounter(byte bTryRemainCtr);
    }

    /**
     * Registered under local ID 0x18, which is sent to the service as 0x13. This is not the 0x18
     * that the virtual PIN event is sent under.
     */
    public interface IEventEMVCLShowPinBypass extends ISpecialEvent {
        public void eventShowPinBypass();
    }

    public interface IEventEMVCLPinBypass extends ISpecialEvent {
        public byte eventPinBypass();
    }

    public interface IEventEMVCLPreNonEMVCard extends ISpecialEvent {
        public byte eventEMVCLPreNonEMVCard(short sCardType);
    }

    public interface IEventEMVCLAppListV2 extends ISpecialEvent {
        public int eventEMVCLAppListV2(EMVCLAppListV2 iAppList);
    }

    public interface IEventEMVCLNonEMVCard extends ISpecialEvent {
        public byte eventEMVCLNonEMVCard(short sCardType);
    }

    private class SrvcDispatchPacker {
        static final String TAG = "EMVCLClass";

        /**
         * There is one buffer per packer, so each pack overwrites the previous packet; read
         * getPackBuf before packing again.
         */
        private byte[] inPackBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
        private int inPackBufLength;
        private boolean isPack = false;
        public byte[] getPackBuf() {
            return inPackBuf;
        }
        public int getPackLen() {
            // Returns 0 until pack has succeeded once.
            return (isPack) ? (inPackBufLength) : 0;
        }

        /**
         * Builds [0..3] length of everything after the header, [4..7] CMD, [8..11] data length and
         * [12..] data, all big-endian. For len 5 the total is 17, the header holds 13 and the data
         * length is 5.
         */
        public int pack(int CMD, byte[] data, int len) {
            try {
                //包头之后为指令
                int iCursor = 0, iDataLen = 0;
                int iCmdWidth = 4;
                iCursor = iCmdWidth;
                // The shift is 8*(3-i), that is 24, 16, 8 and 0, so CMD is written most
                // significant byte first.
                inPackBuf[iCursor+0] = (byte) (CMD >> (8 * (iCmdWidth - 0 - 1)));
                inPackBuf[iCursor+1] = (byte) (CMD >> (8 * (iCmdWidth - 1 - 1)));
                inPackBuf[iCursor+2] = (byte) (CMD >> (8 * (iCmdWidth - 2 - 1)));
                inPackBuf[iCursor+3] = (byte) (CMD >> (8 * (iCmdWidth - 3 - 1)));

                //数据队列
                iCursor = 3*iCmdWidth;
                // With null data or len <= 0 the packet is 12 bytes, with a header of 8 and a data
                // length of 0.
                if(len > 0 && data != null) {
                    // The buffer holds 8192 bytes, so a len above 8180 throws here. The CMD bytes
                    // are already written by then, and isPack keeps its earlier value, so
                    // getPackLen may still report a previous packet's length.
                    System.arraycopy(data, 0, inPackBuf, iCursor, len);
                    iCursor += len;
                }

                inPackBufLength = iCursor;
                iDataLen = inPackBufLength - 3*iCmdWidth + 0;//以data为起始的地址开始计算
                int iPackLen = inPackBufLength - 0 - iCmdWidth;
                inPackBuf[0] = (byte) (iPackLen >> (8 * (iCmdWidth - 0 - 1)));
                inPackBuf[1] = (byte) (iPackLen >> (8 * (iCmdWidth - 1 - 1)));
                inPackBuf[2] = (byte) (iPackLen >> (8 * (iCmdWidth - 2 - 1)));
                inPackBuf[3] = (byte) (iPackLen >> (8 * (iCmdWidth - 3 - 1)));

                //数据长度
                iCursor = 2*iCmdWidth;
                inPackBuf[iCursor+0] = (byte)(iDataLen >> 24);
                inPackBuf[iCursor+1] = (byte)(iDataLen >> 16);
                inPackBuf[iCursor+2] = (byte)(iDataLen >> 8);
                inPackBuf[iCursor+3] = (byte)(iDataLen >> 0);

                isPack = true;
                return 0;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return d_JAR_ERR_PACK_DATA_ERROR;
            }
        }

        private int outReturnCode;
        private int outRtnLength;
        private int outDataIndex;
        private int outDataLength;
        private boolean isUnpack = false;
        public int getReturnCode() {
            // unpack also returns d_JAR_ERR_UNPACK_DATA_ERROR when it fails, so before any
            // successful unpack both read the same value.
            return (isUnpack) ?  (outReturnCode) : d_JAR_ERR_UNPACK_DATA_ERROR;
        }
        public int getReturnCodeLen() {
            return (isUnpack) ?  (outRtnLength) : 0;
        }
        public int getDataIndex() {
            return (isUnpack) ? (outDataIndex) : 0;
        }
        public int getDataLen() {
            return (isUnpack) ? (outDataLength) : 0;
        }

        /**
         * Parses a reply laid out as [0..3] length after the header, [4..7] data length, [8..9]
         * two bytes not interpreted here, [10] return-code width, then the return code and the
         * payload. A nonzero dispatchRtn is taken as the result as it is, and nothing past the
         * header is parsed. Returns 0 once the fields are stored, whatever the return code. It
         * returns d_JAR_ERR_UNPACK_DATA_ERROR only if reading buf throws, and then the previous
         * fields stay in place.
         */
        public int unpack(int dispatchRtn, byte[] buf) {
            int ret = d_JAR_ERR_UNPACK_DATA_ERROR;
            try {
                //数据包总长度
                int iPackLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[0])<<24)
                        + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[1])<<16)
                        + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[2])<<8)
                        + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[3])<<0);

                int iReturnCode = dispatchRtn;
                int iDataIndex = 8;
                byte iRtnLength;
                int iDataLen;
                if(iReturnCode == 0) {
                    if(iPackLen != 0) {
                        iDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[4])<<24)
                                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[5])<<16)
                                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[6])<<8)
                                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[7])<<0);
                        // The data length must be exactly 4 less than the packet length, because
                        // the packet length also counts the 4 data-length bytes.
                        if(iDataLen + 4 != iPackLen) {
                            // On this branch the index stays 8, and outDataLength is still
                            // computed from the header's data length.
                            iRtnLength = 0;
                            iReturnCode = d_JAR_ERR_RSP_DATA_LEN_ERROR;
                        }
                        else if(iDataLen < 3) {
                            iRtnLength = 0;
                            iReturnCode = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                        }
                        else {
                            //返回值的字节数，之后为返回值
                            iRtnLength = buf[10];
                            switch (iRtnLength) {
                                case 0:
                                    iReturnCode = 0;
                                    iDataIndex = 11;
                                    break;
                                case 1:
                                    // A single byte is read signed, so values 0x80..0xFF give a
                                    // negative return code, unlike the wider cases.
                                    iReturnCode = buf[11];
                                    iDataIndex = 12;
                                    break;
                                case 2:
                                    iReturnCode = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11])<<8)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12])<<0);
                                    iDataIndex = 13;
                                    break;
                                case 3:
                                    iReturnCode = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11])<<16)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12])<<8)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[13])<<0);
                                    iDataIndex = 14;
                                    break;
                                case 4:
                                    iReturnCode = (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11])<<24)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12])<<16)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[13])<<8)
                                            + (EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[14])<<0);
                                    iDataIndex = 15;
                                    break;
                                default:
                                    iDataIndex = 11 + iRtnLength;
                                    iReturnCode = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                                    break;
                            }
                        }
                    }
                    else {
                        iRtnLength = 0;
                        iReturnCode = d_JAR_ERR_RSP_DATA_MISSING;
                        // An empty packet gets index 4, zero payload and code d_JAR_ERR_RSP_DATA_MISSING.
                        iDataIndex = 4;
                        iDataLen = 0;
                    }
                }
                else {
                    iRtnLength = 0;
                    iDataIndex = 4;
                    iDataLen = 0;
                }
                // The payload length excludes the 3-byte prefix and the return-code bytes. For
                // iDataLen 9 and width 2 the prefix is 5, and the payload is 4 bytes starting at
                // index 13.
                int iPrefixLen = iRtnLength + 3;
                outDataLength = (iDataLen > iPrefixLen) ? (iDataLen - iPrefixLen) : 0;
                outDataIndex = iDataIndex;
                outReturnCode = iReturnCode;
                outRtnLength = iRtnLength;
                isUnpack = true;
                ret = 0;
            } catch (Exception e) {
            }
            return ret;
        }
    };
}
