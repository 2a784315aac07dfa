/*
 * Wraps a binder service that is found by name through ServiceManager, exposing white list
 * handling, White List DB path control and P2PE encryption as int-returning calls. Each public
 * method of CtEMVEDL hands off to one method of the inner EMVEDLClass. Most of those methods build
 * a payload, frame it with a fresh SrvcDispatchPacker, copy the frame into a 2048-byte array and
 * pass that array to serviceDispatch, then unpack the reply from the same array. The encryption
 * setters only store values in EMVEDLClass fields, and getEncryption later reads all of them, so
 * the setters must run first. getWDBPath likewise stores a string that getRtnString returns
 * afterwards.
 */
package CTOS;

import android.binder.aidl.IEMVEDLAPI;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * <p>Access to the EMV EDL binder service: white list handling and P2PE encryption.</p>
 */
public class CtEMVEDL {

	/***********************************
	 * Return code *
	 **********************************/
	public static final int d_JAR_ERR_FUN_NOT_PERFORM = 0x0E010001;			/**< Something went wrong, the function cannot be performed. */
	public static final int d_JAR_ERR_PACK_DATA_ERROR = 0x0E010002;			/**< Failed to pack the input data. */
	public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 0x0E010003;		/**< Failed to unpack output data. */
	public static final int d_JAR_ERR_RSP_DATA_MISSING = 0x0E010004;		/**< The response was incomplete, the output data is missing. */
	public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 0x0E010005;		/**< The response determined the data length of the output data is incorrect. */
	public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 0x0E010006;	/**< The response determined the data format of the output data is incorrect. */
	/**
	 * pack returns this when an exception occurs while it builds the frame, for example when a
	 * payload is longer than the 2036 bytes that fit after the 12-byte header.
	 */
	public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 0x0E010007;	/**< Failed to pack the dispatch buffer. */
	public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 0x0E010008;	/**< Failed to unpack the dispatch buffer. */
	/**
	 * getReturnCode yields this until unpack has succeeded on the same packer.
	 */
	public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 0x0E010009;		/**< No data has been unpacked yet. */
	/**
	 * Only getWhiteListMatchedBinInfo and getEncryption return this, when serviceDispatch throws.
	 * The other commands dispatch while their step is still 1, so a throwing dispatch there
	 * becomes d_JAR_ERR_PACK_DATA_ERROR.
	 */
	public static final int d_JAR_ERR_SERVICE_ERROR = 0x0E01000a;			/**< Communication with the service went wrong. */


	/**
	 * Request frame offsets used by pack: bytes 0-3 hold the total length, bytes 4-7 the command
	 * id, bytes 8-11 the payload length, and the payload starts at byte 12.
	 */
	static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
	static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
	static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
	/**
	 * In a reply, bytes 4-7 hold the response length, which unpack requires to be the total length
	 * at bytes 0-3 minus 4.
	 */
	static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
	/**
	 * Size of every request array, reply array and pack buffer; with the 12-byte header, a payload
	 * can be at most 2036 bytes.
	 */
	private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048;


	/**
	 * Runs once, when the class is first initialized, before any instance creates its EMVEDLClass
	 * and starts the service lookup.
	 */
	static
	{
		CTOS_CtEMVEDL_VERSION.showVersion();
		System.out.println("Enter CtEMVEDL");
	}

	/**************************************
	 * Service wrapper *
	 * **************************************/

	private EMVEDLClass edl = new EMVEDLClass();


	/***************************************
	 * Methods *
	 * *************************************/
	/**
	 * Initializes the EDL service.
	 * @return 0 / Error code
	 */
	public final int initialize()
	{ return edl.initializeINTERNAL(); }

	/**
	 * Sends a white list file to the service in chunks, followed by its SHA-1 hash. The stream is closed afterwards.
	 * @param istream White list file data.
	 * @return 0 / Error code
	 */
	public final int setWhiteListFile(InputStream istream)
	{ return edl.setWhiteListFileINTERNAL(istream); }

	/**
	 * Deletes the white list file set by setWhiteListFile().
	 * @return 0 / Error code
	 */
	public final int deleteWhiteListFile()
	{ return edl.deleteWhiteListFileINTERNAL(); }

	/**
	 * Gets the BIN information of the white list entry matched to the PAN.
	 * @param binInfo Output, filled with the matched BIN information.
	 * @return 0 / Error code
	 */
	public final int getWhiteListMatchedBinInfo(EMVEDLBinInfo binInfo)
	{ return edl.getWhiteListMatchedBinInfoINTERNAL(binInfo); }

	/**
	 * Sets the encryption mode. Only mode 1 (P2PE) is handled by getEncryption().
	 * @param encryptMode Encryption mode.
	 * @return 0
	 */
	public final int setEncMode(int encryptMode){ return edl.setEncModeINTERNAL(encryptMode); }

	/**
	 * Sets the encryption keyset and key index used to generate the encryption blob.
	 * @param keysetID Keyset.
	 * @param keyindex Key index.
	 * @return 0
	 */
	public final int setEncKey(int keysetID, int keyindex)
	{ return edl.setEncKeyINTERNAL(keysetID, keyindex); }

	/**
	 * Sets the cipher method used to generate the encryption blob.
	 * @param cipherMethod Cipher method.
	 * @return 0
	 */
	public final int setCipherMethod(byte cipherMethod)
	{ return edl.setCipherMethodINTERNAL(cipherMethod); }

	/**
	 * Sets the ICV used to generate the encryption blob.
	 * @param iVector In.
	 * @param ivLength Length of input iVector.
	 * @return 0
	 */
	public final int setICV(byte[] iVector, int ivLength)
	{ return edl.setICVINTERNAL(iVector, ivLength); }

	/**
	 * Sets the session key used to generate the encryption blob.
	 * @param skey In.
	 * @param skeyLen Length of input skey.
	 * @return 0
	 */
	public final int setSessionKey(byte[] skey, int skeyLen)
	{ return edl.setSessionKeyINTERNAL(skey, skeyLen); }

	/**
	 * Sets the transport key used to generate the encryption blob.
	 * @param transKey In.
	 * @param transKeyLen Length of input transKey.
	 * @return 0
	 */
	public final int setTransportKey(byte[] transKey, int transKeyLen)
	{ return edl.setTransportKeyINTERNAL(transKey, transKeyLen); }

	/**
	 * Sets the list of tags whose values are to be encrypted.
	 * @param tagNum Number of tags.
	 * @param tagList In.
	 * @return 0
	 */
	public final int requestSensitiveEmvData(int tagNum, int[] tagList)
	{ return edl.requestSensitiveEmvDataINTERNAL(tagNum, tagList); }

	/**
	 * Sets the list of tokens to request.
	 * @param tokenCount Number of tokens.
	 * @param tokenList Token list.
	 * @return 0
	 */
	public final int requestToken(int tokenCount, int[] tokenList)
	{ return edl.requestTokenINTERNAL(tokenCount, tokenList); }

	/**
	 * Gets the encryption data, using the parameters set before.
	 * Only encryption mode 1 (P2PE) is supported; other modes return 0x00FFFFFF.
	 * @param e2eData Output, filled with the encrypted data and KSN.
	 * @return 0 / Error code
	 */
	public final int getEncryption(EMVEDLEncryptedData e2eData)
	{ return edl.getEncryptionINTERNAL(e2eData); }

	/**
	 * Sets or changes the White List DB file path.
	 * @param dbPath New path.
	 * @return 0 / Error code
	 */
	public final int changeWDBPath(String dbPath)
	{ return edl.changeWDBPathINTERNAL(dbPath); }

	/**
	 * Reads the White List DB file path; it is then available from getRtnString().
	 * @return 0 / Error code
	 */
	public final int getWDBPath()
	{ return edl.getWDBPathINTERNAL(); }

	/**
	 * Returns the path read by getWDBPath(), or null.
	 */
	public final String getRtnString()
	{ return edl.getRtnStringINTERNAL(); }

	/**
	 * Resets the White List DB file path.
	 * @return 0 / Error code
	 */
	public final int resetWDBPath()
	{ return edl.resetWDBPathINTERNAL(); }



	/*******************************************
	 * Packing of service dispatch buffers *
	 * *******************************************/

	private class SrvcDispatchPacker {
		/**
		 * Builds one request frame into inPackBuf and parses one reply. Both halves keep state in
		 * this instance, so a caller packs, dispatches, unpacks and then reads the getters from
		 * the same packer.
		 */
		static final String TAG = "EMV_EDLClass";
		static final int version = 1;
		/**
		 * The frame is written here, not into the caller's array; callers copy getPackLen() bytes
		 * of it back into their own array before dispatching.
		 */
		private byte[] inPackBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		private int inPackBufLength;
		private boolean isPack = false;
		/**
		 * Results of the last successful unpack. The getters below return them only while isUnpack
		 * is true.
		 */
		private int outReturnCode, outRtnLength, outDataIndex, outDataLength;
		private boolean isUnpack = false;

		/**
		 * Returns the internal array itself. When a packer is reused, as in setWhiteListFile,
		 * bytes past getPackLen() may still hold an earlier frame.
		 */
		public byte[] getPackBuf()
		{ return inPackBuf; }

		/**
		 * Stays 0 on a fresh packer until a pack succeeds; callers also require a zero pack
		 * result, so a failed pack skips the service call.
		 */
		public int getPackLen()
		{ return isPack ? inPackBufLength : 0; }

		/**
		 * Frames cmdId and dataLen bytes of data as total length, command id, payload length and
		 * payload, each length big-endian. For example, pack(0x2801, buf, 0) gives a 12-byte frame
		 * whose total length is 8 and whose payload length is 0.
		 */
		public int pack(int cmdId, byte[] data, int dataLen)
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			try {
				//["totalLen 4byte"|"cmdId 4byte"|"dataLen 4byte"|["data"]]
				int sumOfDataLen = 0;

				//-----------------------------------------
				//	CmdId
				//-----------------------------------------
				int index = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
				// Big-endian command id, so 0x2801 becomes 00 00 28 01 at bytes 4-7.
				inPackBuf[index++] = (byte) ((cmdId >> 24) & 0xFF);
				inPackBuf[index++] = (byte) ((cmdId >> 16) & 0xFF);
				inPackBuf[index++] = (byte) ((cmdId >> 8) & 0xFF);
				inPackBuf[index++] = (byte) (cmdId & 0xFF);
				//-----------------------------------------
				//	Data
				//-----------------------------------------
				index = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
				// A null array or a length of 0 or less yields an empty payload, so the frame
				// stays 12 bytes and both length fields come out as the header-only values.
				if (dataLen > 0 && data != null) {
					// A dataLen above 2036 overruns inPackBuf and throws; the catch below turns
					// that into d_JAR_ERR_SRVC_PACK_DATA_ERROR.
					System.arraycopy(data, 0, inPackBuf, index, dataLen);
					index += dataLen;
				}

				// set total data length
				inPackBufLength = index;

				//-----------------------------------------
				//	total format data length
				//-----------------------------------------
				sumOfDataLen += (index - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA);
				// The total excludes its own 4 bytes: it is 8 plus the payload length. A 5-byte
				// payload gives a total of 13 and a 17-byte frame.
				int totalLen = index - d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
				inPackBuf[0] = (byte) ((totalLen >> 24) & 0xFF);
				inPackBuf[1] = (byte) ((totalLen >> 16) & 0xFF);
				inPackBuf[2] = (byte) ((totalLen >> 8) & 0xFF);
				inPackBuf[3] = (byte) (totalLen & 0xFF);
				//-----------------------------------------
				//	data length
				//-----------------------------------------
				inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN] = (byte) ((sumOfDataLen >> 24) & 0xFF);
				inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN+1] = (byte) ((sumOfDataLen >> 16) & 0xFF);
				inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN+2] = (byte) ((sumOfDataLen >> 8) & 0xFF);
				inPackBuf[d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN+3] = (byte) (sumOfDataLen & 0xFF);

				// Set only after every byte is written, so getPackLen() reports a length only once
				// a frame is complete.
				isPack = true;
				intRtn = 0;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				intRtn = d_JAR_ERR_SRVC_PACK_DATA_ERROR;
			}
			// The dump covers inPackBufLength bytes, which on a fresh packer is 0 when pack threw
			// before setting it.
			EMVEDLTool.Debugger.addHex(TAG, "  svrdisp pack, data", inPackBuf, 0, inPackBufLength);
			if (intRtn != 0) EMVEDLTool.Debugger.addInt(TAG, "  svrdisp pack fail, rtn", intRtn);
			return intRtn;
		}

		/**
		 * Once unpack has succeeded this equals the value unpack returned, so callers that reach
		 * it after a zero unpack get 0.
		 */
		public int getReturnCode()
		{ return isUnpack ? outReturnCode : d_JAR_ERR_SRVC_NO_UNPACK_DATA; }

		public int getReturnCodeLen()
		{ return isUnpack ? outRtnLength : 0; }

		/**
		 * Offset of the first data byte in the reply: 11 plus the return code length.
		 */
		public int getDataIndex()
		{ return isUnpack ? outDataIndex : 0; }

		public int getDataLen()
		{ return isUnpack ? outDataLength : 0; }

		/**
		 * Unpacks a response; returns the service return code on success, else an error code.
		 */
		public int unpack(byte[] outPackBuf)
		{
			// Reply layout: total length at bytes 0-3, response length at 4-7, two bytes at 8-9
			// that are not read, the return code length at 10, then the return code and the data.
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			//["totalLen 4byte"|"rspLen 4byte"|2byte|"return code length 1byte"|["return code 0~4byte"]|["data"]]
			int dataIndex = 0;
			// Reset first so that, on an early failure, the debug dump below covers only the
			// header bytes read so far.
			outDataLength = 0;
			try
			{
				// The single-pass loop lets each check leave with its own error code through break
				// while still reaching the shared logging below.
				do {
					//-----------------------------------------
					//	total length
					//-----------------------------------------
					int totalLengthRtn = 0;
					totalLengthRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 24);
					totalLengthRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 16);
					totalLengthRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 8);
					totalLengthRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 0);
					// An all-zero total length means the service wrote no reply into the array.
					if(totalLengthRtn == 0){
						intRtn = d_JAR_ERR_RSP_DATA_MISSING;
						break;
					}

					//-----------------------------------------
					//	response length
					//-----------------------------------------
					int totalLengthOut;
					// Jumps to the response length field, whatever dataIndex reached while reading
					// the total.
					dataIndex = d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
					totalLengthOut = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 24);
					totalLengthOut += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 16);
					totalLengthOut += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 8);
					totalLengthOut += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 0);
					// The response length counts the bytes from offset 8 on, so it must be 4 less
					// than the total. For example, a total of 12 needs a response length of 8.
					if (totalLengthOut + 4 != totalLengthRtn) {
						intRtn = d_JAR_ERR_RSP_DATA_LEN_ERROR;
						break;
					}
					// Three bytes is the minimum: the two bytes at offsets 8-9 plus the return
					// code length byte at offset 10.
					if (totalLengthOut < 3) {
						intRtn = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
						break;
					}
					//--------------------------------------
					//	return code length (signed byte)
					//--------------------------------------
					int intReturnCode = 0;
					int retCodeLen = 0;
					// Offset 10: the two bytes after the response length are stepped over.
					dataIndex = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID + 6;
					// Read as a signed byte, so a length byte above 0x7F becomes negative and
					// falls into the format error branch.
					retCodeLen = outPackBuf[dataIndex++];
					//-----------------------------------------
					//	return code
					//-----------------------------------------
					if(retCodeLen == 0) {
						intReturnCode = 0;
					}else if(retCodeLen == 1){
						// A 1-byte code is sign-extended, so 0xFF gives -1, while the 2- to 4-byte
						// codes below are read as unsigned big-endian bytes.
						intReturnCode = outPackBuf[dataIndex++];
					}else if(retCodeLen == 2){
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 8);
						intReturnCode += EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]);
					}else if(retCodeLen == 3){
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 16);
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 8);
						intReturnCode += EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]);
					}else if (retCodeLen == 4) {
						// With 4 bytes, a code whose top bit is set comes out as a negative int.
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 24);
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 16);
						intReturnCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]) << 8);
						intReturnCode += EMVEDLTool.UnsignedConverter.unsignedByteToInt(outPackBuf[dataIndex++]);
					}else {
						// Lengths other than 0 to 4 are rejected; the skip only moves dataIndex
						// for the debug dump.
						dataIndex += retCodeLen;
						intRtn = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
						break;
					}

					// Data length is the total minus 7 header bytes minus the code bytes. For
					// example, a total of 12 with a 1-byte code leaves 12 - 7 - 1 = 4 data bytes,
					// starting at offset 12.
					int unpackDataLength = totalLengthRtn - (d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN+ 3 + retCodeLen);
					// A total too small to cover the code bytes leaves zero data rather than a
					// negative length.
					if (unpackDataLength > 0) {
						outDataLength = unpackDataLength;
					}else {
						outDataLength = 0;
					}

					//--------------------------------------
					//	done unpacking
					//--------------------------------------
					outDataIndex = dataIndex;
					outReturnCode = intReturnCode;
					outRtnLength = retCodeLen;
					isUnpack = true;
					intRtn = intReturnCode;
				} while (false);
			}
			catch(Exception e)
			{
				// Reached when the array is null or shorter than the header fields read; isUnpack
				// keeps its earlier value.
				intRtn = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
			}
			EMVEDLTool.Debugger.addHex(TAG, "  svrdisp unpack, data", outPackBuf, 0, dataIndex+outDataLength);
			if (intRtn != 0) EMVEDLTool.Debugger.addInt(TAG, "  svrdisp comm fail, rtn", intRtn);
			return intRtn;
		}
	}

	/**
	 * Holds the binder, the stored encryption parameters and the last WDB path string. Each
	 * command method creates its own packer and 2048-byte array, so calls share only those fields.
	 */
	private class EMVEDLClass{
		static final String TAG = "EMV_EDL";
		static final String SERVICE_EMVEDL_NAME = "android.binder.emvedl";

		/**
		 * Command ids written into bytes 4-7 of each request frame by pack.
		 */
		static final int d_CMD_EDL_INITIALIZE = 0x2801;
		static final int d_CMD_SDP_TXN_DATA_PACK_AND_ENC = 0x2880;
		static final int d_CMD_EDL_WHITE_LIST_FILE_SET = 0x2802;
		static final int d_CMD_EDL_WHITE_LIST_FILE_DELETE = 0x2803;
		static final int d_CMD_EDL_WHITE_LIST_MATCHED_BIN_INFO_GET = 0x2804;
		static final int d_CMD_EDL_CHANGE_WDB_PATH = 0x2805;
		static final int d_CMD_EDL_GET_WDB_PATH = 0x2806;
		static final int d_CMD_EDL_RESET_WDB_PATH = 0x2807;

		/**
		 * Stays null while the lookup fails. The command methods then throw on serviceDispatch,
		 * and each method's catch maps that to an error code by the step it had reached.
		 */
		private IEMVEDLAPI mService = null;
		/**
		 * Starts at 0, so getEncryption returns 0x00ffffff until setEncMode(1) has been called.
		 */
		private int encEncryptMode = 0;
		private int encKeyset = 0;
		private int encKeyindex = 0;
		private byte encCipherMethod = 0;
		/**
		 * Null until the matching setter runs; getEncryptionP2PEINTERNAL touches each array only
		 * when its stored length is above 0.
		 */
		private byte[] encICV;
		private int encICVLen = 0;
		private byte[] encSK;
		private int encSKLen = 0;
		private byte[] encTransportKey;
		private int encTransportKeyLen = 0;
		/**
		 * Parallel count and array pairs filled by requestSensitiveEmvData and requestToken; the
		 * count decides how many entries are sent.
		 */
		private int[] encTagArray;
		private int encNumOfTags = 0;
		private int[] encTokenArray;
		private int encNumOfTokens = 0;


		/**
		 * Set only by getWDBPathINTERNAL, which clears it at the start of every call.
		 */
		private String mRtnString = null;

		/**
		 * CtEMVEDL creates this object in its field initializer, so constructing CtEMVEDL runs the
		 * long lookup on the calling thread.
		 */
		public EMVEDLClass(){
			getAPIService(0);
		}


		/**
		 * Looks the binder up by name through ServiceManager.getService, called by reflection. The
		 * loop runs mServiceFindTime + 1 times and sleeps 3 s after every miss. A missing service
		 * therefore blocks for about 41 × 3 = 123 s on the first lookup, and 11 × 3 = 33 s when
		 * mode is nonzero. If every try fails, mService stays null.
		 */
		private void getAPIService(int mode){
			IBinder mIBinder = null;
			// 40 extra tries on top of the first, or 10 when mode is nonzero; the loop bound is
			// inclusive.
			int mServiceFindTime = 40;
			if(mode!=0){
				mServiceFindTime = 10;
			}
			for(int i=0; i<=mServiceFindTime; i++){
				if(i==0){
					Log.d(TAG, "Find EMVEDL Service");
				}else{
					Log.d(TAG, "Find EMVEDL Service, Retry : " + String.valueOf(i));
				}

				try {
					// The receiver passed to invoke is ignored, because getService is a static
					// method.
					Object obj = new Object();
					// android.os.ServiceManager is not part of the public Android SDK, so it is
					// reached through reflection.
					Class<?> cls = Class.forName("android.os.ServiceManager");
					Method method = cls.getMethod("getService", new Class[]{String.class});
					mIBinder = (IBinder) method.invoke(obj, new Object[]{new String(SERVICE_EMVEDL_NAME)});
				}catch (Exception e) {
					// Any reflection or lookup failure leaves mIBinder null, and the loop treats
					// it as a miss and retries.
					Log.d(TAG, e.toString());
				}

				if(mIBinder!=null){
					break;
				}else{
					Log.d(TAG, "EMVEDL service is null.");
					try{
						// The sleep also follows the last miss, which is why a total failure takes
						// the full tries times 3 s.
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(mIBinder == null){
				Log.d(TAG, "Find EMVEDL Service Fail");
			}else{
				// Wraps the raw binder in the AIDL proxy whose serviceDispatch the command methods
				// call.
				mService=IEMVEDLAPI.Stub.asInterface(mIBinder);
				Log.d(TAG, "Got EMVEDL binder");
			}
		}

		private final int initializeINTERNAL()
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			// A fresh packer per call means getPackLen() is 0 until this call's pack succeeds.
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.initialize");
			int mStep = 1;
			try {
				// Only initialize retries the lookup, and it uses the shorter count of mode 1. If the
				// lookup still fails, the dispatch below throws, and with mStep at 1 the result is
				// d_JAR_ERR_PACK_DATA_ERROR.
				if(mService==null) {
					Log.d(TAG, "EMVEDL mService is null");
					getAPIService(1);
				}

				//Cmd pack
				mStep = 1;
				// Empty payload, so the request is the 12-byte header only.
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_INITIALIZE, serialDataBuf, 0);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					// The frame is copied over the start of serialDataBuf; unpack then reads the
					// reply from this same array after serviceDispatch returns.
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					// A nonzero dispatch status is returned as is and skips the unpack.
					intRtn = mService.serviceDispatch(serialDataBuf);
					if (intRtn != 0)
						EMVEDLTool.Debugger.addInt(TAG, "  svrdisp comm fail, rtn", intRtn);
				}
				//Cmd unpack
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0){
						intRtn = srvcDispatchPacker.getReturnCode();
						if(srvcDispatchPacker.getDataLen() > 0){ //has data
							int dataIndex = srvcDispatchPacker.getDataIndex();
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				// A throwing serviceDispatch happens while mStep is still 1, so it is reported as
				// d_JAR_ERR_PACK_DATA_ERROR.
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			EMVEDLTool.Debugger.addInt(TAG, "edl.initialize OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Streams the file in chunks of up to 1000 bytes, one command per chunk, and then sends a
		 * final packet holding the SHA-1 of all chunk bytes. Each packet payload is a flag byte, a
		 * 4-byte big-endian length and the bytes.
		 */
		public final int setWhiteListFileINTERNAL(InputStream istream)
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			int mStep = 1;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			// A 1000-byte chunk makes a payload of 1 + 4 + 1000 = 1005 bytes, well inside the
			// 2036-byte limit of pack.
			byte[] inputData = new byte[1000];
			int numRead = 0;
			int numReadSum = 0;
			int sendcounter = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setWhiteListFile");
			try {
				byte[] hash;
				// Only the file bytes go into the digest; flags, lengths and the hash packet
				// itself are not included.
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.reset();

				// Returns before the loop, so no stream is read or closed in this case.
				if(istream == null){
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					return intRtn;
				}

				boolean file_read;
				boolean file_finish = false;
				for(;;){
					// input file data and calculate hash
					numRead = istream.read(inputData);
					// Any non-negative count from read is treated as a data chunk.
					if(numRead > -1){
						file_read = true;
					}else if(numRead == -1 && sendcounter > 0){
						// end of file: the last packet carries the SHA-1 hash of the whole file
						file_read = false;
						file_finish = true;
					}else{
						// Reached only when the stream is empty on the first read: nothing is
						// sent, and the result stays d_JAR_ERR_FUN_NOT_PERFORM.
						break;
					}
					Log.d(TAG,"sendcounter : " + String.format("%d", sendcounter));
					Log.d(TAG, "White list Input Data(Buff) " + EMVEDLTool.Converter.byteArray2HexString(inputData, numRead));
					int index = 0;
					// Flag byte: 0x00 on the first packet, 0x02 on the hash packet, 0x01
					// otherwise. A 2500-byte file sends chunks of 1000 (0x00), 1000 (0x01) and 500
					// (0x01), then the hash (0x02): four packets in all.
					if(sendcounter == 0){
						serialDataBuf[index++] = (byte) 0x00;
					}
					else if(file_finish){
						serialDataBuf[index++] = (byte) 0x02;
					}
					else{
						serialDataBuf[index++] = (byte) 0x01;
					}
					if(file_finish){
						// The digest is taken once, after the last data chunk has been added by
						// update.
						hash = md.digest();
						// SHA-1 output is 20 bytes, so the hash packet has a length field of 20.
						numRead = 20;
						// The hash reuses the chunk buffer, so the packet code below handles it
						// exactly like a data chunk.
						System.arraycopy(hash,0,inputData,0,numRead);
						Log.d(TAG, "Hash(sha1) " + EMVEDLTool.Converter.byteArray2HexString(inputData, numRead));
					}
					else{
						Log.d(TAG, "numRead : " + String.format("%d", numRead));
						md.update(inputData, 0, numRead);
					}

					// Big-endian count of the bytes that follow in this packet.
					serialDataBuf[index++] = (byte) (numRead >> 24);
					serialDataBuf[index++] = (byte) (numRead >> 16);
					serialDataBuf[index++] = (byte) (numRead >> 8);
					serialDataBuf[index++] = (byte) (numRead >> 0);
					System.arraycopy(inputData, 0, serialDataBuf, index, numRead);
					index += numRead;
					Log.d(TAG, "White list Input Data(Out) " + EMVEDLTool.Converter.byteArray2HexString(serialDataBuf, index));
					Log.d(TAG, "index : " + String.format("%d", index));

					//Cmd pack
					intRtn = srvcDispatchPacker.pack(d_CMD_EDL_WHITE_LIST_FILE_SET, serialDataBuf, index);
					//Service call
					if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
						// The frame overwrites serialDataBuf from index 0, so the previous reply
						// and the packet just built are both replaced.
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						Log.d(TAG, "srvcDispatchPacker serialDataBuf (Send) " + EMVEDLTool.Converter.byteArray2HexString(serialDataBuf, srvcDispatchPacker.getPackLen()));
						intRtn = mService.serviceDispatch(serialDataBuf);
					}
					//Cmd unpack
					if(intRtn == 0){
						// mStep is never set back to 1, so once a reply has been unpacked, a later
						// exception in this loop, including a failed read, is reported as
						// d_JAR_ERR_UNPACK_DATA_ERROR.
						mStep = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if(intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) { //has data
								int dataIndex = srvcDispatchPacker.getDataIndex();
							}
						}
					}
					// The total includes the 20 hash bytes and is used only for logging.
					numReadSum += numRead;
					sendcounter++;
					Log.d(TAG,"totalNumRead : " + String.format("%d", numReadSum));
					Log.d(TAG,"intRtn : " + String.format("%04X", intRtn));
					// Only the hash packet clears file_read, so it is the last packet sent unless a
					// chunk fails first; that failure is returned and nothing more is sent.
					if(!file_read || intRtn != 0){
						break;
					}
				}


				// Closed on the normal path, including an early break on a failed chunk.
				istream.close();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
				// The stream is closed on this path too.
				try { istream.close(); } catch (Exception ignored) { }
			}

			EMVEDLTool.Debugger.addInt(TAG, "edl.setWhiteListFile OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Sends a command with no payload and returns the dispatch status or the service return
		 * code.
		 */
		public final int deleteWhiteListFileINTERNAL()
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.deleteWhiteListFile");
			int mStep = 1;
			try {
				//Cmd pack
				mStep = 1;
				// Empty payload: a 12-byte request frame.
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_WHITE_LIST_FILE_DELETE, serialDataBuf, 0);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					intRtn = mService.serviceDispatch(serialDataBuf);
				}
				//Cmd unpack
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0){
						intRtn = srvcDispatchPacker.getReturnCode();
						if(srvcDispatchPacker.getDataLen() > 0){ //has data
							int dataIndex = srvcDispatchPacker.getDataIndex();
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				// As in initialize, a throwing dispatch happens while mStep is 1 and is reported
				// as d_JAR_ERR_PACK_DATA_ERROR.
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			EMVEDLTool.Debugger.addInt(TAG, "edl.deleteWhiteListFile OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Sends an empty request, resets the flags and lengths in binInfo, then fills them from
		 * the reply when it carries data. The reply gives a match flag, BIN range, brand, type,
		 * cipher and PAN settings, and a counted list of sub TLVs for expiry date, CVV, postcode
		 * and address.
		 */
		public int getWhiteListMatchedBinInfoINTERNAL(EMVEDLBinInfo binInfo)
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			// Starts at 3 and is set to 3 again just before the dispatch, so a throwing service
			// call maps to d_JAR_ERR_SERVICE_ERROR rather than to a pack error.
			int mStep = 3;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getWhiteListMatchedBinInfo");
			try {
				//Cmd pack
				mStep = 1;
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_WHITE_LIST_MATCHED_BIN_INFO_GET, serialDataBuf, 0);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					mStep = 3;
					intRtn = mService.serviceDispatch(serialDataBuf);
				}

				//Cmd unpack
				int rtnDataIndex = 0;
				boolean hasData = false;
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0){
						intRtn = srvcDispatchPacker.getReturnCode();
						if(srvcDispatchPacker.getDataLen() > 0){
							rtnDataIndex = srvcDispatchPacker.getDataIndex();
							hasData = true;
						}
					}
				}
				//Clear Tag
				binInfo.isMatch = false;	//0:not match, 1: match
				// The reset runs whatever the dispatch and unpack results were, so any nonzero
				// return leaves binInfo showing no match. A null binInfo throws here and is
				// reported under the step last reached.
				binInfo.binLen = 0;
				binInfo.brandLen = 0;
				binInfo.typeLen = 0;
				binInfo.gotCipher = false;
				// isCipher is reset to true, unlike the other flags. Only lengths and flags are
				// reset; byte arrays from an earlier call stay in place, so readers go by the
				// length fields.
				binInfo.isCipher = true;

				binInfo.gotPanLen = false;
				binInfo.panLenMin = 0;
				binInfo.panLenMax = 0;
				binInfo.invalidPanLen = false;
				binInfo.gotMaskDigit = false;

				binInfo.gotExpdate = false;
				binInfo.expdatePrompt = false;
				binInfo.expdateLenMin = 0;
				binInfo.expdateLenMax = 0;
				binInfo.expdateFormatLen = 0;
				binInfo.expdateLabelLen = 0;

				binInfo.gotCVV = false;
				binInfo.cvvPrompt = false;
				binInfo.cvvLenMin = 0;
				binInfo.cvvLenMax = 0;
				binInfo.cvvFormatLen = 0;
				binInfo.cvvLabelLen = 0;

				binInfo.gotPostcode = false;
				binInfo.postcodePrompt = false;
				binInfo.postcodeLenMin = 0;
				binInfo.postcodeLenMax = 0;
				binInfo.postcodeFormatLen = 0;
				binInfo.postcodeLabelLen = 0;

				binInfo.gotAddr = false;
				binInfo.addrPrompt = false;
				binInfo.addrLenMin = 0;
				binInfo.addrLenMax = 0;
				binInfo.addrFormatLen = 0;
				binInfo.addrLabelLen = 0;

				if(hasData) {
					// the first 4 bytes are skipped, the next 4 bytes are read but not used
					rtnDataIndex += 4;
					int fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 24;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 16;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 8;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 0;

					// the BIN details follow only when the PAN matched
					if (serialDataBuf[rtnDataIndex++] == (byte)0x01) {
						binInfo.isMatch = true;
						// A 2-byte big-endian length n, followed by n bytes of BIN start and then
						// n bytes of BIN end; a length of 0 skips both arrays.
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
						binInfo.binLen = fieldLen;
						if(fieldLen > 0){
							binInfo.binStart = new byte[fieldLen];
							System.arraycopy(serialDataBuf, rtnDataIndex, binInfo.binStart, 0, binInfo.binLen);
							rtnDataIndex += binInfo.binLen;

							binInfo.binEnd = new byte[fieldLen];
							System.arraycopy(serialDataBuf, rtnDataIndex, binInfo.binEnd, 0, binInfo.binLen);
							rtnDataIndex += binInfo.binLen;
						}
						// Brand and type each use a 2-byte big-endian length followed by that many
						// bytes.
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
						binInfo.brandLen = fieldLen;
						if(fieldLen > 0){
							binInfo.brand = new byte[fieldLen];
							System.arraycopy(serialDataBuf, rtnDataIndex, binInfo.brand, 0, binInfo.brandLen);
							rtnDataIndex += binInfo.brandLen;
						}
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
						binInfo.typeLen = fieldLen;
						if(fieldLen > 0){
							binInfo.type = new byte[fieldLen];
							System.arraycopy(serialDataBuf, rtnDataIndex, binInfo.type, 0, binInfo.typeLen);
							rtnDataIndex += binInfo.typeLen;
						}

						// One byte each for the two cipher flags, then the PAN length flag, 2-byte
						// minimum, 2-byte maximum and the invalid length flag.
						binInfo.gotCipher = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[rtnDataIndex++]);
						binInfo.isCipher = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[rtnDataIndex++]);

						binInfo.gotPanLen = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[rtnDataIndex++]);
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						binInfo.panLenMin = fieldLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0);
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						binInfo.panLenMax = fieldLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0);
						binInfo.invalidPanLen = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[rtnDataIndex++]);

						binInfo.gotMaskDigit = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[rtnDataIndex++]);
						// Three 1-byte mask digit values follow the mask flag.
						binInfo.maskDigit1_BeginOfPan = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
						binInfo.maskDigit2_EndOfPan = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
						binInfo.maskDigit2_AfterDelimiter = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;

						// number of sub TLVs
						fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
						fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;

						// Every sub TLV has the same body after its 2-byte tag: a prompt byte,
						// 2-byte minimum, 2-byte maximum, 2-byte format length plus format, and
						// 2-byte label length plus label. addDataIndex counts the body bytes, and
						// the body is added to rtnDataIndex after each entry.
						int addDataIndex = 0;
						for(int i=0; i<fieldLen; i++){
							int subTlvTag = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
							subTlvTag += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0;
							addDataIndex = 0;
							//Tag EXPDATE
							if(subTlvTag == 0x0001){
								binInfo.gotExpdate = true;
								// Only the byte 0x01 sets the prompt flag; any other value clears
								// it.
								if (serialDataBuf[rtnDataIndex+(addDataIndex++)] == (byte)0x01)
									binInfo.expdatePrompt = true;
								else
									binInfo.expdatePrompt = false;

								// For example, with a 4-byte format and a 6-byte label, the body
								// is 1 + 2 + 2 + 2 + 4 + 2 + 6 = 19 bytes, so this entry moves
								// rtnDataIndex by 21 including its tag.
								binInfo.expdateLenMin = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.expdateLenMin = binInfo.expdateLenMin + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								binInfo.expdateLenMax = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.expdateLenMax = binInfo.expdateLenMax + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);

								binInfo.expdateFormatLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.expdateFormatLen = binInfo.expdateFormatLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.expdateFormatLen > 0){
									binInfo.expdateFormat = new byte[binInfo.expdateFormatLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.expdateFormat, 0, binInfo.expdateFormatLen);
									addDataIndex += binInfo.expdateFormatLen;
								}

								binInfo.expdateLabelLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.expdateLabelLen = binInfo.expdateLabelLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.expdateLabelLen > 0){
									binInfo.expdateLabel = new byte[binInfo.expdateLabelLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.expdateLabel, 0, binInfo.expdateLabelLen);
									addDataIndex += binInfo.expdateLabelLen;
								}
							}
							//Tag CVV
							else if(subTlvTag == 0x0002){
								binInfo.gotCVV = true;
								if (serialDataBuf[rtnDataIndex+(addDataIndex++)] == (byte)0x01)
									binInfo.cvvPrompt = true;
								else
									binInfo.cvvPrompt = false;

								binInfo.cvvLenMin = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.cvvLenMin = binInfo.cvvLenMin + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								binInfo.cvvLenMax = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.cvvLenMax = binInfo.cvvLenMax + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);

								binInfo.cvvFormatLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.cvvFormatLen = binInfo.cvvFormatLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.cvvFormatLen > 0){
									binInfo.cvvFormat = new byte[binInfo.cvvFormatLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.cvvFormat, 0, binInfo.cvvFormatLen);
									addDataIndex += binInfo.cvvFormatLen;
								}

								binInfo.cvvLabelLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.cvvLabelLen = binInfo.cvvLabelLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.cvvLabelLen > 0){
									binInfo.cvvLabel = new byte[binInfo.cvvLabelLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.cvvLabel, 0, binInfo.cvvLabelLen);
									addDataIndex += binInfo.cvvLabelLen;
								}
							}
							//Tag postcode
							else if(subTlvTag == 0x0003){
								binInfo.gotPostcode = true;
								if (serialDataBuf[rtnDataIndex+(addDataIndex++)] == (byte)0x01)
									binInfo.postcodePrompt = true;
								else
									binInfo.postcodePrompt = false;

								binInfo.postcodeLenMin = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.postcodeLenMin = binInfo.postcodeLenMin + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								binInfo.postcodeLenMax = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.postcodeLenMax = binInfo.postcodeLenMax + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);

								binInfo.postcodeFormatLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.postcodeFormatLen = binInfo.postcodeFormatLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.postcodeFormatLen > 0){
									binInfo.postcodeFormat = new byte[binInfo.postcodeFormatLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.postcodeFormat, 0, binInfo.postcodeFormatLen);
									addDataIndex += binInfo.postcodeFormatLen;
								}

								binInfo.postcodeLabelLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.postcodeLabelLen = binInfo.postcodeLabelLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.postcodeLabelLen > 0){
									binInfo.postcodeLabel = new byte[binInfo.postcodeLabelLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.postcodeLabel, 0, binInfo.postcodeLabelLen);
									addDataIndex += binInfo.postcodeLabelLen;
								}
							}
							//Tag Addr
							else if(subTlvTag == 0x0004){
								binInfo.gotAddr = true;
								if (serialDataBuf[rtnDataIndex+(addDataIndex++)] == (byte)0x01)
									binInfo.addrPrompt = true;
								else
									binInfo.addrPrompt = false;

								binInfo.addrLenMin = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.addrLenMin = binInfo.addrLenMin + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								binInfo.addrLenMax = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.addrLenMax = binInfo.addrLenMax + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);

								binInfo.addrFormatLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.addrFormatLen = binInfo.addrFormatLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.addrFormatLen > 0){
									binInfo.addrFormat = new byte[binInfo.addrFormatLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.addrFormat, 0, binInfo.addrFormatLen);
									addDataIndex += binInfo.addrFormatLen;
								}

								binInfo.addrLabelLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								binInfo.addrLabelLen = binInfo.addrLabelLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(binInfo.addrLabelLen > 0){
									binInfo.addrLabel = new byte[binInfo.addrLabelLen];
									System.arraycopy(serialDataBuf, (rtnDataIndex+addDataIndex), binInfo.addrLabel, 0, binInfo.addrLabelLen);
									addDataIndex += binInfo.addrLabelLen;
								}
							}
							//Other Tag
							else{
								// skip prompt flag and min/max length
								addDataIndex += 5;
								// Unknown tags are skipped by the shared layout: after the 5
								// prompt and length bytes, the format and the label are each
								// stepped over by their 2-byte lengths.
								int subTlvLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								subTlvLen = subTlvLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(subTlvLen > 0){
									addDataIndex += subTlvLen;
								}
								subTlvLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<8;
								subTlvLen = subTlvLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex+(addDataIndex++)])<<0);
								if(subTlvLen > 0){
									addDataIndex += subTlvLen;
								}
							}
							// Advances past this entry's body; the tag bytes were already consumed
							// when the tag was read.
							rtnDataIndex += addDataIndex;
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				// A reply shorter than its fields say throws an index error while parsing and is
				// reported here as d_JAR_ERR_UNPACK_DATA_ERROR, with binInfo filled up to that
				// point.
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				} else if (mStep == 3) {
					intRtn = d_JAR_ERR_SERVICE_ERROR;
				}
			}
			EMVEDLTool.Debugger.addInt(TAG, "edl.getWhiteListMatchedBinInfo OUT, Rtn", intRtn);
			return intRtn;
		}

		private final int setEncModeINTERNAL(int encMode)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setEncMode");
			// Stored without checks; only the value 1 leads to an encryption request.
			encEncryptMode = encMode;
			return  0 ;
		}

		private final int setEncKeyINTERNAL(int keyset, int keyindex)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setEncKey");
			// Only the low 16 bits of each value are sent, big-endian, in the P2PE payload.
			encKeyset = keyset;
			encKeyindex =keyindex;
			return  0 ;
		}

		private final int setCipherMethodINTERNAL(byte mode)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setCipherMethod");
			encCipherMethod = mode;
			return  0 ;
		}

		private final int setICVINTERNAL(byte[] in, int inLen)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setICV");
			// inLen must be from 0 up to in.length. The bytes are copied, so later changes to the
			// caller's array do not alter what is sent, and in may be null when inLen is 0.
			encICVLen = inLen;
			encICV = new byte[encICVLen];
			if(encICVLen>0) System.arraycopy(in, 0, encICV, 0, encICVLen);
			return  0 ;
		}

		private final int setSessionKeyINTERNAL(byte[] in, int inLen)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setSessionKey");
			encSKLen = inLen;
			// Same copy rule as setICVINTERNAL; only the low 16 bits of the length are sent.
			encSK = new byte[encSKLen];
			if(encSKLen>0) System.arraycopy(in, 0, encSK, 0, encSKLen);
			return  0 ;
		}

		private final int setTransportKeyINTERNAL(byte[] in, int inLen)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setTransportKey");
			encTransportKeyLen = inLen;
			// Same copy rule as setICVINTERNAL; only the low 16 bits of the length are sent.
			encTransportKey = new byte[encTransportKeyLen];
			if(encTransportKeyLen>0) System.arraycopy(in, 0, encTransportKey, 0, encTransportKeyLen);
			return  0 ;
		}

		private final int requestSensitiveEmvDataINTERNAL(int tagNum, int[] tagList)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.requestSensitiveEmvData");
			// Each tag is sent as 4 big-endian bytes, and the count as 16 bits; tagNum must not
			// exceed tagList.length.
			encNumOfTags = tagNum;
			encTagArray = new int[encNumOfTags];
			if(encNumOfTags>0) System.arraycopy(tagList, 0, encTagArray, 0, encNumOfTags);
			return  0 ;
		}
		private final int requestTokenINTERNAL(int tokenCount, int[] tokenList)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.requestToken");
			// Each token is sent as its low byte only, and the count as 16 bits; tokenCount must
			// not exceed tokenList.length.
			encNumOfTokens = tokenCount;
			encTokenArray = new int[encNumOfTokens];
			if(encNumOfTokens>0) System.arraycopy(tokenList, 0, encTokenArray, 0, encNumOfTokens);
			return  0 ;
		}

		/**
		 * Serializes every stored encryption parameter into one payload, sends it, and on a reply
		 * with data fills e2eData with the encrypted data and KSN. Parameters that were never set
		 * go out as zero values or zero-length fields.
		 */
		private final int getEncryptionP2PEINTERNAL(EMVEDLEncryptedData e2eData)
		{
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getEncryptionP2PE");
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int mStep = 1;
			try {
				int index = 0;
				// Two fixed bytes open the payload, before the 16-bit keyset and key index.
				serialDataBuf[index++] = 0x01;
				serialDataBuf[index++] = 0x00;
				// For example, a keyset of 0x0102 is written as 01 02.
				serialDataBuf[index++] = (byte) (encKeyset >> 8);
				serialDataBuf[index++] = (byte) encKeyset;
				serialDataBuf[index++] = (byte) (encKeyindex >> 8);
				serialDataBuf[index++] = (byte) encKeyindex;
				serialDataBuf[index++] = encCipherMethod;
				// ICV, session key and transport key each go out as a 2-byte big-endian length
				// followed by that many bytes.
				serialDataBuf[index++] = (byte) (encICVLen >> 8);
				serialDataBuf[index++] = (byte) encICVLen;
				if (encICVLen > 0) {
					System.arraycopy(encICV, 0, serialDataBuf, index, encICVLen);
					index += encICVLen;
				}
				serialDataBuf[index++] = (byte) (encSKLen >> 8);
				serialDataBuf[index++] = (byte) encSKLen;
				if (encSKLen > 0) {
					System.arraycopy(encSK, 0, serialDataBuf, index, encSKLen);
					index += encSKLen;
				}
				serialDataBuf[index++] = (byte) (encTransportKeyLen >> 8);
				serialDataBuf[index++] = (byte) encTransportKeyLen;
				if (encTransportKeyLen > 0) {
					System.arraycopy(encTransportKey, 0, serialDataBuf, index, encTransportKeyLen);
					index += encTransportKeyLen;
				}
				// token list: 2-byte length (covering count and tokens), 2-byte count, 1 byte per token
				int dataLen = 0;
				// Reserves 2 bytes for the block length, which is filled in once the token count
				// and tokens are written.
				index += 2;
				serialDataBuf[index++] = (byte) (encNumOfTokens >> 8);
				dataLen += 1;
				serialDataBuf[index++] = (byte) encNumOfTokens;
				dataLen += 1;
				for (int i=0;i<encNumOfTokens;i++) {
					serialDataBuf[index++] = (byte) encTokenArray[i];
					dataLen += 1;
				}
				// Back-fills the reserved length, which counts the 2 count bytes plus the tokens.
				// With 3 tokens, dataLen is 2 + 3 = 5, the block takes 7 bytes, and index - 5 - 2
				// points at the reserved pair.
				serialDataBuf[index-dataLen-2] = (byte) (dataLen >> 8);
				serialDataBuf[index-dataLen-1] = (byte) dataLen;
				// tag list: 2-byte length (covering count and tags), 2-byte count, 4 bytes per tag
				dataLen = 0;
				index += 2;
				serialDataBuf[index++] = (byte) (encNumOfTags >> 8);
				dataLen += 1;
				serialDataBuf[index++] = (byte) encNumOfTags;
				dataLen += 1;
				for (int i=0;i<encNumOfTags;i++) {
					serialDataBuf[index++] = (byte) (encTagArray[i] >> 24);
					serialDataBuf[index++] = (byte) (encTagArray[i] >> 16);
					serialDataBuf[index++] = (byte) (encTagArray[i] >> 8);
					serialDataBuf[index++] = (byte) (encTagArray[i] >> 0);
					dataLen += 4;
				}
				// Same back-fill for tags, with 4 bytes per tag: 2 tags give dataLen 2 + 8 = 10.
				serialDataBuf[index-dataLen-2] = (byte) (dataLen >> 8);
				serialDataBuf[index-dataLen-1] = (byte) dataLen;

				//Cmd pack
				mStep = 1;
				// A payload over 2036 bytes makes pack fail with d_JAR_ERR_SRVC_PACK_DATA_ERROR;
				// one that already overran serialDataBuf above threw and maps to
				// d_JAR_ERR_PACK_DATA_ERROR.
				intRtn = srvcDispatchPacker.pack(d_CMD_SDP_TXN_DATA_PACK_AND_ENC, serialDataBuf, index);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					mStep = 3;
					intRtn = mService.serviceDispatch(serialDataBuf);
				}

				//Cmd unpack
				int rtnDataIndex = 0;
				boolean hasData = false;
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0){
						intRtn = srvcDispatchPacker.getReturnCode();
						if(srvcDispatchPacker.getDataLen() > 0){
							rtnDataIndex = srvcDispatchPacker.getDataIndex();
							hasData = true;
						}
					}
				}
				// Reply data: 4 bytes that are read and then replaced, a 2-byte length plus the
				// encrypted data, and a 2-byte length plus the KSN. e2eData is left untouched when
				// the reply has no data.
				if(hasData) {
					int fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 24;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 16;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 8;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 0;

					fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
					fieldLen = fieldLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0);
					e2eData.encryptedDataLen = fieldLen;
					// Allocated even for length 0, so a reply with data always leaves non-null
					// arrays, possibly empty.
					e2eData.encryptedData = new byte[e2eData.encryptedDataLen];
					if(e2eData.encryptedDataLen > 0){
						System.arraycopy(serialDataBuf, rtnDataIndex, e2eData.encryptedData, 0, e2eData.encryptedDataLen);
						rtnDataIndex += e2eData.encryptedDataLen;
					}

					fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<8;
					fieldLen = fieldLen + (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++])<<0);
					e2eData.KSNLen = fieldLen;
					e2eData.KSN = new byte[e2eData.KSNLen];
					if(e2eData.KSNLen > 0){
						System.arraycopy(serialDataBuf, rtnDataIndex, e2eData.KSN, 0, e2eData.KSNLen);
						rtnDataIndex += e2eData.KSNLen;
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				} else if (mStep == 3) {
					intRtn = d_JAR_ERR_SERVICE_ERROR;
				}
			}
			EMVEDLTool.Debugger.addInt(TAG, "edl.getEncryptionP2PE OUT, Rtn", intRtn);
			return  intRtn ;
		}

		private final int getEncryptionINTERNAL(EMVEDLEncryptedData e2eData)
		{
			// only encryption mode 1 (P2PE) is supported
			if (encEncryptMode == 1)
				return getEncryptionP2PEINTERNAL(e2eData);
			else
				return 0x00ffffff;
		}

		/**
		 * Sends the reset command with no payload; unlike the other commands it writes no closing
		 * debug line.
		 */
		public final int resetWDBPathINTERNAL()
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			int mStep = 1;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.resetWDBPath");
			try {
				//Cmd pack
				mStep = 1;
				// Empty payload: a 12-byte request frame.
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_RESET_WDB_PATH, serialDataBuf, 0);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					intRtn = mService.serviceDispatch(serialDataBuf);
				}

				//Cmd unpack
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0) {
						intRtn = srvcDispatchPacker.getReturnCode();
						if (srvcDispatchPacker.getDataLen() > 0) { //has data
							int dataIndex = srvcDispatchPacker.getDataIndex();
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		/**
		 * Sends the path as a 4-byte big-endian byte count followed by its bytes; returns the
		 * dispatch status or the service return code.
		 */
		public final int changeWDBPathINTERNAL(String path)
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			int mStep = 1;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.changeWDBPath");
			try {
				//Cmd pack
				mStep = 1;
				// The byte count comes from the platform default charset, so it can exceed the
				// character count, and a null path is sent with length 0.
				int dataLen = (path != null) ? path.getBytes().length : 0;
				int index = 0;
				serialDataBuf[index++] = (byte) (dataLen >> 24);
				serialDataBuf[index++] = (byte) (dataLen >> 16);
				serialDataBuf[index++] = (byte) (dataLen >> 8);
				serialDataBuf[index++] = (byte) (dataLen >> 0);
				// For example, a 10-byte path makes a 14-byte payload and a 26-byte frame; a path
				// over 2032 bytes fails with one of the pack error codes.
				if (dataLen > 0) {
					System.arraycopy(path.getBytes(), 0, serialDataBuf, index, dataLen);
					index += dataLen;
				}
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_CHANGE_WDB_PATH, serialDataBuf, index);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					intRtn = mService.serviceDispatch(serialDataBuf);
				}

				//Cmd unpack
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0) {
						intRtn = srvcDispatchPacker.getReturnCode();
						if (srvcDispatchPacker.getDataLen() > 0) { //has data
							int dataIndex = srvcDispatchPacker.getDataIndex();
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}

			return intRtn;
		}

		public final int getWDBPathINTERNAL()
		{
			int intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			int mStep = 1;
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			byte[] serialDataBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getWDBPath");
			try {
				//Cmd pack: 4-byte buffer size 1024
				mStep = 1;
				// Cleared before anything else, so any failure leaves getRtnString returning null.
				mRtnString = null;
				serialDataBuf[0] = (byte) (0x00);
				serialDataBuf[1] = (byte) (0x00);
				serialDataBuf[2] = (byte) (0x04);
				serialDataBuf[3] = (byte) (0x00);
				// The payload is the 4 bytes set just above.
				intRtn = srvcDispatchPacker.pack(d_CMD_EDL_GET_WDB_PATH, serialDataBuf, 4);

				//Service call
				if (intRtn==0 && srvcDispatchPacker.getPackLen() > 0){
					System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
					intRtn = mService.serviceDispatch(serialDataBuf);
				}
				//Cmd unpack
				int rtnDataIndex = 4;
				boolean hasData = false;
				if(intRtn == 0){
					mStep = 2;
					intRtn = srvcDispatchPacker.unpack(serialDataBuf);
					if(intRtn == 0){
						intRtn = srvcDispatchPacker.getReturnCode();
						if(srvcDispatchPacker.getDataLen() > 0){
							rtnDataIndex = srvcDispatchPacker.getDataIndex();
							hasData = true;
						}
					}
				}
				// Reply data is a 4-byte big-endian length followed by the path bytes.
				if(hasData) {
					int fieldLen = EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 24;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 16;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 8;
					fieldLen += EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[rtnDataIndex++]) << 0;
					// A zero length leaves mRtnString null even though the call returns 0.
					if(fieldLen > 0){
						byte[] strBuff = new byte[fieldLen];
						System.arraycopy(serialDataBuf, rtnDataIndex, strBuff, 0, fieldLen);
						rtnDataIndex += fieldLen;
						mRtnString = null;
						// Decoded with the platform default charset.
						mRtnString = new String(strBuff);
						EMVEDLTool.Debugger.addStr(TAG, "WDB Path : " + mRtnString);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if (mStep == 1) {
					intRtn = d_JAR_ERR_PACK_DATA_ERROR;
				} else if (mStep == 2) {
					intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			return intRtn;
		}

		/**
		 * Returns the string from the last getWDBPath call, unchanged until getWDBPath runs again.
		 */
		public final String getRtnStringINTERNAL()
		{ return mRtnString; }
	}


}
