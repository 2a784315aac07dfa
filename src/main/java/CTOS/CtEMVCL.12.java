package CTOS;

import CTOS.emvcl.EMVCLByteBufData;
import android.binder.aidl.IEMVCLCallback;
import android.util.Log;

/**
 * Holds the EMVCL callback interfaces and the binder stub that forwards EMVCL events to them.
 */
public class CtEMVCL {

	// -------------------------------------
	// Callback Interface declare
	// -------------------------------------
	public interface IEventEMVCLDebugMsg extends ISpecialEvent {
        /**
         * Receives a debug message. msgData is an 8 KiB scratch array; only its first msgLen bytes
         * are message data, and msgLen is 0 when the message was dropped.
         */
        int eventEMVCLDebugMsg(byte[] msgData, int msgLen);
	}
	
	
	/**
	 * Holds the listeners the binder callbacks forward to. The PIN listeners start null, and each
	 * listener must be set before its event arrives, else the call throws and the callback returns
	 * 0 with the buffer left as received.
	 */
	private class EMVCLClass {

        private IEventEMVCLDebugMsg internalEventDebugMsg;
        private IEventEMVCLLEDPicShow internalEventLedPicShow;
        private IEventEMVCLAudioIndication internalEventAudioIndication;

        private IEventEMVCLRMRDataExchange internalEventRMRDataExchange;

        private IEventEMVCLShowPINDigit internalEventShowPINDigit = null;
        private IEventEMVCLGetPINDone internalEventGetPINDone = null;
        private IEventEMVCLShowPinBypass internalEventShowPinBypass = null;

        private ClessLed clLED = null;

        /**
         * Binder stub. Every buffer starts with a 4-byte big-endian length that excludes the
         * header itself. Each method reads its fields at fixed offsets after the header and writes
         * its reply into the same array, so the reply must fit the array the caller passed. Any
         * exception is logged and turns into a return of 0.
         */
        class internalCallback extends IEMVCLCallback.Stub {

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
                    EMVCLTool.Debugger.addInt("EMVCLClass", "tone", (int) Tone);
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
                    int singIndex = 4;
                    
                    // Reply: empty input length, then output length 3 and bytes AA AA 00.
                    serialData[singIndex++] = 0x00; //InData
                    serialData[singIndex++] = 0x00; 
                    
                    OutData[0] = (byte) 0xAA;
                    OutData[1] = (byte) 0xAA; 
                    OutData[2] = 0;
                    
                    serialData[singIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[singIndex++] = (byte) (msgLen >> 0); 

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                    	System.arraycopy(OutData, 0, serialData, singIndex, msgLen);
                    	singIndex += msgLen;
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
	                int lengthByte = singIndex;
	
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
                    int singIndex = 4;

                    serialData[singIndex++] = 0x00; //InData
                    serialData[singIndex++] = 0x00;

                    OutData[0] = (byte) 0xAA;
                    OutData[1] = (byte) 0xAA;
                    OutData[2] = 0;

                    serialData[singIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[singIndex++] = (byte) (msgLen >> 0);

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                        System.arraycopy(OutData, 0, serialData, singIndex, msgLen);
                        singIndex += msgLen;
                    }
                    else {
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinBypass OutBuf Overflow, MaxSize", OutDataMaxSize);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventShowPinBypass OutBuf Overflow, DataLen", msgLen);

                        serialData[0x04] = (byte) 0xF;
                        serialData[0x05] = (byte) 0x2;
                    }


                    // The header is 7 normally, 4 when the caller allows fewer than 3 output
                    // bytes.
                    int lengthByte = singIndex;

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
                    int singIndex = 4;

                    serialData[singIndex++] = 0x00; //InData
                    serialData[singIndex++] = 0x00;

                    // Five output bytes; only the low 16 bits of RtnOfflinePIN fit, so 0x0102 is
                    // sent as 01 02.
                    int index = 0;
                    OutData[index++] = (byte) 0xAA;
                    OutData[index++] = (byte) 0xAA;
                    OutData[index++] = 0x02; // Tag
                    OutData[index++] = (byte)(RtnOfflinePIN >> 8);
                    OutData[index++] = (byte)(RtnOfflinePIN >> 0);

                    serialData[singIndex++] = (byte) (msgLen >> 8); //OutData
                    serialData[singIndex++] = (byte) (msgLen >> 0);

                    // copy the reply only if it fits the caller's maximum size
                    if(msgLen <= OutDataMaxSize) {
                        System.arraycopy(OutData, 0, serialData, singIndex, msgLen);
                        singIndex += msgLen;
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
                    int lengthByte = singIndex;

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
        }
		
	}	
}
