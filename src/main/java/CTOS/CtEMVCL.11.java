package CTOS;
import CTOS.EMVCLTool.Debugger;
import CTOS.EMVCLTool.UnsignedConverter;
import CTOS.emvcl.EMVCLDefAIDKenrel;
import CTOS.emvcl.EMVCLGetPinFuncPara;
import CTOS.emvcl.EMVCLUIReqData;
import CTOS.emvcl.EMVCLUIType;

import android.binder.aidl.IEMVCLAPI;
import android.binder.aidl.IEMVCLCallback;
import android.util.Log;

public class CtEMVCL
{
    /**
     * Wraps the calls to mService. Every request is a byte array of 8192 bytes, and the payload
     * length is kept as a 4-byte big-endian header wherever the code writes one.
     */
    private class EMVCLClass
    {
        private IEventEMVCLCancelTransaction internalEventCancelTransaction;
        private IEventEMVCLLEDPicShow internalEventLedPicShow;
        private IEventEMVCLShowMessage internalEventShowMessage;
    	private IEMVCLAPI mService = null;
    	   	
    	private EMVCLUIType UItypeData = new EMVCLUIType();
    	private ClessLed clLED = null;    
             
        /**
         * Sends the delay to the service through SrvcDispatchPacker. Returns the service's return
         * code when pack, dispatch and unpack all succeed. Otherwise it returns the first nonzero
         * status from pack or dispatch, or an exception code that depends on the step reached.
         */
        public final int secureDataInputForOnlinePinINTERNAL(int DelayTime_ms)
        {
            Debugger.c_addStr("EMVCLClass", "secureDataInputForOnlinePinINTERNAL(DP)");
            byte[] Req_buffers = new byte[8192];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            // This value is always replaced by pack's result unless pack itself throws, in which
            // case the catch overrides it.
            int Rtn = 234946561;
            int iStep = 1;  // 1: pack and dispatch, 2: unpack
            try
            {
                // 0~3: delay time
                Req_buffers[0] = (byte)(DelayTime_ms >> 24);
                // High byte first, with no header in front. For example, 1000 ms goes out as 00 00
                // 03 E8, and pack is told 4 bytes.
                Req_buffers[1] = (byte)(DelayTime_ms >> 16);
                Req_buffers[2] = (byte)(DelayTime_ms >> 8);
                Req_buffers[3] = (byte)(DelayTime_ms >> 0);

                Rtn = spacker.pack(5654, Req_buffers, 4);  

                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    // The packed frame is copied over the start of the same array, and unpack
                    // reads from this same array afterwards.
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    // Set before unpack, so an exception from here on maps to the second exception
                    // code rather than the first.
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        // From here Rtn holds the service's own result, not the transport status.
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                // Step 1 covers pack and dispatch, and step 2 covers unpack.
                if (iStep == 1) 
                    Rtn = 234946562; 
                else if (iStep == 2) 
                    Rtn = 234946563; 
            } 

            return Rtn;                    
        }
                        
        
        /**
         * The buffer is handed straight to mService.offlinePin with no SrvcDispatchPacker. Layout:
         * 4-byte length header, version, action, then five 2-byte fields sent high byte first
         * (three line positions and two timeouts). These are followed by ten single-byte settings,
         * the PIN block and its maximum size.
         */
        public final int offlinePin(EMVCLGetPinFuncPara stGetPinFuncPara)
        {
        	Debugger.c_addStr("EMVCLClass", "offlinePin");
            byte[] Req_buffers = new byte[8192];      
                        
            // Stays -1 if an exception occurs before the service call returns.
            int Rtn = -1;
            try
            {               
            	// data starts after the 4-byte length header
            	int nIndex = 4;
            	
            	Req_buffers[nIndex++]   = (byte) stGetPinFuncPara.version;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.action;
            	                       
               	// Only the low 16 bits of each of these values are sent.
               	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineLeftX >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineLeftX >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineRightX >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.lineRightX >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.linePositionY >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.linePositionY >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.totalTimeout >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.totalTimeout >> 0);

            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.noOperationTimeout >> 8);
            	Req_buffers[nIndex++]   = (byte)(stGetPinFuncPara.noOperationTimeout >> 0);
            	                		 
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinDigitMaxLength;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinDigitMinLength;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isRightToLeft;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isReverseLine;
            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isEnableNullPIN;          	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.isPinBypassByCancelKey;
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinClearButtonBehavior;
            	
        		// The length byte is always sent. The block bytes follow only when the length is 1
        		// to 63, so any other length sends the length byte with no block after it.
        		Req_buffers[nIndex++]   = stGetPinFuncPara.pinBlockLength;
        		
            	if ( stGetPinFuncPara.pinBlockLength > 0 && stGetPinFuncPara.pinBlockLength < 64)
            	{
            		System.arraycopy(stGetPinFuncPara.pinBlock, 0, Req_buffers, nIndex, stGetPinFuncPara.pinBlockLength);
            		nIndex = nIndex + stGetPinFuncPara.pinBlockLength;
            	}
            	            	
            	Req_buffers[nIndex++]   = stGetPinFuncPara.pinBlockMaxSize;
            	            	
                // The header counts only the bytes after itself. With an 8-byte PIN block the
                // payload is 29 bytes (nIndex ends at 33). With no block it is 21 bytes.
                Req_buffers[0] = (byte)((nIndex- 4) >> 24);
                Req_buffers[1] = (byte)((nIndex- 4) >> 16);
                Req_buffers[2] = (byte)((nIndex- 4) >> 8);
                Req_buffers[3] = (byte)((nIndex- 4) >> 0);
                
                Rtn = this.mService.offlinePin(Req_buffers);   
                // A nonzero service result is returned as is. The bytes after this are read only
                // when the call reports 0.
                if (Rtn != 0)
                		return Rtn;          
         
                int i = 0;
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);              
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);       
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);    
                UnsignedConverter.unsignedByteToInt(Req_buffers[i++]);                                                                                    
            } 
            catch (Exception e) 
            {
                Debugger.addStr("EMVCLClass", e.toString());  
            } 
            return Rtn;                    
        }
        
    
        /**
         * Same pack, dispatch and unpack sequence as secureDataInputForOnlinePinINTERNAL, but with
         * zero payload bytes handed to pack.
         */
        public final int cancelOfflinePinINTERNAL()
        {
            Debugger.c_addStr("EMVCLClass", "cancelOfflinePinINTERNAL(DP)");
            byte[] Req_buffers = new byte[8192];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            int Rtn = 234946561;
            int iStep = 1;  // 1: pack and dispatch, 2: unpack
            try
            {
                Rtn = spacker.pack(5669, Req_buffers, 0);  

                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                if (iStep == 1) 
                    Rtn = 234946562; 
                else if (iStep == 2) 
                    Rtn = 234946563; 
            } 

            return Rtn;                    
        }
    
    
        /**
         * Writes its own length header and hands header plus payload to pack. Payload: Mode, a
         * 2-byte AID count, then per entry a 1-byte AID length, the AID, a 1-byte kernel id length
         * and the kernel id.
         */
        public final int setDefAIDKenrel(byte Mode, EMVCLDefAIDKenrel stDefAIDKenrel)
        {
            Debugger.c_addStr("EMVCLClass", "setDefAIDKenrel");
            byte[] Req_buffers = new byte[8192];
            SrvcDispatchPacker spacker = new SrvcDispatchPacker();
            
            int Rtn = 234946561;
            // Starts at 0, so a null stDefAIDKenrel throws before step 1 and matches neither
            // exception branch. The call then returns the initial Rtn value.
            int iStep = 0;  // 1: pack and dispatch, 2: unpack
            try
            {
            	// An empty AID list is rejected for every Mode except 2, before anything is
            	// packed.
            	if (stDefAIDKenrel.aidNum == 0 && Mode != 2)
            	{
            		return -1610612489;
            	}
            	iStep = 1;
            	int nIndex = 4;
            	byte bKernelIdLen = 0;
            	Req_buffers[nIndex++] = Mode;
            	Req_buffers[nIndex++] = (byte)(stDefAIDKenrel.aidNum >> 8);
            	Req_buffers[nIndex++] = (byte)(stDefAIDKenrel.aidNum);
            	for (int i=0; i < stDefAIDKenrel.aidNum; i++)
                {
            		// Example: a 7-byte AID with a 1-byte kernel id takes 1+7+1+1 = 10 bytes.
            		// Entries that run past the 8192-byte buffer throw, which maps to the step-1
            		// code.
            		Req_buffers[nIndex++] = (byte)( stDefAIDKenrel.aidLen[i] );
                    System.arraycopy( stDefAIDKenrel.aid[i], 0, Req_buffers, nIndex, stDefAIDKenrel.aidLen[i] );
                    nIndex = nIndex + stDefAIDKenrel.aidLen[i];
                    bKernelIdLen = stDefAIDKenrel.kernelIdLen[i];
                    Req_buffers[nIndex++] = (byte)( bKernelIdLen );
                    System.arraycopy( stDefAIDKenrel.kernelId[i], 0, Req_buffers, nIndex, bKernelIdLen );
                    nIndex = nIndex + bKernelIdLen;                    
                }
            	// For Mode 0 and one such entry, the header is 1+2+10 = 13 and pack receives 17
            	// bytes.
            	Req_buffers[0] = (byte)((nIndex- 4) >> 24);
                Req_buffers[1] = (byte)((nIndex- 4) >> 16);
                Req_buffers[2] = (byte)((nIndex- 4) >> 8);
                Req_buffers[3] = (byte)((nIndex- 4) >> 0);
               
                Rtn = spacker.pack(5671, Req_buffers, nIndex);    
                if (Rtn == 0 && spacker.getPackLen() > 0)
                {
                    System.arraycopy(spacker.getPackBuf(),   0, Req_buffers, 0, spacker.getPackLen());  
                    Rtn = this.mService.serviceDispatch(Req_buffers);                
                }

                if (Rtn == 0)
                {
                    iStep = 2;
                    Rtn = spacker.unpack(Rtn, Req_buffers); 
                    if (Rtn == 0)
                    {
                        Rtn = spacker.getReturnCode(); 
                        
                        if (spacker.getDataLen() > 0)
                        {
                            spacker.getDataIndex();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());       

                if (iStep == 1) 
                    Rtn = 234946562; 
                else if (iStep == 2) 
                    Rtn = 234946563; 
            } 

            return Rtn;                    
        }
        
        /**
         * Always returns 0, and does nothing when clLED is null.
         */
        public final int startIdleClessLEDBehavior()
        {
        	if (clLED != null)
        		clLED.startIdleClessLEDBehavior();
        	   
        	return 0;  
        }
        
        public final int stopIdleClessLEDBehavior()
        {
        	if (clLED != null)
        		clLED.stopIdleClessLEDBehavior();
        	   
        	return 0;  
        }
        
        /**
         * Refreshes UItypeData first, because ClessLed reads its type on every call.
         */
        public final void handleUItype()
        {
        	getUiType(UItypeData);
        	if (UItypeData.type == 1)
        	{
        		setNormalUiType();
        	}
        }
      	
    	/**
    	 * For UI type 1 the LED pattern is driven in software by background threads. Any other
    	 * type passes status and mask straight to the LED event.
    	 */
    	private class ClessLed
    	{
    		static final byte UI_TYPE_NORMAL = 0;
    		static final byte UI_TYPE_EUROPE  = (byte)1;
    		
			private static final int LED_STATUS_NOT_READY = 0;
			private static final int LED_STATUS_IDLE = 1;
			private static final int LED_STATUS_PROCESSING = 2;
			private static final int LED_STATUS_READY_TO_READ = 3;
			private static final int LED_STATUS_CARD_READ_SUCCESSFULLY = 4;
			private static final int LED_STATUS_PROCESSING_ERROR = 5;
										    			
			private Thread threadLEDIdle;
    		private Thread threadLED;        	

        	/**
        	 * One idle cycle is 4800 ms off plus 200 ms on, which is one blink every 5 s.
        	 */
        	private int eruLedIdle_OnDuration = 200;        		// Number of ms it lasts inside each Idle cycle 
        	private int eurLedIdle_OffDuration = 4800;          // Number of ms it lasts inside each Idle cycle    
        	 
        	/**
        	 * The read-OK sequence lasts 125 + 125 + 750 = 1000 ms.
        	 */
        	private int eurLedReadCardOK_OnInterval = 125;      // Number of ms it lasts inside each READ OK cycle 
        	private int eurLedReadOK_OffDuration = 750;        // Number of ms it lasts inside each READ OK cycle
        	
        	/**
        	 * Volatile because the read-OK thread writes it while other threads poll it.
        	 */
        	private volatile boolean isReadCardOKProc = false;  // To notify that READ OK proc is doing
        	
        	private boolean isEurLedIdle = false;
        	
        	/**
        	 * Holds the last reported state so repeated identical states can be filtered out.
        	 */
        	private int lastledStatus = LED_STATUS_NOT_READY;   // Indicates the previous received status
        	
        	public ClessLed() {}
        	
        	private int setClessLED(byte bStatus, byte bMask)
        	{
        		return internalEventLedPicShow.eventEMVCLLEDPicShow(bStatus,bMask);
        	}     
        	
    		public void startIdleClessLEDBehavior()
    		{
    			if (UItypeData.type == 1)
    			{
    				// Prevents a second idle thread while one is running.
    				if (!isEurLedIdle)
    				{
    					// Waits in 5 ms steps for a running read-OK sequence to finish, so the
    					// idle pattern does not write over it.
    					while (isReadCardOKProc)
						{
							try {
							// Sleep
							Thread.sleep(5);  // Time = 5ms
							} catch(Exception e) {
								e.printStackTrace();
							}
						}	
						threadLEDIdle = new Thread(new Runnable() {
    						@Override
    						public void run() {
    							try 
    							{    		
    								isEurLedIdle = true;
    								lastledStatus = LED_STATUS_IDLE; 
    								setClessLED((byte)(15),(byte)(0));  
    								Debugger.c_addStr("EMVCLClass", "Thread startIdleClessLEDBehavior");
    								do{
    									// The flag is checked after every sleep, so a stop request
    									// ends the loop without one more LED write.
    									Thread.sleep(eurLedIdle_OffDuration);
    									if (!isEurLedIdle)
    				    		 			return;
    									else
    									setClessLED((byte)(8),(byte)(8));  
    									Thread.sleep(eruLedIdle_OnDuration);
    									if (!isEurLedIdle)
    		    				    	return;
    									else
    				    				setClessLED((byte)(8),(byte)(0));  
    				    				
    								}while (isEurLedIdle);
    						     					   
    							} 
    							catch (InterruptedException e) 
    							{
    							    // stopIdleClessLEDBehavior interrupts the long sleep, and the
    							    // thread ends here.
    							    e.printStackTrace();
    							}
    						}
    					});    					
    					threadLEDIdle.start();
    				} 			
    			}
    			else 
    			{
    				// Non-type-1 path: any idle thread is stopped before the fixed LED state is
    				// set.
    				stopIdleClessLEDBehavior();
    				setClessLED((byte)(15),(byte)(8));
    				lastledStatus = LED_STATUS_IDLE;
    			}       	
    		}		
    		
    		/**
    		 * Clears the flag, then interrupts so the thread does not finish a 4800 ms sleep. The
    		 * join makes sure no idle LED write happens after this returns.
    		 */
    		public void stopIdleClessLEDBehavior()
    		{
    			if (isEurLedIdle)
    			{
    				isEurLedIdle = false;
    				threadLEDIdle.interrupt();				
    				try {
    					threadLEDIdle.join();
    					Debugger.c_addStr("EMVCLClass", "Thread stopIdleClessLEDBehavior");
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				// Reset so the next status received is always treated as a change.
    				lastledStatus = LED_STATUS_NOT_READY;
    			}
    	  	}

		    // Maps a status/mask pair to an LED state; returns LED_STATUS_NOT_READY when unchanged
		    private int getClessLedStatus(byte bStatus, byte bMask)
			{
				int currentStatus;

				// Bits are tested in priority order 0x08, 0x04, 0x02, 0x01, and each needs the
				// same bit set in both status and mask. (0x08, 0x00) also counts as ready. For
				// example, (0x0C, 0x0C) gives READY_TO_READ because 0x08 is tested first.
				if ( ((bStatus & 0x08) == 0x08) && ((bMask & 0x08) == 0x08) || (bStatus == 0x08) && (bMask == 0x00))
					currentStatus = LED_STATUS_READY_TO_READ;               

				else if (((bStatus & 0x04) == 0x04) && ((bMask & 0x04) == 0x04) )
					currentStatus = LED_STATUS_PROCESSING;                  
						
				else if (((bStatus & 0x02) == 0x02) && ((bMask & 0x02) == 0x02)) 
					currentStatus = LED_STATUS_CARD_READ_SUCCESSFULLY;      
								
				else if (((bStatus & 0x01) == 0x01) && ((bMask & 0x01) == 0x01)) 
					currentStatus = LED_STATUS_PROCESSING_ERROR;            
								
				else 
					currentStatus = LED_STATUS_IDLE;                         
								
				// A repeat gives LED_STATUS_NOT_READY. Two calls with (0x04, 0x04) give PROCESSING
				// and then NOT_READY, so callers act only on changes.
				if (currentStatus == lastledStatus) 
					currentStatus = LED_STATUS_NOT_READY;
				else
					lastledStatus = currentStatus;

				return currentStatus;
			}
			       
			/**
			 * For type 1, IDLE and NOT_READY results change nothing here. Always returns 0.
			 */
			public int ConvertEMVCLLEDPicShow(byte bStatus, byte bMask)
			{        		           
        		if (UItypeData.type == 1)
        		{
    				int currentStatus = getClessLedStatus(bStatus,bMask); 
    				if (currentStatus == LED_STATUS_READY_TO_READ)
    				{
    					stopIdleClessLEDBehavior();    					
    					setClessLED((byte)(15),(byte)(8));   
    				}    				    				
    				else if (currentStatus == LED_STATUS_PROCESSING)
    				{
    					stopIdleClessLEDBehavior();    					
    					setClessLED((byte)(15),(byte)(8));    		
    				}    				
    				else if (currentStatus == LED_STATUS_CARD_READ_SUCCESSFULLY)
    				{
    					// Runs on its own thread so the caller is not held for the 1000 ms
    					// sequence.
    					threadLED = new Thread(new Runnable() {
    						@Override
    						public void run() {
    							try {    								
    								isReadCardOKProc = true;
    								setClessLED((byte)(4),(byte)(4));   
    								Thread.sleep(eurLedReadCardOK_OnInterval);
    								setClessLED((byte)(2),(byte)(2));   
    								Thread.sleep(eurLedReadCardOK_OnInterval);
    								setClessLED((byte)(1),(byte)(1));   
    								Thread.sleep(eurLedReadOK_OffDuration);
    								setClessLED((byte)(15),(byte)(0));   
    		        	    	    isReadCardOKProc = false;
    							} catch (InterruptedException e) {
    								e.printStackTrace();
    							}    							
    						}
    					});		   
    					threadLED.start();    					
    				} 
    				else if (currentStatus == LED_STATUS_PROCESSING_ERROR)
    				{ 
    					// Waits for the read-OK sequence to finish so its last write does not
    					// overwrite the error state.
    					while (isReadCardOKProc)  
    					{    					
			    	    	try {
			    	    	// Sleep
			    	    	Thread.sleep(5);  // Time = 5ms
			    	    	} catch(Exception e) {
			    	    		e.printStackTrace();
			    	    	}
    					}
    					setClessLED((byte)(15),(byte)(0));    	    	    			
    				}	        	   
        		}
        		else 
        			setClessLED(bStatus,bMask);
    				        	
    			return 0;
    		}
    		
    	}
    	
    	/**
    	 * Service callbacks. serialData carries the request in and is overwritten with the reply,
    	 * both framed with a 4-byte big-endian length header.
    	 */
    	class internalCallback extends IEMVCLCallback.Stub
        {
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_INFORM               = (byte)0x00;    
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK        = (byte)0x01; 
            private final static byte d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT   = (byte)0x02;    

            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY             = (byte)0x00;    
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL          = (byte)0x01; 
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN            = (byte)0x02;    
            private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED = (byte)0x10;   
            
            Object syncTokenPinCancelConfirmAction = new Object();
            Object syncTokenExceptionOccurs = new Object();
            Object syncTokenThreadSN = new Object();
            Thread thCancelPinConfirm = null;
            boolean    exceptionOccursFlag = false;
            int        intThreadSN = 0;            

            @Override
            public int eventEMVCLCancelTransaction(byte[] serialData)
            {   
            	Debugger.addStr("EMVCLClass", "eventEMVCLCancelTransaction >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                	if (serialData == null)   Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                	int i = 0;
                	// The header is read as unsigned big-endian and is used only to size the debug
                	// dump.
                	int KernelIdLen = (UnsignedConverter.unsignedByteToInt(serialData[i+0]) << 24) + (UnsignedConverter.unsignedByteToInt(serialData[i+1]) << 16) + (UnsignedConverter.unsignedByteToInt(serialData[i+2]) << 8) + (UnsignedConverter.unsignedByteToInt(serialData[i+3]) << 0);
                    i = i + 4; 					
                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCancelTransaction In", serialData, KernelIdLen + i);
                                      
                    // The reply replaces the request payload with two bytes: 00 00 when the
                    // handler returns 0, otherwise 00 01. For example, the full reply is 00 00 00
                    // 02 00 01.
                    if (internalEventCancelTransaction.eventEMVCLCancelTransaction() == 0)
                	{
                		serialData[i++] = 0x00;
                        serialData[i++] = 0x00;           	                	
                	} else
                	{
                		serialData[i++] = 0x00;; 
                        serialData[i++] = 0x01;
                	}
                    serialData[0] = (byte)(i-4 >> 24);
                    serialData[1] = (byte)(i-4 >> 16);
                    serialData[2] = (byte)(i-4 >> 8);
                    serialData[3] = (byte)(i-4 >> 0);

                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCancelTransaction Out", serialData, i);
                } 
                catch (Exception e)
                {
                    Debugger.addStr("EMVCLClass", e.toString());       
                } 
                // Always 0, including when serialData is null and the resulting exception is
                // caught. The handler's answer travels only in the reply bytes.
                return 0;
            }

            @Override
            public int eventEMVCLShowMessage(byte[] serialData)
            {   
            	Debugger.addStr("EMVCLClass", "eventEMVCLShowMessage >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                
                try
                {
                	if (serialData == null)   Debugger.addStr("EMVCLClass", "serialData is Null !!!!!!!!!!!");
                	EMVCLUIReqData uiData = new EMVCLUIReqData();
                	byte[] msg= new byte[8];  // message data buffer, 8 bytes
                	int i = 0;
                	int KernelIdLen = (UnsignedConverter.unsignedByteToInt(serialData[i+0]) << 24) + (UnsignedConverter.unsignedByteToInt(serialData[i+1]) << 16) + (UnsignedConverter.unsignedByteToInt(serialData[i+2]) << 8) + (UnsignedConverter.unsignedByteToInt(serialData[i+3]) << 0);
                    i = i + 4; 
                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage In", serialData, KernelIdLen + i);
                    
                    // msg holds 8 bytes, so a length over 8, or over 127 (negative as a byte),
                    // throws. The callback then returns 0 without calling the handler.
                    byte len = serialData[i++];
                    System.arraycopy(serialData,i, msg, 0, len);
                    i += len;

                    // Fixed layout after the message: identifier 1, status 1, hold time 3,
                    // language preference 8, value qualifier 1, value 6, currency code 2.
                    uiData.messageIdentifier = serialData[i++];     
                    uiData.status = serialData[i++];
                    System.arraycopy(serialData,i, uiData.holdTime, 0, 3);
                    i += 3;
                    System.arraycopy(serialData,i, uiData.languagePreference, 0, 8);
                    i += 8;                   
                    uiData.valueQualifier = serialData[i++];       
                    System.arraycopy(serialData,i, uiData.Value, 0, 6);
                    i += 6;
                    System.arraycopy(serialData,i, uiData.currencyCode, 0, 2);
                    Debugger.addInt("EMVCLClass","KernelIdLen", len);
                    Debugger.addInt("EMVCLClass","MessageIdentifier", uiData.messageIdentifier);

                	int Rtn = internalEventShowMessage.eventEMVCLShowMessage(msg,len, uiData);
                	Debugger.addInt("EMVCLClass","internalCB eventEMVCLShowMessage, Rtn", Rtn);
                	
                	// The reply is only a header with length 0. Unlike the cancel callback, the
                	// handler's result is passed back as the return value.
                	i = 0;
                	
                	serialData[i++] = 0x00;
                	serialData[i++] = 0x00;           	
                	serialData[i++] = 0x00;
                	serialData[i++] = 0x00;
                	
                    serialData[0] = (byte)(i-4 >> 24);
                    serialData[1] = (byte)(i-4 >> 16);
                    serialData[2] = (byte)(i-4 >> 8);
                    serialData[3] = (byte)(i-4 >> 0);

                    Debugger.addHex("EMVCLClass", "internalCB eventEMVCLShowMessage Out", serialData, i);

                    return Rtn;
                } 
                catch (Exception e)
                {
                    Debugger.addStr("EMVCLClass", e.toString());       
                }                
                return 0;
            }
                                       
            /**
             * Sets the exception flag first, then logs the thread id when a thread is given.
             */
            Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread t, Throwable e) 
                {
                	setExceptionOccursFlag();
                	    	    	               
                    if (t != null)
                    {
                        Log.e("EMVCLClass", "***************************************************");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*eventCancelPinConfirm uncaughtException in AP : " + e.toString() + "(Thread id:" + String.valueOf(t.getId()) + ")");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "***************************************************");                            
                    } else
                    {
                        Log.e("EMVCLClass", "***************************************************");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "eventCancelPinConfirm uncaughtException in AP : " + e.toString());
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "*                                                  ");
                        Log.e("EMVCLClass", "***************************************************");           
                    }    

                    e.printStackTrace(System.out);
                }
            };

        };
    }
}
