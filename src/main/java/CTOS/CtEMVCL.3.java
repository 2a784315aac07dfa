package CTOS;

import CTOS.emvcl.EMVCLActData;
import CTOS.emvcl.EMVCLAidCombinationList;
import CTOS.emvcl.EMVCLAidGetTagData;
import CTOS.emvcl.EMVCLAidSetTagData;
import CTOS.emvcl.EMVCLCAPublicKey;
import CTOS.emvcl.EMVCLRcDataEx;

import android.binder.aidl.IEMVCLAPI;

public class CtEMVCL {
	
	/**
	 * Every method below packs a request into a fresh 8192-byte array whose first 4 bytes hold the
	 * big-endian body length. It hands that array to mService and reads any reply back out of the
	 * same array, which starts with its own 4-byte header. A request or reply that does not fit in
	 * 8192 bytes throws inside the try and is only logged.
	 */
	private class EMVCLClass	{
		private IEventEMVCLLEDPicShow internalEventLedPicShow;
		/**
		 * While mService is null, every call fails inside the try and returns -1.
		 */
		private IEMVCLAPI mService = null;
		private ClessLed clLED = null;

		
		// StartTransactionEx
		public final int startTransactionEx (	EMVCLActData actData,
							EMVCLRcDataEx rcData) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "startTransactionEx");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[8192];
			sbyLen = -1;

			try {
				int Body_Len = 0;

				// Package Input Packet, body follows the 4-byte length header
				int Body_Offset = 4;

				// Body layout: start (1 byte), tagNum (2), transactionDataLen (4), then the
				// transaction data.
				sbyBuf[Body_Offset + 0]	= (byte) actData.start;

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
			sbyBuf = new byte[8192];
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
			sbyBuf = new byte[8192];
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
			sbyBuf = new byte[8192];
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
			sbyBuf = new byte[8192];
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

		// aidSetTagData
		public final int aidSetTagData(byte Action, EMVCLAidSetTagData setTagData) {
			EMVCLTool.Debugger.c_addStr("EMVCLClass", "aidSetTagData");
			byte[]		 sbyBuf;
			int		 sbyLen, sbyTmp;
			sbyBuf = new byte[8192];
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

				sbyBuf[Body_Offset + 0] = (byte) Action;
				Body_Offset += 1;

				// AID
				sbyBuf[Body_Offset + 0] = (byte) setTagData.aidLen;
				Body_Offset += 1;
				if (setTagData.aidLen > 0 ) {
					System.arraycopy(setTagData.aid, 0, sbyBuf, Body_Offset, setTagData.aidLen);
					Body_Offset += setTagData.aidLen;
				}

				// Kernel Id
				sbyBuf[Body_Offset + 0] = (byte) setTagData.kernelIdLen;
				Body_Offset += 1;
				if (setTagData.kernelIdLen > 0 ) {
					System.arraycopy(setTagData.kernelId, 0, sbyBuf, Body_Offset, setTagData.kernelIdLen);
					Body_Offset += setTagData.kernelIdLen;
				}

				// Transaction Type
				sbyBuf[Body_Offset + 0] = (byte) setTagData.transactionType;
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
			sbyBuf = new byte[8192];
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
			sbyBuf = new byte[8192];
			sbyLen = -1;

			try {
				// Package Input Packet, body follows the 4-byte length header
				int Body_Offset = 4;

				// AID
				sbyBuf[Body_Offset + 0] = (byte) getTagData.aidLen;
				Body_Offset += 1;
				if (getTagData.aidLen > 0 ) {
					System.arraycopy(getTagData.aid, 0, sbyBuf, Body_Offset, getTagData.aidLen);
					Body_Offset += getTagData.aidLen;
				}

				// Kernel Id
				sbyBuf[Body_Offset + 0] = (byte) getTagData.kernelIdLen;
				Body_Offset += 1;
				if (getTagData.kernelIdLen > 0 ) {
					System.arraycopy(getTagData.kernelId, 0, sbyBuf, Body_Offset, getTagData.kernelIdLen);
					Body_Offset += getTagData.kernelIdLen;
				}
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData.aidLen", getTagData.aidLen);
EMVCLTool.Debugger.addInt("EMVCLClass", "aidGetTagData.kernelIdLen", getTagData.kernelIdLen);

				// Transaction Type
				sbyBuf[Body_Offset + 0] = (byte) getTagData.transactionType;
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
			sbyBuf = new byte[8192];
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
					aidList.aidLen[i] = (byte) sbyBuf[Body_Offset];
					Body_Offset += 1;
					System.arraycopy( sbyBuf, Body_Offset, aidList.aid[i], 0, aidList.aidLen[i]);
					Body_Offset += aidList.aidLen[i];

					aidList.kernelIdLen[i] = (byte) sbyBuf[Body_Offset];
					Body_Offset += 1;
					System.arraycopy( sbyBuf, Body_Offset, aidList.kernelId[i], 0, aidList.kernelIdLen[i]);
					Body_Offset += aidList.kernelIdLen[i];

					aidList.transactionType[i] = (byte) sbyBuf[Body_Offset];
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
			sbyBuf = new byte[8192];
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

				sbyBuf[Body_Offset + 0] = (byte) capk.action; 			// Action
				Body_Offset += 1;
				sbyBuf[Body_Offset + 0] = (byte) capk.index; 			// Index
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
			sbyBuf = new byte[8192];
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
			sbyBuf = new byte[8192];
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

				sbyBuf[Body_Offset + 0] = (byte) CAIndex; 	// CA Index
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
				capk.action = (byte) sbyBuf[Body_Offset + 0];
				Body_Offset += 1;

				capk.index = 0x00;
				capk.index = (byte) sbyBuf[Body_Offset + 0];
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
	}

}
