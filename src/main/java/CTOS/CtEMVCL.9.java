package CTOS;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLCardAcquisitionData;

import android.binder.aidl.IEMVCLAPI;
import android.util.Log;

public class CtEMVCL
{
	/**
	 * Each method fills an 8192-byte buffer, passes it to mService.serviceDispatch and then reads
	 * the reply from the same buffer.
	 */
	private class EMVCLClass
	{
		private IEMVCLAPI mService = null;
		/**
		 * This is set by performCardAcquisitionINTERNAL and sets how many entries
		 * getCardAcquisitionAppDataINTERNAL fills.
		 */
		private int acqCandidateNum = 0;
		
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
				byteBuf = new byte[8192];
				byteBuf[4] = 0;
				byteBuf[5] = 0;
				byteBuf[6] = (byte) (5641 >> 8);
				byteBuf[7] = (byte) 5641;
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
					int returnCode = (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[3]);
					returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[2])<<8;
					returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[1])<<16;
					returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[0])<<24;
					// A nonzero dispatch result is returned as is and the reply is not read.
					if(rtn != 0)
					{
						return rtn;
					}
					else
					{
						int totalLen = 0;
						// Bytes 4..7 hold a big-endian reply length. If it is zero, rtn stays 0.
						totalLen = (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[7])<<0;
						totalLen += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[6])<<8;
						totalLen += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[5])<<16;
						totalLen += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[4])<<24;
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
									returnCode = (int)byteBuf[11];
									break;
								case 2:
									returnCode = (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<8;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<0;
									break;
								case 3:
									returnCode = (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<16;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<8;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[13])<<0;
									break;
								case 4:
									returnCode = (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[11])<<24;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[12])<<16;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[13])<<8;
									returnCode += (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(byteBuf[14])<<0;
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
					String errMsg = ex.toString();
					Log.d("EMVCLClass", errMsg);
				}
			}
			catch(Exception ex)
			{
				String errMsg = ex.toString();
				Log.d("EMVCLClass", errMsg);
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
		public final int listAllCapkIdNTERNAL(EMVCLByteBufData capkIdList)
		{
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "listAllCapkId(DP)");

			// 1: failure while packing or dispatching, 2: failure while unpacking the reply
			int failStage = 1;
			int idxTmp = 0;
			int rtn = 234946561;
			byte[] srvcPkt = new byte[8192];

			boolean dataCurrent = false;

			SrvcDispatchPacker srvcDispPktPack = new SrvcDispatchPacker();

			capkIdList.dataLen = 0;

			try
			{
				rtn = srvcDispPktPack.pack(5639, srvcPkt, 0);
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
							dataCurrent  = true;
						}
					}
				}

				// With no payload, the service return code is returned and dataLen stays 0.
				if (dataCurrent == false)
					return rtn;

				capkIdList.dataLen = 0;
				// The payload starts with a 4-byte big-endian length. For example, 00 00 00 0A
				// copies the next 10 bytes. A length with the top bit set is negative, so it is
				// only logged and nothing is copied.
				capkIdList.dataLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<24;
				capkIdList.dataLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<16;
				capkIdList.dataLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<8;
				capkIdList.dataLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++])<<0;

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
				String errMsg = ex.toString();
				Log.d("EMVCLClass", errMsg);
				if (failStage == 1)
					rtn = 234946562;
				else
					rtn = 234946563;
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

			int rtn = 234946561;
			byte[] srvcPkt = new byte[8192];

			boolean dataCurrent = false;
			int idxTmp = 0;

			SrvcDispatchPacker srvcDispPktPack = new SrvcDispatchPacker();

			// 1: failure while packing or dispatching, 2: failure while unpacking the reply
			int failStage = 1;
			acqCandidateNum = 0;

			try
			{
				rtn = srvcDispPktPack.pack(5642, srvcPkt, 0);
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
							dataCurrent  = true;
						}
					}
				}

				if (dataCurrent == true) {
					acqCandidateNum = 0;
					// The candidate count is a 4-byte big-endian value.
					acqCandidateNum += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24;
					acqCandidateNum += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16;
					acqCandidateNum += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8;
					acqCandidateNum += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0;
				}

			}
			catch(Exception ex)
			{
				String errMsg = ex.toString();
				Log.d("EMVCLClass", errMsg);
				if (failStage == 1)
					rtn = 234946562;
				else
					rtn = 234946563;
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

			int rtn = 234946561;

			int idxTmp = 0;

			int dataTotalLen = 0;

			for (int idx = 0; idx < acqCandidateNum; idx++) {

				if (acq[idx] == null) {
					acq[idx] = new EMVCLCardAcquisitionData();
				}

				// A fresh buffer per candidate keeps bytes from the previous reply out of this
				// one.
				byte[] srvcPkt = new byte[8192];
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
					rtn = srvcDispPktPack.pack(5644, srvcPkt, 6);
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
					dataTotalLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24;
					dataTotalLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16;
					dataTotalLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8;
					dataTotalLen += (int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0;

					EMVCLTool.Debugger.addInt("EMVCLClass", "dataTotalLen", dataTotalLen);

					if (acq[idx].tlv == null)
						acq[idx].tlv = new EMVCLByteBufData();
					acq[idx].tlv.dataLen = 0;
					acq[idx].tlv.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 24);
					acq[idx].tlv.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 16);
					acq[idx].tlv.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 8);
					acq[idx].tlv.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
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
					acq[idx].aid.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].aid.dataLen", acq[idx].aid.dataLen);
					acq[idx].aid.dataBuf = new byte[acq[idx].aid.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].aid.dataBuf, 0, acq[idx].aid.dataLen);
					idxTmp += acq[idx].aid.dataLen;

					if (acq[idx].pan == null)
						acq[idx].pan = new EMVCLByteBufData();
					acq[idx].pan.dataLen = 0;
					acq[idx].pan.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].pan.dataLen", acq[idx].pan.dataLen);
					acq[idx].pan.dataBuf = new byte[acq[idx].pan.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].pan.dataBuf, 0, acq[idx].pan.dataLen);
					idxTmp += acq[idx].pan.dataLen;

					if (acq[idx].issuerCountryCode == null)
						acq[idx].issuerCountryCode = new EMVCLByteBufData();
					acq[idx].issuerCountryCode.dataLen = 0;
					acq[idx].issuerCountryCode.dataLen += ((int) EMVCLTool.UnsignedConverter.unsignedByteToInt(srvcPkt[idxTmp++]) << 0);
					EMVCLTool.Debugger.addInt("EMVCLClass", "acq[i].issuerCountryCode.dataLen", acq[idx].issuerCountryCode.dataLen);
					acq[idx].issuerCountryCode.dataBuf = new byte[acq[idx].issuerCountryCode.dataLen];
					System.arraycopy(srvcPkt, idxTmp, acq[idx].issuerCountryCode.dataBuf, 0, acq[idx].issuerCountryCode.dataLen);
					idxTmp += acq[idx].issuerCountryCode.dataLen;
				}
				catch(Exception ex)
				{
					String errMsg = ex.toString();
					Log.d("EMVCLClass", errMsg);
					// An exception for one candidate is recorded and the loop moves on to the next
					// one.
					if (failStage == 1)
						rtn = 234946562;
					else
						rtn = 234946563;
				}
			}
			return rtn;
		}
	}
}
