package CTOS;
import CTOS.emvcl.EMVCLExceptionFile;
import android.binder.aidl.IEMVCLCallback;

/**
 * Wraps the contactless EMV kernel callbacks. Every request and reply shares one byte buffer whose
 * first four bytes give the length of the rest.
 */
public class CtEMVCL
{
	
	/**
	 * Holds the listeners that internalCallback forwards to. The PIN handler and the exception
	 * file handler each need theirs set before a callback arrives, or the call ends in the catch.
	 */
	private class EMVCLClass
	{
		private IEventEMVCLAEFOnlinePIN internalEventAEFOnlPin;
		private IEventEMVCLExceptionFileCheck internalEventExceptionFileCheck;
		
        // Receives the native EMVCL callback requests, unpacks their byte buffers, forwards them to
        // the registered event listeners and writes the replies back into the same buffer.
        class internalCallback extends IEMVCLCallback.Stub
		{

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
			
		}

	}
	
}
