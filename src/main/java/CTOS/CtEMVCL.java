package CTOS;

import CTOS.emvcl.EMVCLActData;
import CTOS.emvcl.EMVCLAidCombinationList;
import CTOS.emvcl.EMVCLAidGetTagData;
import CTOS.emvcl.EMVCLAidSetTagData;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLCAPublicKey;
import CTOS.emvcl.EMVCLCAPublicKeyEx;
import CTOS.emvcl.EMVCLCardAcquisitionData;
import CTOS.emvcl.EMVCLConfigData;
import CTOS.emvcl.EMVCLDefAIDKenrel;
import CTOS.emvcl.EMVCLDetectTxnData;
import CTOS.emvcl.EMVCLGetCardData;
import CTOS.emvcl.EMVCLGetPinFuncPara;
import CTOS.emvcl.EMVCLParameterData;
import CTOS.emvcl.EMVCLRcDataAnalyze;
import CTOS.emvcl.EMVCLRcDataEx;
import CTOS.emvcl.EMVCLSecureDataInfo;
import CTOS.emvcl.EMVCLUIType;

import java.io.InputStream;

/**
 * A facade that forwards each call to one EMVCLClass instance per CtEMVCL object. Results are int
 * status codes from the constants declared here.
 */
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
		static final String SERVICE_EMVCLCALLBACK_NAME_NAME = "android.binder.emvclcallback";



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
	
	public final int aidSetTagData(byte kernelId, final EMVCLAidSetTagData emvclAidSetTagData) {
		return emvcl.aidSetTagData(kernelId, emvclAidSetTagData);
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
		return emvcl.listAllCapkIdNTERNAL(emvclByteBufData);
	}
	
	public final int setParameter(final EMVCLParameterData emvclParameterData) {
		return emvcl.setParameter(emvclParameterData);
	}
	
	public final int getParameter(final int changeFlag, final EMVCLParameterData emvclParameterData) {
		return emvcl.getParameter(changeFlag, emvclParameterData);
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
		return emvcl.completeEx(txnStatus, iad, iadLen, scriptRslt, scriptRsltLen, authCode, emvclRcData);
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

	public final int specialEventRegister(final byte eventID, final ISpecialEvent _emvclEvenIfc) {
		// The debug message event cannot be registered here
		if (eventID == d_EMVCL_EVENTID_DEBUG_MSG) {
			// This is -251658241, not any constant in this class. The registration is rejected
			// before reaching the inner object.
			return -0xF000001;
		}
		
		return emvcl.specialEventRegister(eventID, _emvclEvenIfc);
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
}
