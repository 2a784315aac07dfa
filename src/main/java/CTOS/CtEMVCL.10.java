package CTOS;
import CTOS.emvcl.EMVCLConfigData;

import android.binder.aidl.IEMVCLAPI;
import android.util.Log;

import java.io.InputStream;
import java.security.MessageDigest;

public class CtEMVCL {

	/**
	 * Each method packs one command code and its payload with SrvcDispatchPacker, sends it through
	 * mService and returns either the service's return code or one of the local codes 0x0E010001
	 * (nothing ran), 0x0E010002 (failed before unpacking), 0x0E010003 (failed after) or 0x0E020001
	 * (empty or null name).
	 */
	private class EMVCLClass
	{
		/**
		 * android service object
		 */
		private IEMVCLAPI mService= null;

		/**
		 * Holds the string from the last getKernelCoreVerINTERNAL or getWDBPathINTERNAL call; both
		 * share it, so read it before making the other call.
		 */
		private String mRtnString= null;

		/**
		 * Streams the file in blocks of up to 1500 bytes, then sends a last block holding the
		 * SHA-1 of all data blocks. Each block is sent even if the one before failed, so the
		 * returned code is the one from the hash block.
		 */
		public final int setConfigurationFileINTERNAL(final String filename, final InputStream input, final boolean clearTables)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setConfigurationFile"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			int totalNumRead= 0, numRead;
			boolean blnLoop= true, blnZero= false;

			int bufLen;
			int iSendCounter= 0;
			int iPackLen;
			byte[] readBuf= new byte[8192];
			final byte[] buffer= new byte[1500];
			final SrvcDispatchPacker packer= new SrvcDispatchPacker();

			try{
				final MessageDigest digester= MessageDigest.getInstance("SHA-1");
				digester.reset();
				// Returns before handleUItype runs.
				if(input==null){
					return 0x0E010002;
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
						// cast to a byte, so only names up to 254 characters fit.
						readBuf[iPackLen++]= (byte)(filename.length()+ 1);
						System.arraycopy(filename.getBytes(), 0, readBuf, iPackLen, filename.length());
						iPackLen+= filename.length();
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

					intRtn= packer.pack(0x1722, readBuf, iPackLen);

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
				// Reached after a normal finish or an empty stream, but not after an exception.
				input.close();
			}catch(Exception ex){
				Log.d("EMVCLClass", ex.toString());
				if(iErrStage==1){
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}
			Log.d("EMVCLClass", "setConfiguration OUT");

			// Runs on every path except the early return for a null stream.
			handleUItype();

			return intRtn;
		}

		public final int setConfigurationINTERNAL(String filename)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "setConfiguration"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			if(filename!=null){
				// Both an empty name and a null name give 0x0E020001, and neither reaches
				// handleUItype.
				if(filename.length()== 0) return 0x0E020001;

				try{
					System.arraycopy(filename.getBytes(), 0, input, 0, filename.length());

					input[filename.length()]= 0x00;
					// The payload is the name plus one zero byte, so the length is name length +
					// 1.
					intRtn= pack.pack(0x160D, input, filename.length()+1);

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
						intRtn= 0x0E010002;
					}
					else if(iErrStage==2){
						intRtn= 0x0E010003;
					}
				}
			}else{
				return 0x0E020001;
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

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			int iIndex= 0;
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				if(data.configFilename==null|| data.configFilename.length()== 0){
					// Returns before handleUItype runs.
					return 0x0E020001;
				}

				input[iIndex++]= (byte)(data.version>>24);
				input[iIndex++]= (byte)(data.version>>16);
				input[iIndex++]= (byte)(data.version>>8);
				input[iIndex++]= (byte)(data.version>>0);

				input[iIndex++]= (byte)(data.configFilename.length()+ 1);
				System.arraycopy(data.configFilename.getBytes(), 0, input, iIndex, data.configFilename.length());
				iIndex+= data.configFilename.length();
				input[iIndex++]= 0x00;
				input[iIndex++]= data.isSelActive;
				input[iIndex++]= data.selIndex;

				input[iIndex++]= data.action;

				intRtn= pack.pack(0x160E, input, iIndex);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			handleUItype();

			return intRtn;
		}

		public final int delConfigurationFileAllINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "delConfigurationFileAll"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The command has no payload, so the length is 0.
				intRtn= pack.pack(0x1723, input, 0);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			return intRtn;
		}

		public final int delConfigurationFileINTERNAL(String filename)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "delConfigurationFile"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			if(filename!=null){
				if(filename.length()== 0) return 0x0E020001;

				try{
					System.arraycopy(filename.getBytes(), 0, input, 0, filename.length());

					input[filename.length()]= 0x00;
					// Same name framing as setConfigurationINTERNAL: name bytes followed by one
					// zero byte.
					intRtn= pack.pack(0x1724, input, filename.length()+1);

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
						intRtn= 0x0E010002;
					}
					else if(iErrStage==2){
						intRtn= 0x0E010003;
					}
				}
			}else{
				return 0x0E020001;
			}

			return intRtn;
		}

		public final int resetWDBPathINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "resetWDBPath"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The command has no payload, so the length is 0.
				intRtn= pack.pack(0x1613, input, 0);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			return intRtn;
		}

		public final int getKernelCoreVerINTERNAL(String prefix)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getKernelCoreVer"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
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

				intRtn= pack.pack(0x1610, input, iTotalLen);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			return intRtn;
		}

		public final int changeWDBPathINTERNAL(String path)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "changeWDBPath"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			int iIndex= 0;
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// A null path is sent as length 0 with no path bytes.
				int iPathLen= path!=null?path.length():0;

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

				intRtn= pack.pack(0x1611, input, iIndex);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			return intRtn;
		}

		public final int getWDBPathINTERNAL()
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "getWDBPath"+ "(DP)");

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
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

				intRtn= pack.pack(0x1612, input, iIndex);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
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

			int intRtn= 0x0E010001;
			// 1: failure while packing or dispatching, 2: failure once unpacking has started
			int iErrStage= 1;
			byte[] input= new byte[8192];
			SrvcDispatchPacker pack= new SrvcDispatchPacker();

			try{
				// The payload is just this one byte.
				input[0]= (byte) behavior;
				intRtn= pack.pack(0x1615, input, 1);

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
					intRtn= 0x0E010002;
				}
				else if(iErrStage==2){
					intRtn= 0x0E010003;
				}
			}

			return intRtn;
		}
	}

}
