/*
 * Drives keyed-in (manual) card entry on a remote EMV binder service. Each public method hands off
 * to a private inner class. That class looks up two binder services, packs each request into a
 * big-endian, length-prefixed byte buffer, and turns replies into int codes or byte arrays. The
 * mask settings, the session key and the event listener are stored between calls: the keyin
 * methods and getEncryptedManualEntry read what the setters stored earlier. Replies to the field
 * callbacks go to the listener saved by registerEvent. SrvcDispatchPacker frames the requests sent
 * through serviceDispatch and parses what comes back.
 */
package CTOS;

import CTOS.emv.EMVManualEntryEncryptedData;
import CTOS.emv.EMVManualEntryEvent;
import CTOS.emv.EMVSecureDataInfo;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVManualEntryCallback;
import android.binder.aidl.IEMVManualEntryCallbackService;
import android.os.IBinder;
import android.util.Log;

/**
 * Every public method returns whatever the inner class returns. The setters and the mask methods
 * return short values, which are widened to int here.
 */
public class CtEMVManualEntry {

	/**
	 * Built together with the outer object. Its constructor can block for minutes while it looks
	 * for the two binder services: each lookup makes up to 41 attempts with a 3 s sleep after
	 * every failure.
	 */
	private EMV_ManualEntryClass manety = new EMV_ManualEntryClass();

	static {
		// Runs once when the class loads, before any instance exists.
		CTOS_CtEMV_VERSION.showVersion();
		System.out.println("Enter CtEMVManualEntry");
	}
	
	/******************************************************************************
	 * Error Code
	 *******************************************************************************/
	public static final int d_EMVMKE_OK                                     		= (0);
	/**
	 * Codes of the form 0x620000xx come out of AdjustRtn. The service reports them as 0x62xx, and
	 * AdjustRtn widens them to this form, so 0x620C becomes d_EMVMKE_ERR_KEY_IN_TIMEOUT.
	 */
	public static final int d_EMVMKE_ERR_CRITICAL_ERR                               = (0x62000001);
	public static final int d_EMVMKE_ERR_ENCRYPTINFO_ICV_ERR_OR_MISSNG              = (0x62000002);
	public static final int d_EMVMKE_ERR_ENCRYPTINFO_VRESION_ERR                    = (0x62000003);
	public static final int d_EMVMKE_ERR_INVALID_INPUT_PARA                         = (0x62000005);
	public static final int d_EMVMKE_ERR_NOT_KEY_IN_DONE                            = (0x62000004);
	public static final int d_EMVMKE_ERR_ENTRY_ENC_ERR                              = (0x62000006);
	public static final int d_EMVMKE_ERR_ENTRY_CHECKSUM_ERR                         = (0x62000007);
	public static final int d_EMVMKE_ERR_ENTRY_GEN_LRC_ERR                          = (0x62000008);
	public static final int d_EMVMKE_ERR_ENCRYPT_DATA_NOT_READ                      = (0x62000009);
	public static final int d_EMVMKE_ERR_KEY_IN_CANCEL                              = (0x6200000A);
	public static final int d_EMVMKE_ERR_PIN_PAD_MALFUNCTION                        = (0x6200000B);
	public static final int d_EMVMKE_ERR_KEY_IN_TIMEOUT                             = (0x6200000C);	
	/******************************************************************************/
	/******************************************************************************
	 * Err return code from JAR
	 *******************************************************************************/
	public static final int d_JAR_ERR_FUN_NOT_PERFORM                               = (0x0E010001);
	/**
	 * The try/catch blocks return PACK, UNPACK or SERVICE depending on which stage threw.
	 * SrvcDispatchPacker returns the RSP_* and SRVC_* codes when framing or parsing fails.
	 */
	public static final int d_JAR_ERR_PACK_DATA_ERROR                               = (0x0E010002);
	public static final int d_JAR_ERR_UNPACK_DATA_ERROR                             = (0x0E010003);
	public static final int d_JAR_ERR_RSP_DATA_MISSING                              = (0x0E010004);
	public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR                            = (0x0E010005);
	public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT                     = (0x0E010006);
	public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR                          = (0x0E010007);
	public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR                        = (0x0E010008);
	public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA                           = (0x0E010009);
	public static final int d_JAR_ERR_SERVICE_ERROR                                 = (0x0E01000A);
	/******************************************************************************/

	private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
	/**
	 * A serviceDispatch request frame holds the length of the rest of the frame in bytes 0-3, the
	 * command id in bytes 4-7 and the input length in bytes 8-11; input data starts here at byte
	 * 12.
	 */
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
	/**
	 * Every request buffer has this size, and the same array also receives the service's reply. A
	 * request or reply that would go past 2048 bytes throws inside the try and becomes an error
	 * code or an empty result.
	 */
	private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048;
	
   	/**
   	 * Must run before the other calls. It resets the mask settings, retries any missing service
   	 * lookup and registers the internal callback with the service.
   	 */
   	public final int initialize() {
		return manety.initialize();
	}

	/**
	 * Returns the service's own result code. Unlike the keyin calls, this result is not passed
	 * through AdjustRtn.
	 */
	public final int setEncryptInfo(EMVSecureDataInfo encryptInfo) {
		return manety.setEncryptInfoINTERNAL(encryptInfo);
	}

	/**
	 * Keeps a copy of the key locally; it reaches the service only when getEncryptedManualEntry is
	 * called, so it must be set before that call.
	 */
	public final int setEncrpytedSK(byte encSessionKey[], int encSessionKeyLen) {
		return manety.setEncrpytedSK(encSessionKey, encSessionKeyLen);
	}

	public final int setMaskChar(byte maskChar) {
		return manety.setMaskChar(maskChar);
	}

	public final int maskPANDigits1To6(byte digits1To6) {
		return manety.maskPANDigits1To6(digits1To6);
	}

	public final int maskPANDigits13To16(byte digits13To16) {
		return manety.maskPANDigits13To16(digits13To16);
	}

	public final int maskEXPDigits1To4(byte digits1To4) {
		return manety.maskEXPDigits1To4(digits1To4);
	}

	/**
	 * Each row of eventList must hold at least five ints, and each int is sent as four big-endian
	 * bytes. A null list or a short row makes the call return -1.
	 */
	public final int keyinPAN(int[][] eventList) {
		return manety.keyinPAN(eventList);
	}

	public final int keyinEXP(int[][] eventList) {
		return manety.keyinEXP(eventList);
	}

	public final int keyinCSC(int[][] eventList) {
		return manety.keyinCSC(eventList);
	}

	public final int keyinADR(int[][] eventList) {
		return manety.keyinADR(eventList);
	}

	public final int keyinZIP(int[][] eventList) {
		return manety.keyinZIP(eventList);
	}

	/**
	 * Sends a fixed frame with no caller input; the field calls are expected to come first.
	 */
	public final int keyinDone() {
		return manety.keyinDone();
	}

	/**
	 * Fills the caller's object in place. The int result is 0 on success, or a service, dispatch
	 * or packing code.
	 */
	public final int getEncryptedManualEntry(EMVManualEntryEncryptedData encryptedData) {
		return manety.getEncryptedManualEntryINTERNAL(encryptedData);
	}

	/**
	 * Returns 0 both on failure and when the entry is empty, so the caller cannot tell the two
	 * apart from this value.
	 */
	public final int getManualEntryLen() {
		return manety.getManualEntryLen();
	}

	/**
	 * Returns null when the service call fails or returns a nonzero code.
	 */
	public final byte[] getMaskedManualEntry() {
		return manety.getMaskedManualEntry();
	}

	public final byte[] getMaskedPAN() {
		return manety.getMaskedPAN();
	}

	/**
	 * On failure this returns the four big-endian bytes of the error code instead of entry data.
	 * It returns null when the call succeeds but carries no data.
	 */
	public final byte[] getAdditionalEntry() {
		return manety.getAdditionalEntryINTERNAL();
	}

	public final int flushBuffer() {
		return manety.flushBuffer();
	}

	/**
	 * The listener is stored even if registration with the service fails. The callbacks deliver
	 * events to it only after this call.
	 */
	public final int registerEvent(EMVManualEntryEvent manetyEvent) {
		return manety.registerEvent(manetyEvent);
	}

	/**
	 * Holds the binder proxies, the mask settings, the session key and the listener. These are
	 * shared by all the request methods below and by the callback stub.
	 */
	private class EMV_ManualEntryClass {
		static final String TAG = "EMV_MaEntryClass";
		static final String SERVICE_EMV_NAME = "android.binder.emv";
		static final String SERVICE_EMV_MANUAL_ENTRY_CALLBACK_NAME = "android.binder.emvextmanualentrycallback";

		private IEMVAPI mService = null;
		private IEMVManualEntryCallbackService mCBService = null;
		/**
		 * Handed to the callback service in initialize. The service calls it to report progress
		 * for each field.
		 */
		private internalCallback internalCB = new internalCallback();

		/**
		 * Null until registerEvent runs. Until then every callback hits the catch block, and no
		 * listener is called.
		 */
		EMVManualEntryEvent manetyEvent;
		private EMVSecureDataInfo encryptInfo;
		/**
		 * Set only by setEncrpytedSK and read by getEncryptedManualEntryINTERNAL. If it was never
		 * set, the length stays 0 and only a zero-length prefix is sent.
		 */
		byte encSessionKey[];
		int encSessionKeyLen;
		private byte[] maskedPANBuff;

		/**
		 * The mask bytes are written into every keyin frame when that frame is built. A change
		 * therefore affects only the keyin calls made after it.
		 */
		private byte maskChar;
		private byte maskPANDigits1To6;
		private byte maskPANDigits13To16;
		private byte maskEXPDigits1To4;

		/**
		 * Only these operations use the generic serviceDispatch path with SrvcDispatchPacker. The
		 * others call dedicated methods on IEMVAPI.
		 */
		static final int d_CMD_EMVEXT_MANUAL_ENTRY_SET_ENCRYPT_INFO		= 0x1303;
		static final int d_CMD_EMVEXT_MANUAL_ENTRY_GET_ADDITIONAL_ENTRY = 0x1304;
		static final int d_CMD_EMVEXT_MANUAL_ENTRY_GET_ENCRYPT_ENTRY	= 0x1305;

		/**
		 * Written to byte 4 of each keyin frame to tell the service which field the frame is for.
		 */
		static final byte KEY_IN_TYPE_PAN = 0;
		static final byte KEY_IN_TYPE_EXP = 1;
		static final byte KEY_IN_TYPE_CSC = 2;
		static final byte KEY_IN_TYPE_DONE = 3;
		static final byte KEY_IN_TYPE_ADR = 4;
		static final byte KEY_IN_TYPE_ZIP = 5;

		/**
		 * Callback lookup runs before API lookup. In mode 0 each lookup tries 41 times, so a
		 * missing service can hold the constructor for about 123 s per service.
		 */
		public EMV_ManualEntryClass() {
			getCallbackService(0);
			getAPIService(0);

			encryptInfo = new EMVSecureDataInfo();
			maskChar = '*';
			maskPANDigits1To6 = 0;
			maskPANDigits13To16 = 0;
			maskEXPDigits1To4 = 0;
		}

		/**
		 * Mode 0 allows 40 retries, any other mode 10. Because i counts from 0 and the loop runs
		 * while i <= tries, mode 0 makes 41 attempts and mode 1 makes 11. On failure mService
		 * stays null, and every later call fails inside its try and returns -1 or an empty result.
		 */
		private void getAPIService(int mode) {
			int mAPIServiceTryTimes = mode != 0 ? 10 : 40; 
			IBinder binder = null;
			// The i == 0 term forces at least one attempt. After that, the loop ends on the first
			// non-null binder or when i passes the retry limit.
			for (int i = 0; i == 0 || (binder == null && i <= mAPIServiceTryTimes); i++) {
				if (i == 0)
					Log.d(TAG, "Find EMV_APIService");
				else
					Log.d(TAG, "Find EMV_APIService, Retry : "
							+ String.valueOf(i));
				try {
					// ServiceManager is not part of the public Android SDK, so it is reached
					// through reflection.
					Class serviceManager = Class
							.forName("android.os.ServiceManager");
					// getService is static, so Method.invoke ignores this receiver object.
					Object o = new Object();
					java.lang.reflect.Method method = serviceManager.getMethod(
							"getService", String.class);
					binder = (IBinder) method.invoke(o,
							new String(SERVICE_EMV_NAME));
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				if (binder != null) {
					mService = IEMVAPI.Stub.asInterface(binder);
					Log.d(TAG, "Got EMV binder");
					return;
				} else
					Log.d(TAG, "EMV service is null.");

				// Also sleeps after the last failed attempt, so a full failure in mode 1 costs 11
				// × 3 = 33 s.
				if (binder == null) {
					try {
						Thread.sleep(3000);// 3s
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}// End for loop
			Log.d(TAG, "Find EMV_APIService Fail");
		}

		/**
		 * Same retry scheme as getAPIService: 41 attempts in mode 0, 11 otherwise. It looks up the
		 * service that accepts the callback stub.
		 */
		private void getCallbackService(int mode) {
			int mCallbackServiceTryTimes = mode != 0 ? 10 : 40; 
			IBinder binder = null;
			for (int i = 0; i == 0 || (binder == null && i <= mCallbackServiceTryTimes); i++) {
				if (i == 0)
					Log.d(TAG, "Find EMV_Manual_Entry_Callback_Service");
				else
					Log.d(TAG,
							"Find EMV_Manual_Entry_Callback_Service, Retry : "
									+ String.valueOf(i));
				try {
					Class serviceManager = Class
							.forName("android.os.ServiceManager");
					Object o = new Object();
					java.lang.reflect.Method method = serviceManager.getMethod(
							"getService", String.class);
					binder = (IBinder) method
							.invoke(o, new String(SERVICE_EMV_MANUAL_ENTRY_CALLBACK_NAME));
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				if (binder != null) {
					mCBService = IEMVManualEntryCallbackService.Stub.asInterface(binder);
					Log.d(TAG, "Got EMV Manual Entry callback binder");
					return;
				} else
					Log.d(TAG, "EMV Manual Entry callback service is null.");

				if (binder == null) {
					try {
						Thread.sleep(3000);// 3s
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}// End for loop
			Log.d(TAG, "Find EMV_Manual_Entry_Callback_Service Fail");
		}

		// ===============================================================================================================

		public final short setMaskChar(byte maskChar) {
			// Written to byte 5 of every keyin frame, including keyinDone.
			this.maskChar = maskChar;
			return d_EMVMKE_OK;
		}

		public final short maskPANDigits1To6(byte digits1To6) {
			// Sent at byte 7 of the PAN frame.
			maskPANDigits1To6 = digits1To6;
			return d_EMVMKE_OK;
		}

		public final short maskPANDigits13To16(byte digits13To16) {
			// Sent at byte 8 of the PAN frame.
			maskPANDigits13To16 = digits13To16;
			return d_EMVMKE_OK;
		}

		public final short maskEXPDigits1To4(byte digits1To4) {
			// Sent at byte 7 of the EXP frame.
			maskEXPDigits1To4 = digits1To4;
			return d_EMVMKE_OK;
		}

		// ===============================================================================================================
		private int AdjustRtn(int rc) {
			EMVTool.Debugger.addInt(TAG, "AdjustRtn In", rc);
			// Accepts values from 0x6200 to 0x62FF and moves the low byte into the 0x620000xx
			// range. For example, 0x6205 becomes 0x62000005 (d_EMVMKE_ERR_INVALID_INPUT_PARA).
			// Other values pass unchanged, including 0, -1 and codes already shaped like
			// 0x62000005, because their upper bits do not match.
			if ((rc & 0xFFFFFF00) == 0x6200 )
				return (rc & 0x000000FF) + 0x62000000;
			else
				return rc;
		}
		/**
		 * Resets the mask settings to '*' and zeros on each call, so any mask set earlier must be
		 * set again after initialize.
		 */
		public final int initialize() {
			Log.d(TAG, "\u001b[093m initialize \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int payloadLen = 0x00;
			maskChar = '*';
			maskPANDigits1To6 = 0;
			maskPANDigits13To16 = 0;
			maskEXPDigits1To4 = 0;
			
			// Tries the missing lookups again in the shorter mode, which costs up to 33 s per
			// service.
			if (mCBService == null) {
				Log.d(TAG, "EMVMKE " + "mCBService is null");
				getCallbackService(1);
			}
			
			if (mService == null) {
				Log.d(TAG, "EMV " + "mService is null");
				getAPIService(1);
			}
			
			// If the callback service is still null, the call throws here, the exception is
			// logged, and the method still goes on to the API call.
			try {
				mCBService.setCallback(internalCB);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			Log.d(TAG, "setCallback");
			
			try {				
					// A header of all zeros announces an empty payload; nothing follows byte 3.
					buff[0] = (byte) (payloadLen >> 24);
					buff[1] = (byte) (payloadLen >> 16);
					buff[2] = (byte) (payloadLen >> 8);
					buff[3] = (byte) (payloadLen);
					// The result is -1 if mService is null or the call throws. AdjustRtn then
					// passes -1 through unchanged.
					rc = mService.manetry_initialize(buff);
					ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
					ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
					ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
					ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}
		
		/**
		 * Payload length 2 goes in bytes 0..3, then the debug byte at 4 and the return-code byte at
		 * 5.
		 */
		public final int setDebug(byte d_debug, byte d_emvRetCode) {
			Log.d(TAG, "\u001b[093m setDebug \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			// 2 counts only bytes 4 and 5; the four header bytes are not part of the payload
			// length.
			int payloadLen = 0x02;
			try {				
				buff[4] = d_debug;
				buff[5] = d_emvRetCode;
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);
				rc = mService.setDebug(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}		
		
		/**
		 * Serializes every EMVSecureDataInfo field in a fixed order, wraps it in a serviceDispatch
		 * frame and returns the service's return code unchanged. With version 3, an 8-byte ICV and
		 * an 8-byte MAC ICV, the body is 21 + 8 base bytes plus 17 + 8 MAC bytes, 54 bytes in all,
		 * and the packed frame is 66.
		 */
		public final int setEncryptInfoINTERNAL(EMVSecureDataInfo encryptInfo) {
			Log.d(TAG, "\u001b[093m setEncryptInfo IN \u001b[0m");
			int rc = -1;
			int CMDLen = 0;
			// 1: packing, 2: unpacking, 3: service call
			int step = 1;
			byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker inDp = new SrvcDispatchPacker();
			try {
				// Multi-byte fields go out big-endian, most significant byte first.
				buff[CMDLen++] = (byte) (encryptInfo.version >> 24);
				buff[CMDLen++] = (byte) (encryptInfo.version >> 16);
				buff[CMDLen++] = (byte) (encryptInfo.version >>  8);
				buff[CMDLen++] = (byte) (encryptInfo.version >>  0);
				
				buff[CMDLen++] = encryptInfo.keyType;
				
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeySet >> 24);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeySet >> 16);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeySet >>  8);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeySet >>  0);
				
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeyIndex >> 24);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeyIndex >> 16);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeyIndex >>  8);
				buff[CMDLen++] = (byte) (encryptInfo.cipherKeyIndex >>  0);
				
				buff[CMDLen++] = encryptInfo.cipherMethod;
				
				buff[CMDLen++] = encryptInfo.ICVLen;
				// ICVLen is a signed byte, so a value of 0x80 or more counts as not positive. In
				// that case the length byte is still sent but no ICV bytes follow it.
				if (encryptInfo.ICVLen > 0) {
					System.arraycopy(encryptInfo.ICV, 0, buff, CMDLen, encryptInfo.ICVLen);
					CMDLen += encryptInfo.ICVLen;
				}
				
				buff[CMDLen++] = encryptInfo.checksumType;
				
				buff[CMDLen++] = encryptInfo.paddingMethod;					
				
				buff[CMDLen++] = encryptInfo.LRCIncluded;
				buff[CMDLen++] = encryptInfo.SS_ESIncluded;
				buff[CMDLen++] = encryptInfo.isKSNFixed;
									
				// A constant 1 sent after the KSN flag in every version.
				buff[CMDLen++] = 1;// fixedLen
				
				// The MAC fields are sent only from version 3 on.
				if (encryptInfo.version >= 3) {
					buff[CMDLen++] = encryptInfo.derivedKeyUsage;
					buff[CMDLen++] = encryptInfo.derivedKeyType;
					
					buff[CMDLen++] = encryptInfo.macPara;
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeySet >> 24);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeySet >> 16);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeySet >>  8);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeySet >>  0);
					
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeyIndex >> 24);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeyIndex >> 16);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeyIndex >>  8);
					buff[CMDLen++] = (byte) (encryptInfo.macCipherKeyIndex >>  0);
					
					buff[CMDLen++] = encryptInfo.macCipherMethod;
					buff[CMDLen++] = encryptInfo.macICVLen;
					if (encryptInfo.macICVLen > 0) {
						System.arraycopy(encryptInfo.macICV, 0, buff, CMDLen, encryptInfo.macICVLen);
						CMDLen += encryptInfo.macICVLen;
					}
					
					buff[CMDLen++] = encryptInfo.macIsKSNFixed;
					buff[CMDLen++] = encryptInfo.macDerivedKeyUsage;
					buff[CMDLen++] = encryptInfo.macDerivedKeyType;
					
				}
				
				// pack builds the frame in its own buffer. The frame is copied back into buff,
				// which is then both sent and overwritten by the reply.
				rc = inDp.pack(d_CMD_EMVEXT_MANUAL_ENTRY_SET_ENCRYPT_INFO, buff, CMDLen);
				if (rc == 0 && inDp.getPackLen() > 0) {
					System.arraycopy(inDp.getPackBuf(), 0, buff, 0, inDp.getPackLen());
					step = 3;
					rc = mService.serviceDispatch(buff);
				}
				// unpack returns the service's return code itself. A nonzero code ends the method
				// with that code, and getReturnCode repeats the same value.
				if (rc == 0) {
					step = 2;
					rc = inDp.unpack(buff);
					if (rc == 0)
						rc = inDp.getReturnCode();
				}
			} catch (Exception e) {
				// step records the last stage reached, so the error code tells which stage threw.
				Log.d(TAG, e.toString());
				if (step == 1)
					rc = d_JAR_ERR_PACK_DATA_ERROR;
				else if (step == 2)
					rc = d_JAR_ERR_UNPACK_DATA_ERROR;
				else if (step == 3)
					rc = d_JAR_ERR_SERVICE_ERROR;
			}

			Log.d(TAG, "setEncryptInfo OUT");
			return rc;
		}

		/**
		 * Copies the key into a fresh array, so the caller may reuse its own. A negative length or
		 * a source array shorter than the given length throws out of this method, because nothing
		 * here catches it.
		 */
		public final int setEncrpytedSK(byte[] encSessionKey, int encSessionKeyLen) {
			Log.d(TAG, "\u001b[093m setManualEntryEncrpytedSK \u001b[0m");
			this.encSessionKeyLen = encSessionKeyLen;
			this.encSessionKey = new byte[encSessionKeyLen];
			if (encSessionKeyLen > 0)
				System.arraycopy(encSessionKey, 0, this.encSessionKey, 0, encSessionKeyLen);
			return d_EMVMKE_OK;
		}

		/**
		 * Frame: bytes 0-3 payload length, 4 type, 5 mask char, 6-8 as set below, 9-11 zero, 12
		 * event count, then 20 bytes per event starting at 13. With 3 events, offset ends at 13 +
		 * 60 = 73, so the payload length is 69.
		 */
		public final int keyinPAN(int[][] eventList) {
			Log.d(TAG, "\u001b[093m keyinPAN \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			try {
				offset = 0;
				buff[offset+4] = KEY_IN_TYPE_PAN;
				buff[offset+5] = maskChar;
				// Holds 2, the number of mask bytes that follow in this frame. keyinEXP writes 1
				// and keyinCSC writes 0 in the same place.
				buff[offset+6] = 2;
				buff[offset+7] = maskPANDigits1To6;
				buff[offset+8] = maskPANDigits13To16;
				buff[offset+9] = 0;
				buff[offset+10] = 0;
				buff[offset+11] = 0;
				// The count is a single byte, so more than 127 events turn it negative. Past 101
				// events the 2048-byte buffer overflows, the exception is caught, and the method
				// returns -1.
				buff[offset+12] = (byte) eventList.length;
				offset = 12 + 1;
				// Each row contributes its first five ints as 20 bytes; any further ints in a row
				// are not sent.
				for (i = 0; i < eventList.length; i++) {
					buff[offset++] = (byte) (eventList[i][0] >> 24);
					buff[offset++] = (byte) (eventList[i][0] >> 16);
					buff[offset++] = (byte) (eventList[i][0] >> 8);
					buff[offset++] = (byte) (eventList[i][0]);

					buff[offset++] = (byte) (eventList[i][1] >> 24);
					buff[offset++] = (byte) (eventList[i][1] >> 16);
					buff[offset++] = (byte) (eventList[i][1] >> 8);
					buff[offset++] = (byte) (eventList[i][1]);

					buff[offset++] = (byte) (eventList[i][2] >> 24);
					buff[offset++] = (byte) (eventList[i][2] >> 16);
					buff[offset++] = (byte) (eventList[i][2] >> 8);
					buff[offset++] = (byte) (eventList[i][2]);

					buff[offset++] = (byte) (eventList[i][3] >> 24);
					buff[offset++] = (byte) (eventList[i][3] >> 16);
					buff[offset++] = (byte) (eventList[i][3] >> 8);
					buff[offset++] = (byte) (eventList[i][3]);

					buff[offset++] = (byte) (eventList[i][4] >> 24);
					buff[offset++] = (byte) (eventList[i][4] >> 16);
					buff[offset++] = (byte) (eventList[i][4] >> 8);
					buff[offset++] = (byte) (eventList[i][4]);
				}

				// payload length, big endian
				int payloadLen = offset - 4;
				// The length counts everything after these four bytes, so offset minus 4.
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);

				// All field frames and keyinDone go through the same call; byte 4 tells the
				// service which field the frame is for.
				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// If the service returns a code such as 0x620C, it reaches the caller as 0x6200000C.
			return AdjustRtn(rc);
		}
		
		/**
		 * Same frame as keyinPAN but one byte shorter: a single mask byte at 7, zeros at 8-10, the
		 * count at 11 and events from 12. With 3 events the payload length is 12 + 60 - 4 = 68.
		 */
		public final int keyinEXP(int[][] eventList) {
			Log.d(TAG, "\u001b[093m keyinEXP \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			try {
				offset = 0;
				buff[offset+4] = KEY_IN_TYPE_EXP;
				buff[offset+5] = maskChar;
				// 1, matching the single EXP mask byte at byte 7.
				buff[offset+6] = 1;
				buff[offset+7] = maskEXPDigits1To4;
				buff[offset+8] = 0;
				buff[offset+9] = 0;
				buff[offset+10] = 0;
				buff[offset+11] = (byte) eventList.length;
				offset = 11 + 1;
				for (i = 0; i < eventList.length; i++) {
					buff[offset++] = (byte) (eventList[i][0] >> 24);
					buff[offset++] = (byte) (eventList[i][0] >> 16);
					buff[offset++] = (byte) (eventList[i][0] >> 8);
					buff[offset++] = (byte) (eventList[i][0]);

					buff[offset++] = (byte) (eventList[i][1] >> 24);
					buff[offset++] = (byte) (eventList[i][1] >> 16);
					buff[offset++] = (byte) (eventList[i][1] >> 8);
					buff[offset++] = (byte) (eventList[i][1]);

					buff[offset++] = (byte) (eventList[i][2] >> 24);
					buff[offset++] = (byte) (eventList[i][2] >> 16);
					buff[offset++] = (byte) (eventList[i][2] >> 8);
					buff[offset++] = (byte) (eventList[i][2]);

					buff[offset++] = (byte) (eventList[i][3] >> 24);
					buff[offset++] = (byte) (eventList[i][3] >> 16);
					buff[offset++] = (byte) (eventList[i][3] >> 8);
					buff[offset++] = (byte) (eventList[i][3]);

					buff[offset++] = (byte) (eventList[i][4] >> 24);
					buff[offset++] = (byte) (eventList[i][4] >> 16);
					buff[offset++] = (byte) (eventList[i][4] >> 8);
					buff[offset++] = (byte) (eventList[i][4]);
				}

				// payload length, big endian
				int payloadLen = offset - 4;
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);
			
				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}
		
		/**
		 * No mask-digit bytes: byte 6 is 0, bytes 7-9 are zero, the count is at byte 10 and events
		 * start at 11. With 3 events the payload length is 67. keyinADR and keyinZIP use the same
		 * layout with their own type byte.
		 */
		public final int keyinCSC(int[][] eventList) {
			Log.d(TAG, "\u001b[093m keyinCSC \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			try {
				offset = 0;
				buff[offset+4] = KEY_IN_TYPE_CSC;
				buff[offset+5] = maskChar;
				buff[offset+6] = 0;
				buff[offset+7] = 0;
				buff[offset+8] = 0;
				buff[offset+9] = 0;
				buff[offset+10] = (byte) eventList.length;
				offset = 10 + 1;
				for (i = 0; i < eventList.length; i++) {
					buff[offset++] = (byte) (eventList[i][0] >> 24);
					buff[offset++] = (byte) (eventList[i][0] >> 16);
					buff[offset++] = (byte) (eventList[i][0] >> 8);
					buff[offset++] = (byte) (eventList[i][0]);

					buff[offset++] = (byte) (eventList[i][1] >> 24);
					buff[offset++] = (byte) (eventList[i][1] >> 16);
					buff[offset++] = (byte) (eventList[i][1] >> 8);
					buff[offset++] = (byte) (eventList[i][1]);

					buff[offset++] = (byte) (eventList[i][2] >> 24);
					buff[offset++] = (byte) (eventList[i][2] >> 16);
					buff[offset++] = (byte) (eventList[i][2] >> 8);
					buff[offset++] = (byte) (eventList[i][2]);

					buff[offset++] = (byte) (eventList[i][3] >> 24);
					buff[offset++] = (byte) (eventList[i][3] >> 16);
					buff[offset++] = (byte) (eventList[i][3] >> 8);
					buff[offset++] = (byte) (eventList[i][3]);

					buff[offset++] = (byte) (eventList[i][4] >> 24);
					buff[offset++] = (byte) (eventList[i][4] >> 16);
					buff[offset++] = (byte) (eventList[i][4] >> 8);
					buff[offset++] = (byte) (eventList[i][4]);
				}

				// payload length, big endian
				int payloadLen = offset - 4;
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);

				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}
		
		/**
		 * Takes no caller input. It builds the same layout as the CSC frame, with a fixed list of
		 * 16 identical events, so the offset ends at 11 + 16 × 20 = 331 and the payload length is
		 * 327.
		 */
		public final int keyinDone() {
			Log.d(TAG, "\u001b[093m keyinDone \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			// Each event sends 10 twice, then 20 twice, then a fourth word of 0x00000053, each as
			// a 4-byte big-endian value.
			final byte keyCorner = 10;
			offset = 0;
			buff[offset+4] = KEY_IN_TYPE_DONE;
			buff[offset+5] = maskChar;
			buff[offset+6] = 0;
			buff[offset+7] = 0;
			buff[offset+8] = 0;
			buff[offset+9] = 0;
			// Matches the 16 loop passes below.
			buff[offset+10] = 16;
			
			offset = 10 + 1;
			for (i = 0; i < 16; i++) {
				buff[offset++] = (byte) (keyCorner >> 24);
				buff[offset++] = (byte) (keyCorner >> 16);
				buff[offset++] = (byte) (keyCorner >> 8);
				buff[offset++] = (byte) (keyCorner);
				buff[offset++] = (byte) (keyCorner >> 24);
				buff[offset++] = (byte) (keyCorner >> 16);
				buff[offset++] = (byte) (keyCorner >> 8);
				buff[offset++] = (byte) (keyCorner);
				
				// Multiplication binds tighter than the shift, so this is (keyCorner * 2) >> 24.
				// That gives 0 for the upper bytes and 20 in the last byte.
				buff[offset++] = (byte) (keyCorner * 2>> 24);
				buff[offset++] = (byte) (keyCorner * 2>> 16);
				buff[offset++] = (byte) (keyCorner * 2>> 8);
				buff[offset++] = (byte) (keyCorner * 2);
				buff[offset++] = (byte) (keyCorner * 2>> 24);
				buff[offset++] = (byte) (keyCorner * 2>> 16);
				buff[offset++] = (byte) (keyCorner * 2>> 8);
				buff[offset++] = (byte) (keyCorner * 2);
				
				buff[offset++] = 0;
				buff[offset++] = 0;
				buff[offset++] = 0;
				buff[offset++] = 0x53; // 'S'
			}

			// payload length, big endian
			int payloadLen = offset - 4;
			// The frame is built outside the try. That is safe here because its size is fixed well
			// inside the buffer.
			buff[0] = (byte) (payloadLen >> 24);
			buff[1] = (byte) (payloadLen >> 16);
			buff[2] = (byte) (payloadLen >> 8);
			buff[3] = (byte) (payloadLen);
			try {
				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}
		
		/**
		 * Uses the CSC layout with type byte KEY_IN_TYPE_ADR; the limits on event count and row
		 * size are the same as in keyinPAN.
		 */
		public final int keyinADR(int[][] eventList) {
			Log.d(TAG, "\u001b[093m keyinADR \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			try {
				offset = 0;
				buff[offset+4] = KEY_IN_TYPE_ADR;
				buff[offset+5] = maskChar;
				buff[offset+6] = 0;
				buff[offset+7] = 0;
				buff[offset+8] = 0;
				buff[offset+9] = 0;
				buff[offset+10] = (byte) eventList.length;
				offset = 10 + 1;
				for (i = 0; i < eventList.length; i++) {
					buff[offset++] = (byte) (eventList[i][0] >> 24);
					buff[offset++] = (byte) (eventList[i][0] >> 16);
					buff[offset++] = (byte) (eventList[i][0] >> 8);
					buff[offset++] = (byte) (eventList[i][0]);

					buff[offset++] = (byte) (eventList[i][1] >> 24);
					buff[offset++] = (byte) (eventList[i][1] >> 16);
					buff[offset++] = (byte) (eventList[i][1] >> 8);
					buff[offset++] = (byte) (eventList[i][1]);

					buff[offset++] = (byte) (eventList[i][2] >> 24);
					buff[offset++] = (byte) (eventList[i][2] >> 16);
					buff[offset++] = (byte) (eventList[i][2] >> 8);
					buff[offset++] = (byte) (eventList[i][2]);

					buff[offset++] = (byte) (eventList[i][3] >> 24);
					buff[offset++] = (byte) (eventList[i][3] >> 16);
					buff[offset++] = (byte) (eventList[i][3] >> 8);
					buff[offset++] = (byte) (eventList[i][3]);

					buff[offset++] = (byte) (eventList[i][4] >> 24);
					buff[offset++] = (byte) (eventList[i][4] >> 16);
					buff[offset++] = (byte) (eventList[i][4] >> 8);
					buff[offset++] = (byte) (eventList[i][4]);
				}

				// payload length, big endian
				int payloadLen = offset - 4;
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);

				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}
		
		/**
		 * Uses the CSC layout with type byte KEY_IN_TYPE_ZIP; everything else matches keyinADR.
		 */
		public final int keyinZIP(int[][] eventList) {
			Log.d(TAG, "\u001b[093m keyinZIP \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int i;
			int offset;
			try {
				offset = 0;
				buff[offset+4] = KEY_IN_TYPE_ZIP;
				buff[offset+5] = maskChar;
				buff[offset+6] = 0;
				buff[offset+7] = 0;
				buff[offset+8] = 0;
				buff[offset+9] = 0;
				buff[offset+10] = (byte) eventList.length;
				offset = 10 + 1;
				for (i = 0; i < eventList.length; i++) {
					buff[offset++] = (byte) (eventList[i][0] >> 24);
					buff[offset++] = (byte) (eventList[i][0] >> 16);
					buff[offset++] = (byte) (eventList[i][0] >> 8);
					buff[offset++] = (byte) (eventList[i][0]);

					buff[offset++] = (byte) (eventList[i][1] >> 24);
					buff[offset++] = (byte) (eventList[i][1] >> 16);
					buff[offset++] = (byte) (eventList[i][1] >> 8);
					buff[offset++] = (byte) (eventList[i][1]);

					buff[offset++] = (byte) (eventList[i][2] >> 24);
					buff[offset++] = (byte) (eventList[i][2] >> 16);
					buff[offset++] = (byte) (eventList[i][2] >> 8);
					buff[offset++] = (byte) (eventList[i][2]);

					buff[offset++] = (byte) (eventList[i][3] >> 24);
					buff[offset++] = (byte) (eventList[i][3] >> 16);
					buff[offset++] = (byte) (eventList[i][3] >> 8);
					buff[offset++] = (byte) (eventList[i][3]);

					buff[offset++] = (byte) (eventList[i][4] >> 24);
					buff[offset++] = (byte) (eventList[i][4] >> 16);
					buff[offset++] = (byte) (eventList[i][4] >> 8);
					buff[offset++] = (byte) (eventList[i][4]);
				}

				// payload length, big endian
				int payloadLen = offset - 4;
				buff[0] = (byte) (payloadLen >> 24);
				buff[1] = (byte) (payloadLen >> 16);
				buff[2] = (byte) (payloadLen >> 8);
				buff[3] = (byte) (payloadLen);

				rc = mService.manetry_keyin(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);
		}

		/**
		 * The reply comes back in buff: bytes 0-3 give a reply length, and bytes 4-7 a big-endian
		 * length. For example, 00 00 00 04 00 00 00 10 yields 16.
		 */
		public final int getManualEntryLen() {
			Log.d(TAG, "\u001b[093m getManualEntryLen \u001b[0m");
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

			int len = 0;
			try {
				int rc = -1;
				int retCodeLen = 0;

				rc = mService.manetry_getEntryLen(buff);
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]) << 24;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]) << 16;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]) << 8;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]) << 0;
				// The value is read only when the call succeeded and the reply length is exactly
				// 4; in every other case the method returns 0.
				if (rc == 0 && retCodeLen == 4) {
					len = 0;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[4]) << 24;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[5]) << 16;					
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[6]) << 8;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[7]) << 0;	
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return len;			
		}

		/**
		 * Sends the 4-byte big-endian session key length followed by the key. A 16-byte key gives
		 * CMDLen 20 and a 32-byte frame. It then parses the reply into entryData and returns 0
		 * when data was parsed, otherwise the dispatch, unpack or service code.
		 */
		public final int getEncryptedManualEntryINTERNAL(EMVManualEntryEncryptedData entryData) {
			Log.d(TAG, "\u001b[093m getEncryptedManualEntry IN \u001b[0m");
			int rc = 0;
			int svcRc = -1;
			int CMDLen = 0;
			// 1: packing, 2: unpacking, 3: service call
			int step = 1;
			boolean hasData = false;
			byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			SrvcDispatchPacker inDp = new SrvcDispatchPacker();
			try {
				buff[CMDLen++] = (byte) (encSessionKeyLen >> 24);
				buff[CMDLen++] = (byte) (encSessionKeyLen >> 16);
				buff[CMDLen++] = (byte) (encSessionKeyLen >> 8);
				buff[CMDLen++] = (byte) (encSessionKeyLen);
				if ( encSessionKeyLen > 0 ) {
					System.arraycopy(encSessionKey, 0, buff, CMDLen, encSessionKeyLen);
					CMDLen += encSessionKeyLen;
				}
				// The command carries only the session key; everything else comes from entry state
				// held by the service.
				svcRc = inDp.pack(d_CMD_EMVEXT_MANUAL_ENTRY_GET_ENCRYPT_ENTRY, buff, CMDLen);
				if (svcRc == 0 && inDp.getPackLen() > 0) {
					System.arraycopy(inDp.getPackBuf(), 0, buff, 0, inDp.getPackLen());
					step = 3;
					svcRc = mService.serviceDispatch(buff);
				}
				// Because unpack returns the service's return code, data is taken only when that
				// code is 0. A nonzero code is returned through the !hasData branch below.
				if (svcRc == 0) {
					step = 2;
					svcRc = inDp.unpack(buff);
					if (svcRc == 0) {
						svcRc = inDp.getReturnCode();
						if (inDp.getDataLen() > 0) {
							CMDLen = inDp.getDataIndex();
							hasData = true;
						}
					}
				}

				// Only the length fields are cleared. Array fields from an earlier call keep their
				// contents, so callers should read an array only up to its length field.
				entryData.encryptedDataLen = 0;
				entryData.checksumLen = 0;
				entryData.KSNLen = 0;
				entryData.additionalEncryptedDataLen = 0;
				entryData.additionalChecksumLen = 0;
				entryData.additionalKSNLen =0;
				// A failed dispatch or unpack, or a reply with no data, leaves every length at 0
				// and returns the code that ended the exchange.
				if (!hasData) {
					rc = svcRc;
				} else {
					ManulEtyTool.Debugger.addHEX(TAG, "getEncryptedManualEntry unpack data ", buff, CMDLen, inDp.getDataLen());
					// The switch is there so that break can stop parsing at the first field that
					// does not fit. Case 1 is always taken, and after it control reaches the
					// default, which only breaks.
					switch (1) {
					case 1:
						// total length of the fields that follow the format version byte
						int totalLen = 0;
						// The reply data starts with a 4-byte big-endian totalLen, which counts
						// the bytes after the format version byte.
						totalLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 24;
						CMDLen += 1;
						totalLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 16;
						CMDLen += 1;
						totalLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8;
						CMDLen += 1;
						totalLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 0;
						CMDLen += 1;
						// Format versions below 2 end after the KSN field.
						int formatVer = ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen]);
						CMDLen += 1;
						// From here on, CMDLen - start counts the bytes consumed since the version
						// byte, and each check compares that count against totalLen.
						int start = CMDLen;
						int fieldLen;

						// Each field is a 2-byte big-endian length followed by that many bytes.
						// Each length must fit in totalLen before it is read, and each body must
						// fit before it is copied.
						if (CMDLen - start + 2 > totalLen)
							break;
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						// Example with totalLen 36 and fields of 16, 4 and 10 bytes. The consumed
						// count reaches 18, then 24, then 36, so all three fit. With totalLen 30,
						// the KSN body would end at 36 > 30, and KSNLen would stay 0.
						if (CMDLen - start + fieldLen > totalLen)
							break;
						entryData.encryptedDataLen = fieldLen;
						if (fieldLen > 0) {												
							entryData.encryptedData = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.encryptedData, 0, fieldLen);
							CMDLen += fieldLen;
						}

						if (CMDLen - start + 2 > totalLen)
							break;
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						if (CMDLen - start + fieldLen > totalLen)
							break;
						entryData.checksumLen = fieldLen;
						if (fieldLen > 0) {
							entryData.checksum = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.checksum, 0, fieldLen);
							CMDLen += fieldLen;
						}

						if (CMDLen - start + 2 > totalLen)
							break;
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						if (CMDLen - start + fieldLen > totalLen)
							break;
						entryData.KSNLen = fieldLen;
						if (fieldLen > 0) {
							entryData.KSN = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.KSN, 0, fieldLen);
							CMDLen += fieldLen;
						}

						// additional fields exist from format version 2 on
						if (formatVer < 2 || CMDLen - start + 2 > totalLen)
							break;
						// The additional data, checksum and KSN follow the same length-then-body
						// rule as the first three fields.
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						if (CMDLen - start + fieldLen > totalLen)
							break;
						entryData.additionalEncryptedDataLen = fieldLen;
						if (fieldLen > 0) {
							entryData.additionalEncryptedData = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.additionalEncryptedData, 0, fieldLen);
							CMDLen += fieldLen;
						}

						if (CMDLen - start + 2 > totalLen)
							break;
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						if (CMDLen - start + fieldLen > totalLen)
							break;
						entryData.additionalChecksumLen = fieldLen;
						if (fieldLen > 0) {		
							entryData.additionalChecksum = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.additionalChecksum, 0, fieldLen);
							CMDLen += fieldLen;
						}
						
						if (CMDLen - start + 2 > totalLen) {
							ManulEtyTool.Debugger.addINT(TAG, "Go additionalKSN Err", 1);
							break;
						}
						fieldLen = ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8 ) +
								   ( (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen + 1])) << 0 );
						CMDLen += 2;
						if (CMDLen - start + fieldLen > totalLen) {
							ManulEtyTool.Debugger.addINT(TAG, "Go additionalKSN Err", 2);
							break;
						}
						entryData.additionalKSNLen = fieldLen;
						if ( fieldLen > 0 ) {
							entryData.additionalKSN = new byte[fieldLen];
							System.arraycopy(buff, CMDLen, entryData.additionalKSN, 0, fieldLen);
						}
						ManulEtyTool.Debugger.addINT(TAG, "OUT additionalKSN ", entryData.additionalKSNLen);
						ManulEtyTool.Debugger.addHEX(TAG, "additionalKSN data ", entryData.additionalKSN, 0, entryData.additionalKSNLen);
					// Reached only when case 1 ends after the last field.
					default:
						break;
					}
				}
			} catch (Exception e) {
				// step 2 means unpacking threw, and step 3 means the dispatch call threw.
				Log.d(TAG, e.toString());
				if (step == 1)
					rc = d_JAR_ERR_PACK_DATA_ERROR;
				else if (step == 2)
					rc = d_JAR_ERR_UNPACK_DATA_ERROR;
				else if (step == 3)
					rc = d_JAR_ERR_SERVICE_ERROR;
			}

			Log.d(TAG, "getWhiteListMatchedBinInfo OUT");
			return rc;
		}

		/**
		 * The reply gives a reply length in bytes 0-3, a big-endian data length in 4-7 and data
		 * from byte 8. For example, a data length of 6 yields the six bytes at 8-13.
		 */
		public final byte[] getMaskedManualEntry() {
			Log.d(TAG, "\u001b[093m getMaskedManualEntry \u001b[0m");
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			byte[] data = null;
			int len = 0;
			try {
				int rc = -1;
				int retCodeLen = 0;

				rc = mService.manetry_getMaskedEntry(buff);
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]) << 24;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]) << 16;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]) << 8;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]) << 0;
				// Needs a successful call and a positive reply length; otherwise the method
				// returns null.
				if (rc == 0 && retCodeLen > 0) {
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[4]) << 24;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[5]) << 16;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[6]) << 8;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[7]) << 0;
					// A data length above 2040 runs past the buffer; the exception is caught, and
					// data stays null.
					data = new byte[len];
					System.arraycopy(buff, 8, data, 0, len);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return data;
		}

		/**
		 * Same reply layout and failure rules as getMaskedManualEntry, read through the masked-PAN
		 * call.
		 */
		public final byte[] getMaskedPAN() {
			Log.d(TAG, "\u001b[093m getMaskedPAN \u001b[0m");
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			byte[] data = null;
			int len = 0;
			try {
				int rc = -1;
				int retCodeLen = 0;

				rc = mService.manetry_getMaskedPAN(buff);
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]) << 24;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]) << 16;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]) << 8;
				retCodeLen += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]) << 0;
				if (rc == 0 && retCodeLen > 0) {
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[4]) << 24;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[5]) << 16;	
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[6]) << 8;
					len += ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[7]) << 0;				
					data = new byte[len];
					System.arraycopy(buff, 8, data, 0, len);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return data;
		}

		/**
		 * Packs the command with no input, so the frame is 12 bytes with length fields of 8 and 0.
		 * The reply data is a 2-byte big-endian length followed by that many bytes.
		 */
		public final byte[] getAdditionalEntryINTERNAL() {
			Log.d(TAG, "getAdditionalEntry IN");
			int rc = -1;
			int CMDLen = 0;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			// 1: packing, 2: unpacking, 3: service call
			int step = 1;
			SrvcDispatchPacker inDp = new SrvcDispatchPacker();
			int dataLen = 0;
			byte data[] = null;
			try {
				// With CMDLen 0, pack copies nothing from buff.
				rc = inDp.pack(d_CMD_EMVEXT_MANUAL_ENTRY_GET_ADDITIONAL_ENTRY, buff, CMDLen);
				if (rc == 0 && inDp.getPackLen() > 0) {
					System.arraycopy(inDp.getPackBuf(), 0, buff, 0, inDp.getPackLen());
					step = 3;
					rc = mService.serviceDispatch(buff);
				}
				if (rc == 0) {
					step = 2;
					rc = inDp.unpack(buff);
					if (rc == 0) {
						rc = inDp.getReturnCode();
						// This is reached only when the service's return code was 0, because
						// unpack returns that code. Resetting rc to 0 here therefore keeps the
						// success result.
						if (inDp.getDataLen() > 0) {
							CMDLen = inDp.getDataIndex();
							dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 8;
							CMDLen += 1;
							dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[CMDLen])) << 0;
							CMDLen += 1;
							if (dataLen > 0) {
								data = new byte[dataLen];
								System.arraycopy(buff, CMDLen, data, 0, dataLen);
							}
							rc = 0;
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (step == 1)
					rc = d_JAR_ERR_PACK_DATA_ERROR;
				else if (step == 2)
					rc = d_JAR_ERR_UNPACK_DATA_ERROR;
				else if (step == 3)
					rc = d_JAR_ERR_SERVICE_ERROR;
			}

			Log.d(TAG, "getWhiteListMatchedBinInfo OUT");
			// Three outcomes: the data when it is non-empty, null when the call succeeded with no
			// data, and otherwise the 4-byte code. For example, 0x0E01000A comes back as {0x0E,
			// 0x01, 0x00, 0x0A}.
			if (rc == 0 && dataLen > 0)
				return data;
			else if (rc == 0 && dataLen == 0)
				return null;
			else {// It's error return
				byte retCodeArray[] = new byte[4];
				retCodeArray[0] = (byte) (rc >> 24);
				retCodeArray[1] = (byte) (rc >> 16);
				retCodeArray[2] = (byte) (rc >> 8);
				retCodeArray[3] = (byte) (rc);
				return retCodeArray;
			}
		}

		/**
		 * Sends an empty payload; the four zero header bytes give a length of 0.
		 */
		public final int flushBuffer() {
			Log.d(TAG, "\u001b[093m flushBuffer \u001b[0m");
			int rc = -1;
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			for (int i = 0; i < 4; i++) {
				buff[i] = 0;
			}
			try {
				rc = mService.manetry_flushBuffer(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return AdjustRtn(rc);			
		}
	
		/**
		 * Sends a fixed list of five entries and then stores the listener, whatever the result of
		 * the call. The payload is the count byte plus 5 × 3 bytes, 16 in all, so len ends at 20.
		 */
		public int registerEvent(EMVManualEntryEvent manetyEvent) {
			Log.d(TAG, "\u001b[093m registerEvent \u001b[0m");
			final byte[] buff = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int len;
			len = 4;
			int rc = -1;
	
			// number of event entries: 2-byte tag followed by 1-byte flag each
			buff[len++] = 5;
	
			// Each entry is F1 followed by a second tag byte and the flag 0x01. Only the second
			// tag byte changes from entry to entry.
			buff[len++] = (byte) 0xF1;
			buff[len++] = 0x22;
			buff[len++] = 0x01;
	
			buff[len++] = (byte) 0xF1;
			buff[len++] = 0x23;
			buff[len++] = 0x01;
	
			buff[len++] = (byte) 0xF1;
			buff[len++] = 0x24;
			buff[len++] = 0x01;
	
			buff[len++] = (byte) 0xF1;
			buff[len++] = 0x25;
			buff[len++] = 0x01;
	
			buff[len++] = (byte) 0xF1;
			buff[len++] = 0x26;
			buff[len++] = 0x01;
	
			// payload length, big endian
			int payloadLen = len - 4;
			// The length excludes these four bytes: 20 - 4 = 16.
			buff[0] = (byte) (payloadLen >> 24);
			buff[1] = (byte) (payloadLen >> 16);
			buff[2] = (byte) (payloadLen >> 8);
			buff[3] = (byte) (payloadLen);
			try {
				rc = mService.manetry_registerEvent(buff);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[0]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[1]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[2]);
				ManulEtyTool.UnsignedConverter.unsignedByteToInt(buff[3]);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// Stored after the service call. Registration that failed or threw still leaves the
			// listener in place.
			this.manetyEvent = manetyEvent;
			return AdjustRtn(rc);
		}

		/**
		 * The service calls this binder stub, so the listener methods run on whichever binder
		 * thread delivers the call. Every method returns 0 to the service, even when forwarding
		 * fails.
		 */
		class internalCallback extends IEMVManualEntryCallback.Stub {
			@Override
			public int eventShowPAN(final byte[] serialData) {
				Log.d(TAG, "onShowPAN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte count = 0;
				try {
					// A null array, or one shorter than five bytes, ends in the catch below
					// without calling the listener.
					if (serialData == null) {
						Log.d(TAG, "serialData is Null !!!!!!!!!!!");
					}

					// event value follows the 4-byte header
					count = serialData[4];
					// byte is signed, so a value of 0x80 or above reaches the listener as a
					// negative count.
					manetyEvent.onShowPAN(count);
					ManulEtyTool.Debugger.addHex(TAG, "internalCB onShowPAN Out : ", serialData, 5);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			};

			@Override
			public int eventShowEXP(final byte[] serialData) {
				Log.d(TAG, "onShowEXP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte count = 0;
				try {
					if (serialData == null) {
						Log.d(TAG, "serialData is Null !!!!!!!!!!!");
					}

					count = serialData[4];
					manetyEvent.onShowEXP(count);
					ManulEtyTool.Debugger.addHex(TAG, "internalCB onShowEXP Out : ", serialData, 5);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			};

			@Override
			public int eventShowCSC(final byte[] serialData) {
				Log.d(TAG, "onShowCSC >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte count = 0;
				
				try {
					if (serialData == null) {
						Log.d(TAG, "serialData is Null !!!!!!!!!!!");
					}

					count = serialData[4];
					manetyEvent.onShowCSC(count);
					ManulEtyTool.Debugger.addHex(TAG, "internalCB onShowCSC Out : ", serialData, 5);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			};
	
			@Override
			public int eventShowADR(final byte[] serialData) {
				Log.d(TAG, "onShowADR >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte count = 0;
				try {
					if (serialData == null) {
						Log.d(TAG, "serialData is Null !!!!!!!!!!!");
					}

					count = serialData[4];
					manetyEvent.onShowADR(count);
					ManulEtyTool.Debugger.addHex(TAG, "internalCB onShowADR Out : ", serialData, 5);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			};
	
			@Override
			public int eventShowZIP(final byte[] serialData) {
				Log.d(TAG, "onShowZIP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte count = 0;
				try {
					if (serialData == null) {
						Log.d(TAG, "serialData is Null !!!!!!!!!!!");
					}

					count = serialData[4];
					manetyEvent.onShowZIP(count);
					ManulEtyTool.Debugger.addHex(TAG, "internalCB onShowZIP Out : ", serialData, 5);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			};
		};
	}
	
	/**
	 * One instance per request. pack fills its own buffer. unpack parses a reply and sets the
	 * fields that the getters read. Before a successful unpack, the getters return 0, or
	 * d_JAR_ERR_SRVC_NO_UNPACK_DATA from getReturnCode.
	 */
	private class SrvcDispatchPacker {
		static final String TAG = "EMV_MaEntryClass";
		static final int version = 1;
		/**
		 * Owned by this instance and returned directly by getPackBuf; callers copy it into their
		 * own buffer before dispatch.
		 */
		private byte inPackBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		private int inPackBufLength;
		/**
		 * Set only when pack completes, so getPackLen returns 0 after a failed pack.
		 */
		private boolean isPack = false;

		/**
		 * Set together by a successful unpack; isUnpack guards all of them.
		 */
		private int outReturnCode;
		private int outRtnLength;
		private int outDataIndex;
		private int outDataLength;
		private boolean isUnpack = false;
		
		public byte [] getPackBuf() {
			return inPackBuf;
		}

		/**
		 * Counts the whole frame including the 12 header bytes, not only the input.
		 */
		public int getPackLen() {
			if (isPack == true)
				return inPackBufLength;
			else
				return 0;
		}

		/**
		 * With cmd 0x1305 and 20 input bytes, offset ends at 32. Bytes 0-3 then hold 28 (00 00 00
		 * 1C), bytes 4-7 hold 00 00 13 05, and bytes 8-11 hold 20 (00 00 00 14). Input longer than
		 * 2036 bytes overflows the buffer and returns d_JAR_ERR_SRVC_PACK_DATA_ERROR.
		 */
		public int pack(int cmdType, byte input[], int iLen) {
			int rc = 0;
			try {
				// cmd
				inPackBuf[4] = (byte) (cmdType >> 24);
				inPackBuf[5] = (byte) (cmdType >> 16);
				inPackBuf[6] = (byte) (cmdType >> 8);
				inPackBuf[7] = (byte) (cmdType >> 0);
				int offset = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;/* total len, cmd and input data len take 12 bytes */
				if (iLen > 0 && input != null) {
					System.arraycopy(input, 0, inPackBuf, offset, iLen);
					offset += iLen;
				}
				// The full frame length, header included, returned later by getPackLen.
				inPackBufLength = offset;
				int inDataLen = offset - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
				int dataLen = offset - 4;
				inPackBuf[0] = (byte) (dataLen >> 24);
				inPackBuf[1] = (byte) (dataLen >> 16);
				inPackBuf[2] = (byte) (dataLen >> 8);
				inPackBuf[3] = (byte) (dataLen >> 0);
				inPackBuf[8] = (byte) (inDataLen >> 24);
				inPackBuf[9] = (byte) (inDataLen >> 16);
				inPackBuf[10] = (byte) (inDataLen >> 8);
				inPackBuf[11] = (byte) (inDataLen >> 0);
				isPack = true;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				rc = d_JAR_ERR_SRVC_PACK_DATA_ERROR;
			}
			return rc;
		}

		/**
		 * The code parsed from the reply; before a successful unpack it returns the no-data error
		 * code.
		 */
		public int getReturnCode() {
			if (isUnpack == true)
				return outReturnCode;
			else
				return d_JAR_ERR_SRVC_NO_UNPACK_DATA;
		}

		public int getReturnCodeLen() {
			if (isUnpack == true)
				return outRtnLength;
			else
				return 0;
		}

		public int getDataIndex() {
			if (isUnpack == true)
				return outDataIndex;
			else
				return 0;
		}

		public int getDataLen() {
			if (isUnpack == true)
				return outDataLength;
			else
				return 0;
		}

		/**
		 * Reply layout: bytes 0-3 hold the total length after them, and bytes 4-7 hold returnLen.
		 * The two must satisfy dataLen == returnLen + 4. Then come two bytes, a return-code length
		 * byte at 10, the code and the data. It returns the parsed return code, so a nonzero
		 * service code shows up as a nonzero result.
		 */
		public int unpack(byte[] source) {
			int rc = 0;
			try {
				int offset = 0;
				int dataLen = 0;

				/*
				 * Get data len
				 */
				dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 24;
				offset += 1;
				dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 16;
				offset += 1;
				dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 8;
				offset += 1;
				dataLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 0;
				offset += 1;
				// A zero total length means the service wrote nothing back.
				if (dataLen == 0) {
					rc = d_JAR_ERR_RSP_DATA_MISSING;
					return rc;
				}

				/*
				 * Get return len
				 */
				int returnLen = 0;
				returnLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 24;
				offset += 1;
				returnLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 16;
				offset += 1;
				returnLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 8;
				offset += 1;
				returnLen += (ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 0;
				offset += 1;

				// Offset is 8 here. For example, dataLen 9 and returnLen 5 pass, because 9 + 4 = 8
				// + 5.
				if (dataLen + 4 != offset + returnLen) {
					rc = d_JAR_ERR_RSP_DATA_LEN_ERROR;
					return rc;
				}
				// At least three bytes are needed: the two skipped bytes and the length byte.
				if (returnLen < 3) {
					rc = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
					return rc;
				}

				/*
				 * The return code length sits two bytes further on
				 */
				offset += 2;

				/*
				 * Get return code
				 */
				int retCodeLen = 0;
				// Read as a signed byte, so any value outside 0-4, including a negative one, falls
				// to the format error.
				retCodeLen += source[offset];
				offset++;
				int retCode = 0;
				switch (retCodeLen) {
				case 0:
					break;
				case 1:
					// Read without the unsigned conversion, so a one-byte code of 0xFF becomes -1.
					retCode += source[offset];
					offset++;
					break;
				case 2:
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 8);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 0);
					offset++;
					break;
				case 3:
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 16);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 8);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 0);
					offset++;
					break;
				case 4:
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 24);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 16);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 8);
					offset++;
					retCode += ((ManulEtyTool.UnsignedConverter.unsignedByteToInt(source[offset])) << 0);
					offset++;
					break;
				default:
					rc = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
					return rc;
				}
				// Data fills whatever returnLen leaves after the three fixed bytes and the code.
				// For example, returnLen 25 with a 2-byte code leaves 20 data bytes starting at
				// index 13.
				if (returnLen > retCodeLen + 3)
					outDataLength = returnLen - (retCodeLen + 3);
				else
					outDataLength = 0;
				outDataIndex = offset;
				outReturnCode = retCode;
				outRtnLength = retCodeLen;
				isUnpack = true;
				// Returning the code itself means callers treat any nonzero service code as
				// failure, without reading the data.
				rc = outReturnCode;
			} catch (Exception e) {
				// Covers reads past the end of the source array, as well as a null array.
				rc = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
			}
			return rc;
		}
	}
	
}
