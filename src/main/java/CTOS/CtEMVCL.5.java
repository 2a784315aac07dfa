package CTOS;
import CTOS.emvcl.EMVCLDetectTxnData;
import CTOS.emvcl.EMVCLGetCardData;
import CTOS.emvcl.EMVCLRcDataEx;

import android.binder.aidl.IEMVCLAPI;

public class CtEMVCL
{
    


    /**
     * Every call uses one byte array: a 4-byte big-endian length of the payload, then the payload.
     * The service writes its reply into the same array, which is parsed from offset 0 after
     * skipping a 4-byte length. If anything throws before the service answers, the method logs it
     * and returns -1. If parsing the reply throws, the service's result is kept and the output
     * object may be partly filled.
     */
    private class EMVCLClass
    {
        /**
         * Starts null. While it is null, every method logs the NullPointerException and returns
         * -1.
         */
        private IEMVCLAPI                       mService            = null;
        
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
            byte[] writeBuffer = new byte[8192];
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
                	System.arraycopy(writeBuffer, nOff, rcData.track1Data, 0, (int)rcData.track1Len);
                    nOff += (int)rcData.track1Len;
                }
                
                rcData.track2Len = writeBuffer[nOff++];
                if(rcData.track2Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track2Data, 0, (int)rcData.track2Len);
                    nOff += (int)rcData.track2Len;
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
                	System.arraycopy(writeBuffer, nOff, rcData.chipData, 0, (int)rcData.chipDataLen);
                    nOff += (int)rcData.chipDataLen;
                }
                

                rcData.additionalDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.additionalDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.additionalData, 0, (int)rcData.additionalDataLen);
                    nOff += (int)rcData.additionalDataLen;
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
			
		    byte[] writeBuffer = new byte[8192];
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
        	    	System.arraycopy(op1Data, 0, writeBuffer, nOff, (int)op1Len);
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
        	    	System.arraycopy(op2Data, 0, writeBuffer, nOff, (int)op2Len);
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
                	System.arraycopy(writeBuffer, nOff, rcData.track1Data, 0, (int)rcData.track1Len);
                    nOff += (int)rcData.track1Len;
                }
                
                rcData.track2Len = writeBuffer[nOff++];
                if(rcData.track2Len > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.track2Data, 0, (int)rcData.track2Len);
                    nOff += (int)rcData.track2Len;
                }
                
                
                rcData.chipDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.chipDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.chipData, 0, (int)rcData.chipDataLen);
                    nOff += (int)rcData.chipDataLen;
                }
                

                rcData.additionalDataLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(rcData.additionalDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, rcData.additionalData, 0, (int)rcData.additionalDataLen);
                    nOff += (int)rcData.additionalDataLen;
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
			
            byte[] writeBuffer = new byte[8192];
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
                    System.arraycopy(detectedTxnData.transactionData, 0, writeBuffer, nOff, (int)detectedTxnData.transactionDataLen);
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
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectedAid, 0, (int)detectedTxnData.selectedAidLen);
                    nOff += (int)detectedTxnData.selectedAidLen;
                }
                
                detectedTxnData.selectAidRspLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(detectedTxnData.selectAidRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectAidRsp, 0, (int)detectedTxnData.selectAidRspLen);
                    nOff += detectedTxnData.selectAidRspLen;
                }
                
                detectedTxnData.selectPpseRspLen =
                	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 24)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 16)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 8)
                +	(EMVCLTool.UnsignedConverter.unsignedByteToInt(writeBuffer[nOff++]) << 0);
                if(detectedTxnData.selectPpseRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, detectedTxnData.selectPpseRsp, 0, (int)detectedTxnData.selectPpseRspLen);
                    nOff += (int)detectedTxnData.selectPpseRspLen;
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
        	
            byte[] writeBuffer = new byte[8192];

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

            byte[] writeBuffer = new byte[8192];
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
                    System.arraycopy(cardData.transactionData, 0, writeBuffer, nOff, (int)cardData.transactionDataLen);
                    nOff += cardData.transactionDataLen;
                }

                //Requested card tags
                if(cardData.requestedCardTagLen > 0)
                {
                    System.arraycopy(cardData.requestedCardTag, 0, writeBuffer, nOff, (int)cardData.requestedCardTagLen);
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
                	System.arraycopy(writeBuffer, nOff, cardData.selectedAid, 0, (int)cardData.selectedAidLen);
                    nOff += cardData.selectedAidLen;
                }

                if(cardData.selectAidRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.selectAidRsp, 0, (int)cardData.selectAidRspLen);
                    nOff += cardData.selectAidRspLen;
                }

                if(cardData.selectPpseRspLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.selectPpseRsp, 0, (int)cardData.selectPpseRspLen);
                    nOff += cardData.selectPpseRspLen;
                }

                if(cardData.gotCardDataLen > 0)
                {
                	System.arraycopy(writeBuffer, nOff, cardData.gotCardData, 0, (int)cardData.gotCardDataLen);
                    nOff += cardData.gotCardDataLen;
                }
            }
        	catch(Exception e)
        	{
        		EMVCLTool.Debugger.addStr("EMVCLClass",  e.toString());
        	}
            return response;
        }
        
    }


}
