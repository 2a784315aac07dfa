package CTOS;
import CTOS.emvcl.EMVCLAidKernelidConfirmation;
import CTOS.emvcl.EMVCLAppListV3;
import CTOS.emvcl.EMVCLAppListV4;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLExceptionFile;
import CTOS.emvcl.EMVCLOutputCardApdu;
import CTOS.emvcl.EMVCLUIReqData;

import android.binder.aidl.IEMVCLAPI;

@SuppressWarnings("ALL")
public class CtEMVCL 
{
	/**
	 * Common parent of every callback so one registration method can accept them all. The switch
	 * checks the concrete type against the event ID.
	 */
	public interface ISpecialEvent { };
    
	/**
	 * Holds at most one callback per event type. Registering again for the same ID overwrites the
	 * stored field.
	 */
	private class EMVCLClass
	{
		private IEventEMVCLLEDPicShow internalEventLedPicShow;
		private IEventEMVCLAudioIndication internalEventAudioIndication;
		private IEventEMVCLNonEMVCard internalEventNonEMVCard;
		private IEventEMVCLPreNonEMVCard internalEventPreNonEMVCard;
		private IEventEMVCLCPBOnlPin internalEventCPBOnlPin;
		private IEventEMVCLDebugMsg internalEventDebugMsg;
		private IEventEMVCLRMRDataExchange internalEventRMRDataExchange;		
		private IEventEMVCLAEFOnlinePIN internalEventAEFOnlPin;		
		private IEventEMVCLAppListV2 internalEventAppListV2;
		private IEventEMVCLShowMessage internalEventShowMessage;
		private IEventEMVCLCancelTransaction internalEventCancelTransaction;
		/**
		 * If this is still null when a registration is sent, the NullPointerException is caught
		 * below and the call returns -1.
		 */
		private IEMVCLAPI mService = null;		
	    
		private IEventEMVCLShowPINDigit    internalEventShowPINDigit = null;
	    private IEventEMVCLGetPINDone    internalEventGetPINDone = null;
	    private IEventEMVCLShowPinBypass internalEventShowPinBypass = null;
	    private IEventEMVCLPinBypass     internalEventPinBypass = null;
	    private IEventEMVCLCancelPinConfirm    internaleventCancelPinConfirm = null;
	    private IEventEMVCLOfflinePinVerifyResult   internalEventOfflinePinVerifyResult = null;
	    private IEventEMVCLPinTryCounter internalEventPinTryCounter = null;
	    
	    private IEventEMVCLShowVirtualPIN    internalEventShowVirtualPIN = null;
	
	    private IEventEMVCLAppListV3         internalEventAppListV3;
	    private IEventEMVCLAppListV4         internalEventAppListV4;
	    private IEventEMVCLOutputCardApdu         internalEventOutputCardApdu;
	    private IEventEMVCLProcState		  internalEventProcState;
	    private IEventEMVCLExceptionFileCheck	internalEventExceptionFileCheck;
	    
	    private IEventEMVCLAIDKenrelIDCombinationConfirm	internalEMVCLAIDKenrelIDCombinationConfirm;

	    private ClessLed clLED = null;
	    
		/**
		 * Stores the callback for eventID in the matching field, replacing any earlier one, then
		 * asks the service to register the event. Returns -1 on a type mismatch or if the call
		 * throws. Otherwise it returns the service's own result unchanged.
		 */
		public final int specialEventRegister(byte eventID, ISpecialEvent event)
		{
			boolean flag;

			EMVCLTool.Debugger.c_addStr("EMVCLClass", "specialEventRegister");
            // Java zero-fills the buffer, so every byte after index 5 goes to the service as 0.
            byte[] send = new byte[8192];			
            EMVCLTool.Debugger.addInt("EMVCLClass", "eventID", eventID);
            
            // Some event IDs are mapped to a different ID before being sent to the service
			switch (eventID)
			{
	        	
                case (byte)0xC0:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CANCEL_TRANSACTION");
                    flag = event instanceof IEventEMVCLCancelTransaction;
                    if (flag)
                    {
                    	internalEventCancelTransaction = (IEventEMVCLCancelTransaction)event;
                    }
                    break;  
                    
                case (byte)0xC1:
                    EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_MESSAGE");
                    flag = event instanceof IEventEMVCLShowMessage;
                    if (flag)
                    {
                        internalEventShowMessage =  (IEventEMVCLShowMessage)event; 
                    }                
                    break;
                    
                    
                case (byte)0xC2:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_VIRTUAL_PIN_EX");
                    flag = event instanceof IEventEMVCLShowVirtualPIN;
                    if (flag)
                    {
                    	internalEventShowVirtualPIN = (IEventEMVCLShowVirtualPIN)event;
                    }
                    // Local IDs and service IDs are separate numbering spaces. The local 0xC2 is
                    // sent as 0x18, while a local 0x18 is sent as 0x13. When adding or changing a
                    // case, check the target byte against the other cases, not against the local
                    // case labels.
                    eventID = 0x18;
                    break;  
                    
                case (byte)0x17:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_GET_PIN_DONE");
                    flag = event instanceof IEventEMVCLGetPINDone;
                    if (flag) {
                    	internalEventGetPINDone = (IEventEMVCLGetPINDone)event;
                    }
                    eventID = 0x12;
                    break;
                    
                case (byte)0x20:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_EXCEPTION_FILE_CHECK");
                    flag = event instanceof IEventEMVCLExceptionFileCheck;
                    if (flag) {
                    	internalEventExceptionFileCheck = (IEventEMVCLExceptionFileCheck)event;
                    }
                    eventID = 0x29;
                    break;

                case (byte)0x16:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_PIN_DIGIT");
                    flag = event instanceof IEventEMVCLShowPINDigit;
                    if (flag) {
                    	internalEventShowPINDigit = (IEventEMVCLShowPINDigit)event;
                    }
                    eventID = 0x11;
                    break;
                    
                case (byte)0x21:
                	
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AID_KERNEL_ID_COMBINATION_CONFIRM");
                    flag = event instanceof IEventEMVCLAIDKenrelIDCombinationConfirm;
                    if (flag) {
                    	internalEMVCLAIDKenrelIDCombinationConfirm = (IEventEMVCLAIDKenrelIDCombinationConfirm)event;
                    }
                    eventID = 0x2B;
                    break;
                    
                case (byte)0x1F:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PROC_STATE");
                    flag = event instanceof IEventEMVCLProcState;
                    if (flag) {
                    	internalEventProcState = (IEventEMVCLProcState)event;
                    }
                    eventID = 0x1B;
                    break;
                    
                case (byte)0x1E:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_OUTPUT_CARD_APDU");
                    flag = event instanceof IEventEMVCLOutputCardApdu;
                    if (flag) {
                    	internalEventOutputCardApdu = (IEventEMVCLOutputCardApdu)event;
                    }
                    eventID = 0x1A;
                    break;

                case (byte)0x1D:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V4");
                    flag = event instanceof IEventEMVCLAppListV4;
                    if (flag) {
                    	internalEventAppListV4 = (IEventEMVCLAppListV4)event;
                    }
                    eventID = 0x1E;
                    break;
                    
                case (byte)0x15:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V3");
                    flag = event instanceof IEventEMVCLAppListV3;
                    if (flag) {
                    	internalEventAppListV3 = (IEventEMVCLAppListV3)event;
                    }
                    eventID = 0x21;
                    break;               
                    
                case (byte)0x18:
                    EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_SHOW_PIN_BYPASS");
                    flag = event instanceof IEventEMVCLShowPinBypass;
                    if (flag)
                    {
                    	internalEventShowPinBypass = (IEventEMVCLShowPinBypass)event;
                    }
                    eventID = 0x13;
                    break;   
                    
                case (byte)0x19:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PIN_BYPASS");
                    flag = event instanceof IEventEMVCLPinBypass;
                    if (flag) {
                    	internalEventPinBypass = (IEventEMVCLPinBypass)event;
                    }
                    eventID = 0x14;
                    break;
                    
                case (byte)0x1A:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CANCEL_PIN_CONFIRM");
                    flag = event instanceof IEventEMVCLCancelPinConfirm;
                    if (flag)
                    {
                    	internaleventCancelPinConfirm = (IEventEMVCLCancelPinConfirm)event;
                    }
                    eventID = 0x15;
                    break;
                    
                case (byte)0x1B:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_OFFLINE_PIN_VERIFY_RESULT");
                    flag = event instanceof IEventEMVCLOfflinePinVerifyResult;
                    if (flag)
                    {
                    	internalEventOfflinePinVerifyResult =(IEventEMVCLOfflinePinVerifyResult)event;
                    }
                    eventID = 0x19;
                    break;
                    
                case (byte)0x1C:
                	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg EVENT_EMVCL_PIN_TRY_COUNTER");
                    flag = event instanceof IEventEMVCLPinTryCounter;
                    if (flag)
                    {
                    	internalEventPinTryCounter = (IEventEMVCLPinTryCounter)event;
                    }
                    eventID = 0x17;
                    break;
	        	
			// Sent to the service under its own ID. The same holds for 0xC0, 0xC1, 0x04, 0x0F and
			// 0x10, which leave eventID untouched.
			case (byte)0x01:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_LED_PIC_SHOW");
				flag = event instanceof IEventEMVCLLEDPicShow;
				if(flag) {
					internalEventLedPicShow = (IEventEMVCLLEDPicShow) event;
					// The LED helper is created only on the first successful LED registration.
					// Later re-registrations reuse it.
					if (clLED == null) {
						clLED = new ClessLed();				
					}
				}
				break;	
				
			case (byte)0x04:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AUDIO_INDICATION");
				flag = event instanceof IEventEMVCLAudioIndication;
				if(flag) {
					internalEventAudioIndication = (IEventEMVCLAudioIndication) event;
				}
				break;	
				
			case (byte)0x05:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_NON_EMV_CARD");
				flag = event instanceof IEventEMVCLNonEMVCard;
				if(flag) {
					internalEventNonEMVCard = (IEventEMVCLNonEMVCard) event;
				}
				eventID = 0x22;
				break;
				
			case (byte)0x0D:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_CPB_ONL_PIN");
				flag = event instanceof IEventEMVCLCPBOnlPin;
				if(flag) {
					internalEventCPBOnlPin = (IEventEMVCLCPBOnlPin) event;
				}
				eventID = 0x20;
				break;
				
			case (byte)0x0C:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_PRE_NON_EMV_CARD");
				flag = event instanceof IEventEMVCLPreNonEMVCard;
				if(flag) {
					internalEventPreNonEMVCard = (IEventEMVCLPreNonEMVCard) event;
				}
				eventID = 0x23;
				break;
		
			case (byte)0x0F:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_DEBUG_MSG");
				flag = event instanceof IEventEMVCLDebugMsg;
				if(flag) {
					internalEventDebugMsg = (IEventEMVCLDebugMsg) event;
				}
				break;
		
			case (byte)0x10:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_RMR_DATA_EXCHANGE");
				flag = event instanceof IEventEMVCLRMRDataExchange;
				if(flag) {
					internalEventRMRDataExchange = (IEventEMVCLRMRDataExchange) event;
				}
				break;

			case (byte)0x12:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_AEF_ONL_PIN");
				flag = event instanceof IEventEMVCLAEFOnlinePIN;
				if(flag) {
					internalEventAEFOnlPin = (IEventEMVCLAEFOnlinePIN) event;
				}
				eventID = 0x25;
				break;

	        case (byte)0x07:
	        	EMVCLTool.Debugger.addStr("EMVCLClass", "Reg d_EMVCL_EVENTID_APP_LIST_V2");
	            flag = event instanceof IEventEMVCLAppListV2;
	            if(flag)
	            	internalEventAppListV2 = (IEventEMVCLAppListV2)event;
	        	eventID = 0x24;
                break;
                
	        default:
				EMVCLTool.Debugger.addStr("EMVCLClass", "Not define event ID ");
				// Unknown IDs pass the type check and are forwarded to the service unchanged. No
				// local handler is stored, and this path accepts even a null event.
				flag = true;
				break;
			}
			// flag is true for a matching type and for unknown IDs. It is false only when a known
			// ID gets a null or mismatched callback.
			EMVCLTool.Debugger.addStr("EMVCLClass", "Check INSTANCEOF, Result : "+flag);
			// A null event or one of the wrong type ends here. Nothing is sent, and the handler
			// registered earlier for that ID stays in place.
			if (flag == false)
				return -1;
			else
			{
         		try
			    {
         			// bytes 0-3 header, byte 4 event ID, byte 5 register flag
	        		send[4] = eventID;
	        		send[5] = 1;
	        		send[0] = 0x00;
	        		send[1] = 0x00;
	        		send[2] = 0x00;
	        		send[3] = 0x02;            
	        		// All six header bytes are written before this call, so their assignment order
	        		// above does not matter.
	        		return mService.specialEventRegister(send);
			    } 
			    catch (Exception e)
			    {
			    	// Every exception, including a remote failure or a null service, is logged and
			    	// reported as -1. This matches the type-mismatch result, so callers cannot
			    	// tell them apart.
			    	EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
			    	return -1;
			    	
			    }
			}

		}
        
        
		
	}

    public interface IEventEMVCLCancelTransaction extends ISpecialEvent {
    	public int eventEMVCLCancelTransaction();
    }
    
    public interface IEventEMVCLShowMessage extends ISpecialEvent {
    	public int eventEMVCLShowMessage(byte[] showMsg, byte msgSize, EMVCLUIReqData req);
    }

	public interface IEventEMVCLAEFOnlinePIN extends ISpecialEvent {
		public int eventEMVCLAEFOnlPin();
	}	

	public interface IEventEMVCLDebugMsg extends ISpecialEvent {
		public int eventEMVCLDebugMsg(byte[] msg, int len);
	}	

	public interface IEventEMVCLRMRDataExchange extends ISpecialEvent {
		public int eventEMVCLRMRDataExchange(EMVCLByteBufData reqData, EMVCLByteBufData respData);
	}	

    /**
     * Registered under local ID 0x16, which is sent to the service as 0x11.
     */
    public interface IEventEMVCLShowPINDigit extends ISpecialEvent
    {
       public void eventShowPinDigit(byte digit);
    }

    /**
     * Registered under local ID 0x17, which is sent to the service as 0x12.
     */
    public interface IEventEMVCLGetPINDone extends ISpecialEvent
    {
       public int  eventGetPINDone();
    }

    /**
     * Registered under local ID 0x18, which is sent to the service as 0x13. This is not the 0x18
     * that the virtual PIN event is sent under.
     */
    public interface IEventEMVCLShowPinBypass extends ISpecialEvent
    {
       public void  eventShowPinBypass();
    }

    public interface IEventEMVCLPinBypass extends ISpecialEvent 
    {
       public byte  eventPinBypass();
    }

    public interface IEventEMVCLCancelPinConfirm extends ISpecialEvent 
    {
       public byte  eventCancelPinConfirm(byte bCancel);
    }

    public interface IEventEMVCLOfflinePinVerifyResult extends ISpecialEvent 
    {
       public void  eventOfflinePinVerifyResult(int pinVerifyResult);
    }

    public interface IEventEMVCLPinTryCounter extends ISpecialEvent 
    {
       public void  eventPinTryCounter(byte leftCount);
    }

    /**
     * Registered under local ID 0xC2, which is sent to the service as 0x18.
     */
    public interface IEventEMVCLShowVirtualPIN extends ISpecialEvent {
    	public int[][] eventShowVirtualPINEx();
    }

    
    public interface IEventEMVCLAppListV3 extends ISpecialEvent{
    	public int eventEMVCLAppListV3(EMVCLAppListV3 appList);
    }
    
    /**
     * Registered under local ID 0x1D, which is sent to the service as 0x1E.
     */
    public interface IEventEMVCLAppListV4 extends ISpecialEvent{
    	public int eventEMVCLAppListV4(EMVCLAppListV4 appList);
    }
    
    public interface IEventEMVCLOutputCardApdu extends ISpecialEvent {
    	public int eventEMVCLOutputCardApdu(EMVCLOutputCardApdu apdu);
    }
    
    /**
     * Registered under local ID 0x1F, which is sent to the service as 0x1B. That value is also the
     * local ID of the offline PIN verify result event.
     */
    public interface IEventEMVCLProcState extends ISpecialEvent {
    	public int eventEMVCLProcState(int eventISOstate, byte[] proprietaryData, short length);
    }
    
    /**
     * Registered under local ID 0x20, which is sent to the service as 0x29.
     */
    public interface IEventEMVCLExceptionFileCheck extends ISpecialEvent {
    	public void eventEMVCLExceptionFileCheck(EMVCLExceptionFile exceptionFile);
    }
    
    /**
     * Registered under local ID 0x21, which is sent to the service as 0x2B.
     */
    public interface IEventEMVCLAIDKenrelIDCombinationConfirm extends ISpecialEvent {
    	public int eventEMVCLAIDKenrelIDCombinationConfirm(EMVCLAidKernelidConfirmation confirmation);
    }
    
}
