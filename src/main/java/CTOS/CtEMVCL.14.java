package CTOS;

import CTOS.emvcl.EMVCLOutputCardApdu;
import android.binder.aidl.IEMVCLCallback;

public class CtEMVCL {
		
	/**
	 * Holds the listeners that the binder callbacks forward to. The callbacks read these fields
	 * directly and never check them for null.
	 */
	private class EMVCLClass {
		
		/**
		 * These two start as null. If a callback fires before they are set, the call throws a
		 * NullPointerException, which the callback's catch block logs, and the callback returns 0.
		 */
		private IEventEMVCLShowVirtualPIN internalEventShowVirtualPIN = null;
		private IEventEMVCLOfflinePinVerifyResult internalEventOfflinePinVerifyResult = null;
		private IEventEMVCLOutputCardApdu internalEventOutputCardApdu;
		private IEventEMVCLProcState internalEventProcState;
		
		/**
		 * Each callback gets one byte array that carries both the request and the reply. Bytes 0-3
		 * hold a big-endian count of the bytes that follow. Next comes a 2-byte-length paramList,
		 * then a 2-byte maximum reply size. The reply overwrites the same array: bytes 4-5 hold a
		 * status, 6-7 the reply length, and the reply data starts at 8. Then bytes 0-3 are
		 * rewritten.
		 */
		class internalCallback extends IEMVCLCallback.Stub {
	
			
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
						
						if (stOutputCardApdu.txApduLen > 0) {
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
		}
	}
}
