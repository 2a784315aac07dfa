package CTOS;
import CTOS.emvcl.EMVCLAidKernelidConfirmation;
import CTOS.emvcl.EMVCLAppListV2;
import CTOS.emvcl.EMVCLAppListV3;
import CTOS.emvcl.EMVCLAppListV4;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLExceptionFile;
import CTOS.emvcl.EMVCLOutputCardApdu;
import CTOS.emvcl.EMVCLRcDataAnalyze;
import CTOS.emvcl.EMVCLRcDataEx;
import CTOS.emvcl.EMVCLUIReqData;
import CTOS.emvcl.EMVCLUIType;

import android.binder.aidl.IEMVCLAPI;
import android.binder.aidl.IEMVCLCallbackService;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Holds the contactless EMV wrapper; each nested interface is a callback type built on
 * ISpecialEvent.
 */
public class CtEMVCL
{
    public interface IEventEMVCLExceptionFileCheck extends ISpecialEvent
    {
        public void eventEMVCLExceptionFileCheck(EMVCLExceptionFile exFile);
    }
    
    public interface IEventEMVCLShowVirtualPIN extends ISpecialEvent
    {  
        public int[][] eventShowVirtualPINEx();
    }
        
    public interface IEventEMVCLAIDKenrelIDCombinationConfirm extends ISpecialEvent
    {
        public int eventEMVCLAIDKenrelIDCombinationConfirm(EMVCLAidKernelidConfirmation AidKernelConfirm);
    }
    
    public interface IEventEMVCLProcState extends ISpecialEvent
    {
        public int eventEMVCLProcState(int procStepId, byte[] extraData, short extraDataLen);
    }
    
    public interface IEventEMVCLOutputCardApdu extends ISpecialEvent
    {
        public int eventEMVCLOutputCardApdu(EMVCLOutputCardApdu cardApdu);
    }
    
    public interface IEventEMVCLAppListV4 extends ISpecialEvent
    {
        public int eventEMVCLAppListV4(EMVCLAppListV4 appList);
    }
    
    public interface IEventEMVCLPinTryCounter extends ISpecialEvent
    {
        public void eventPinTryCounter(byte pinTryCnt);
    }
    
    public interface IEventEMVCLOfflinePinVerifyResult extends ISpecialEvent
    {
        public void eventOfflinePinVerifyResult(int verifyResult);
    }
    
    public interface IEventEMVCLCancelPinConfirm extends ISpecialEvent
    {
        public byte eventCancelPinConfirm(byte pinStatus);
    }
    
    public interface IEventEMVCLPinBypass extends ISpecialEvent
    {
        public byte eventPinBypass();
    }
    
    public interface IEventEMVCLShowPinBypass extends ISpecialEvent
    {
        public void eventShowPinBypass();
    }
    
    public interface IEventEMVCLGetPINDone extends ISpecialEvent
    {
        public int eventGetPINDone();
    }
    
    public interface IEventEMVCLShowPINDigit extends ISpecialEvent
    {
        public void eventShowPinDigit(byte digit);
    }
    
    public interface IEventEMVCLAEFOnlinePIN extends ISpecialEvent
    {
        public int eventEMVCLAEFOnlPin();
    }
    
    public interface IEventEMVCLRMRDataExchange extends ISpecialEvent
    {
        public int eventEMVCLRMRDataExchange(EMVCLByteBufData dataIn, EMVCLByteBufData dataOut);
    }
    
    public interface IEventEMVCLDebugMsg extends ISpecialEvent
    {
        public int eventEMVCLDebugMsg(byte[] dataIn, int inputLen);
    }
    
    public interface IEventEMVCLShowMessage extends ISpecialEvent
    {
        public int eventEMVCLShowMessage(byte[] dataIn, byte inputLen, EMVCLUIReqData uiData);
    }
    
    public interface IEventEMVCLCancelTransaction extends ISpecialEvent
    {
        public int eventEMVCLCancelTransaction();
    }
    
    public interface IEventEMVCLAppListV3 extends ISpecialEvent
    {
        public int eventEMVCLAppListV3(EMVCLAppListV3 appList);
    }
    
    public interface IEventEMVCLCPBOnlPin extends ISpecialEvent
    {
        public int eventEMVCLCPBOnlPin(EMVCLByteBufData pinData);
    }
    
    public interface IEventEMVCLPreNonEMVCard extends ISpecialEvent
    {
        public byte eventEMVCLPreNonEMVCard(short status);
    }
    
    public interface IEventEMVCLAppListV2 extends ISpecialEvent
    {
        public int eventEMVCLAppListV2(EMVCLAppListV2 appList);
    }
    
    public interface IEventEMVCLNonEMVCard extends ISpecialEvent
    {
        public byte eventEMVCLNonEMVCard(short status);
    }
    
    public interface IEventEMVCLAudioIndication extends ISpecialEvent
    {
        public int eventEMVCLAudioIndication(short audioID);
    }
    
    public interface IEventEMVCLLEDPicShow extends ISpecialEvent
    {
        public int eventEMVCLLEDPicShow(byte ledId, byte state);
    }
    
    private class EMVCLClass 
    {
        static final int d_CMD_EMVCL_GET_WDB_PATH = 5650;
        static final int d_CMD_EMVCL_LIST_ALL_CAPKID = 5639;
        static final int d_CMD_EMVCL_PERFORM_CARD_ACQUISITION = 5642;
        static final int d_CMD_EMVCL_RESET_WDB_PATH = 5651;
        static final int d_CMD_EMVCL_SECURE_DATA_ENCRYPT_INFO_SET = 5633;
        static final int d_CMD_EMVCL_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 5654;
        static final int d_CMD_EMVCL_SECURE_DATA_MASK_CHAR_SET = 5635;
        static final int d_CMD_EMVCL_SECURE_DATA_MASK_SET = 5636;
        static final int d_CMD_EMVCL_SECURE_DATA_WHITE_LIST_SET = 5634;
        static final int d_CMD_EMVCL_SEL_CARD_ACQUISITION = 5644;
        static final int d_CMD_EMVCL_SET_CAPK_EX = 5652;
        static final int d_CMD_EMVCL_SET_CONFIGURATION = 5645;
        static final int d_CMD_EMVCL_SET_CONFIGURATION_EX = 5646;
        static final int d_CMD_EMVCL_SET_CONFIGURATION_FILE = 5922;
        static final int d_CMD_EMVCL_SET_READY_TO_READ_BEHAVIOR = 5653;
        /**
         * These event IDs run consecutively from 17 for CB_FUN_001 to 56 for CB_FUN_040, so the
         * nth ID is 16 + n.
         */
        private static final byte d_EMVCL_EVENTID_CB_FUN_001 = 17;
        private static final byte d_EMVCL_EVENTID_CB_FUN_002 = 18;
        private static final byte d_EMVCL_EVENTID_CB_FUN_003 = 19;
        private static final byte d_EMVCL_EVENTID_CB_FUN_004 = 20;
        private static final byte d_EMVCL_EVENTID_CB_FUN_005 = 21;
        private static final byte d_EMVCL_EVENTID_CB_FUN_006 = 22;
        private static final byte d_EMVCL_EVENTID_CB_FUN_007 = 23;
        private static final byte d_EMVCL_EVENTID_CB_FUN_008 = 24;
        private static final byte d_EMVCL_EVENTID_CB_FUN_009 = 25;
        private static final byte d_EMVCL_EVENTID_CB_FUN_010 = 26;
        private static final byte d_EMVCL_EVENTID_CB_FUN_011 = 27;
        private static final byte d_EMVCL_EVENTID_CB_FUN_012 = 28;
        private static final byte d_EMVCL_EVENTID_CB_FUN_013 = 29;
        private static final byte d_EMVCL_EVENTID_CB_FUN_014 = 30;
        private static final byte d_EMVCL_EVENTID_CB_FUN_015 = 31;
        private static final byte d_EMVCL_EVENTID_CB_FUN_016 = 32;
        private static final byte d_EMVCL_EVENTID_CB_FUN_017 = 33;
        private static final byte d_EMVCL_EVENTID_CB_FUN_018 = 34;
        private static final byte d_EMVCL_EVENTID_CB_FUN_019 = 35;
        private static final byte d_EMVCL_EVENTID_CB_FUN_020 = 36;
        private static final byte d_EMVCL_EVENTID_CB_FUN_021 = 37;
        private static final byte d_EMVCL_EVENTID_CB_FUN_022 = 38;
        private static final byte d_EMVCL_EVENTID_CB_FUN_023 = 39;
        private static final byte d_EMVCL_EVENTID_CB_FUN_024 = 40;
        private static final byte d_EMVCL_EVENTID_CB_FUN_025 = 41;
        private static final byte d_EMVCL_EVENTID_CB_FUN_026 = 42;
        private static final byte d_EMVCL_EVENTID_CB_FUN_027 = 43;
        private static final byte d_EMVCL_EVENTID_CB_FUN_028 = 44;
        private static final byte d_EMVCL_EVENTID_CB_FUN_029 = 45;
        private static final byte d_EMVCL_EVENTID_CB_FUN_030 = 46;
        private static final byte d_EMVCL_EVENTID_CB_FUN_031 = 47;
        private static final byte d_EMVCL_EVENTID_CB_FUN_032 = 48;
        private static final byte d_EMVCL_EVENTID_CB_FUN_033 = 49;
        private static final byte d_EMVCL_EVENTID_CB_FUN_034 = 50;
        private static final byte d_EMVCL_EVENTID_CB_FUN_035 = 51;
        private static final byte d_EMVCL_EVENTID_CB_FUN_036 = 52;
        private static final byte d_EMVCL_EVENTID_CB_FUN_037 = 53;
        private static final byte d_EMVCL_EVENTID_CB_FUN_038 = 54;
        private static final byte d_EMVCL_EVENTID_CB_FUN_039 = 55;
        private static final byte d_EMVCL_EVENTID_CB_FUN_040 = 56;
        /**
         * Mask type selectors take the values 0 to 4.
         */
        static final byte d_TYPE_MASK_CHAR = 0;
        static final byte d_TYPE_MASK_CSC = 4;
        static final byte d_TYPE_MASK_EXP = 3;
        static final byte d_TYPE_MASK_PAN_13_TO_16 = 2;
        static final byte d_TYPE_MASK_PAN_1_TO_6 = 1;
        
        private IEventEMVCLAIDKenrelIDCombinationConfirm internalEMVCLAIDKenrelIDCombinationConfirm;
        private IEventEMVCLAEFOnlinePIN                 internalEventAEFOnlPin;
        private IEventEMVCLAppListV2                    internalEventAppListV2;
        private IEventEMVCLAppListV3                    internalEventAppListV3;
        private IEventEMVCLAppListV4                    internalEventAppListV4;
        private IEventEMVCLAudioIndication              internalEventAudioIndication;
        private IEventEMVCLCPBOnlPin                    internalEventCPBOnlPin;
        private IEventEMVCLCancelTransaction            internalEventCancelTransaction;
        private IEventEMVCLDebugMsg                     internalEventDebugMsg;
        private IEventEMVCLExceptionFileCheck           internalEventExceptionFileCheck;
        private IEventEMVCLLEDPicShow                   internalEventLedPicShow;
        private IEventEMVCLNonEMVCard                   internalEventNonEMVCard;
        private IEventEMVCLOutputCardApdu               internalEventOutputCardApdu;
        private IEventEMVCLPreNonEMVCard                internalEventPreNonEMVCard;
        private IEventEMVCLProcState                    internalEventProcState;
        private IEventEMVCLRMRDataExchange              internalEventRMRDataExchange;
        private IEventEMVCLShowMessage                  internalEventShowMessage;
        
        private IEMVCLAPI mService = null;
        private IEMVCLCallbackService mCBService = null;
        
        private DefaultCallback         defaultEvent = new DefaultCallback();
        private internalCallback        internalCB = new internalCallback();

        private IEventEMVCLShowPINDigit                 internalEventShowPINDigit = null;
        private IEventEMVCLGetPINDone                   internalEventGetPINDone = null;
        private IEventEMVCLShowPinBypass                internalEventShowPinBypass = null;
        private IEventEMVCLPinBypass                    internalEventPinBypass = null;
        private IEventEMVCLCancelPinConfirm             internaleventCancelPinConfirm = null;
        private IEventEMVCLOfflinePinVerifyResult       internalEventOfflinePinVerifyResult = null;
        private IEventEMVCLPinTryCounter                internalEventPinTryCounter = null;
        private IEventEMVCLShowVirtualPIN               internalEventShowVirtualPIN = null;
        
        private byte pinCancelConfirmAction = 0;
        private int acqCandidateNum = 0;
        
        private String mRtnString = null;
        
        private EMVCLUIType             UItypeData = new EMVCLUIType();
        private ClessLed     clLED = null;
        
        /**
         * Fallback audio handler. It only logs: 1 is the success tone, 2 the failed tone, and any
         * other ID falls to the default branch. It always returns 0.
         */
        class DefaultCallback
        implements IEventEMVCLAudioIndication
        {
            @Override
            public int eventEMVCLAudioIndication(short audioID)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "default eventEMVCLAudioIndication >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                
                switch(audioID)
                {
                    case 1:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "success tone");
                        break;
                    case 2:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "failed tone");
                        break;
                    default:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "unknow sound");
                }
                
                return 0;
            }
            
        }
        
        /**
         * Looks up the callback service before the API service. Each lookup blocks the
         * constructing thread for up to about 123 seconds when its service is absent.
         */
        public EMVCLClass()
        {
            getCallbackService(0);
            getAPIService(0);
        }
        
        /**
         * Binds mService to the service registered as "android.binder.emvcl". On success it
         * returns at once. If every attempt fails, mService stays as it was and no exception
         * reaches the caller.
         */
        private void getAPIService(int isSwitchService)
        {
            // The default of 40 gives 41 lookups. Switching mode (isSwitchService != 0) gives 11
            // lookups.
            int retry_times = 40;
            
            if (isSwitchService != 0)
            {
                retry_times = 10;
            }
            
            for (int i = 0;; i++)
            {
                if (i == 0)
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService");
                } else
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService, Retry : " + String.valueOf(i));
                }
                
                IBinder ibinder = null;

                // ServiceManager.getService is static, so the receiver passed to invoke is
                // ignored.
                Object obj = new Object();

                try {
                    Class clazz = Class.forName("android.os.ServiceManager");
                    Method method1 = clazz.getMethod("getService", new Class[]{String.class});
                    // A null result means the name is not registered yet. A reflection failure is
                    // logged and treated the same way, as a failed attempt.
                    Object iBinder = method1.invoke(obj, new String("android.binder.emvcl"));
                    //iBinder is object of IBinder, if not null means find the service
                    ibinder = (IBinder)iBinder;
               } catch (Exception e) {
                   Log.d("EMVCLClass", e.toString());
               }
               
                if (ibinder != null)
                {
                    mService = IEMVCLAPI.Stub.asInterface(ibinder);
                    Log.d("EMVCLClass", "Got EMVCL binder");
                    return;
                }

                if (ibinder == null)
                {
                    Log.d("EMVCLClass", "EMVCL service is null.");
                }

                if (ibinder != null)
                    continue;
                try
                {
                    // The 3-second pause follows every failed lookup, including the last one.
                    // Worst case is 41 × 3 s ≈ 123 s, or 11 × 3 s ≈ 33 s in switching mode.
                    Thread.sleep(3000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Stops once i reaches retry_times, which means retry_times + 1 attempts in total.
                if (i % (retry_times + 1) == retry_times)
                {
                    Log.d("EMVCLClass", "Find EMVCL_APIService Fail");
                    break;
                }
            }
        }
        
        /**
         * Same lookup and retry rules as getAPIService, but for "android.binder.emvclcallback",
         * and it fills mCBService.
         */
        private void getCallbackService(int isSwitchService)
        {
            int retry_times = 40;
            
            if (isSwitchService != 0)
            {
                retry_times = 10;
            }
            
            for (int i = 0;; i++)
            {
                if (i == 0)
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service");
                }
                else
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service, Retry : " + String.valueOf(i));
                }
                IBinder ibinder = null;

                Object obj = new Object();

                try {
                    Class clazz = Class.forName("android.os.ServiceManager");
                    Method method1 = clazz.getMethod("getService", new Class[]{String.class});
                    Object iBinder = method1.invoke(obj, new String("android.binder.emvclcallback"));
                    //iBinder is object of IBinder, if not null means find the service
                    ibinder = (IBinder)iBinder;
               } catch (Exception e) {
                   Log.d("EMVCLClass", e.toString());
               }
               
                if (ibinder != null)
                {
                    mCBService = IEMVCLCallbackService.Stub.asInterface(ibinder);
                    Log.d("EMVCLClass", "Got EMVCL callback binder");

                    return;
                }

                if (ibinder == null)
                {
                    Log.d("EMVCLClass", "EMVCL callback service is null.");
                }

                if (ibinder != null)
                {
                    continue;
                }
                try
                {
                    Thread.sleep(3000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (i % (retry_times + 1) == retry_times)
                {
                    Log.d("EMVCLClass", "Find EMVCL_Callback_Service Fail");
                    break;
                }
            }
        }
        
        /**
         * Returns -1 if the API call throws, including when a service is still missing after the
         * retry here. handleUItype runs whatever the result.
         */
        public final int initialize()
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","initialize");
            int nRet = -1;
            byte[] data = new byte[8192];
            // A failed lookup in the constructor is retried here with the shorter 11-attempt
            // limit.
            if(mCBService == null)
            {
                Log.d("EMVCLClass", "EMVCL mCBService is null");
                getCallbackService(1);
            }
            
            if(mService == null)
            {
                Log.d("EMVCLClass", "EMVCL mService is null");
                getAPIService(1);
            }
            
            try
            {
                // The callback is registered before the initialize command is sent. If mCBService
                // is still null, the resulting exception is only logged, and initialize is sent
                // anyway.
                mCBService.setCallback(internalCB);
            }
            catch (Exception e)
            {
                Log.d("EMVCLClass", e.toString());
            }
            EMVCLTool.Debugger.addStr("EMVCLClass","setCallback");
            
            try
            {
                int inIdx = 0;

                // 4-byte command header, all zero for initialize
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                // Only the zero-length header is sent, so this command carries no payload.
                nRet = mService.initialize(data);
            }
            catch (Exception e)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
            }
            
            handleUItype();
            return nRet;
        }

        /**
         * transLog 1 with port 0xF4 first registers event 15 with an EMVCLTool handler. If that
         * registration fails, its code is returned and neither service is called.
         */
        public final int setDebug(byte transLog, byte port)
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","setDebug");

            if (transLog == 1 && port == (byte) 0xF4)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass","Port : 0xF4");
                int regRet = specialEventRegister((byte) 15, new EMVCLTool());
                if (regRet != 0)
                {
                    EMVCLTool.Debugger.addInt("EMVCLClass","Reg Port 0xF4 Err", regRet);
                    return (regRet);
                    
                }
            }

            byte[] data = new byte[8192];
            int nRet = -1;

            try
            {
                // The payload is written at offset 4 first. The header at offset 0 is filled
                // afterwards.
                int inIdx = 4;

                data[inIdx++] = transLog;
                data[inIdx++] = port;
                // The callback service is told first. If this call throws, mService.setDebug is
                // skipped and -1 is returned.
                mCBService.setDebug(transLog, port);
                inIdx = 0;
                // 4-byte command header
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                data[inIdx++] = 0;
                // The header holds the payload length in big-endian order. Here it is 2, for the
                // transLog and port bytes.
                data[inIdx++] = 2;
                nRet = mService.setDebug(data);
            } catch (Exception e)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return (nRet);
        }
        
        /**
         * Request layout: a 4-byte big-endian length, then sid (1), dateTime (15), track1 length
         * (1) and data, track2 length (1) and data, chip length (4, big-endian) and data, and
         * additional length (4, big-endian) and data. ret is filled only when the service returns
         * 0.
         */
        public final int analyzeTransactionEx(EMVCLRcDataEx rcData, EMVCLRcDataAnalyze ret)
        {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","analyzeTransactionEx");

            int nRet = -1;
            byte[] data = new byte[8192];
            int inLen = 0;
            int inIdx = 0;
            int outIdx = 0;

            try
            {
                // the first 4 bytes are filled with the payload length below
                inIdx = 4;

                data[inIdx++] = rcData.sid;

                // Exactly 15 bytes are taken. A shorter dateTime array throws, which is caught,
                // and -1 is returned.
                System.arraycopy(rcData.dateTime, 0, data, inIdx, 15);
                inIdx += 15;

                data[inIdx++] = rcData.track1Len;
                if(rcData.track1Len > 0)
                {
                    System.arraycopy(rcData.track1Data, 0, data, inIdx, rcData.track1Len);
                    inIdx += rcData.track1Len;
                }

                data[inIdx++] = rcData.track2Len;
                if(rcData.track2Len > 0)
                {
                    System.arraycopy(rcData.track2Data, 0, data, inIdx, rcData.track2Len);
                    inIdx += rcData.track2Len;
                }

                // The length is written even when it is 0. The receiver always finds the 4-byte
                // field, and a zero length is followed by no data bytes.
                data[inIdx++] = (byte)(rcData.chipDataLen >> 24);
                data[inIdx++] = (byte)(rcData.chipDataLen >> 16);
                data[inIdx++] = (byte)(rcData.chipDataLen >> 8);
                data[inIdx++] = (byte)(rcData.chipDataLen);
                if(rcData.chipDataLen > 0)
                {
                    System.arraycopy(rcData.chipData, 0, data, inIdx, rcData.chipDataLen);
                    inIdx += rcData.chipDataLen;
                }

                data[inIdx++] = (byte)(rcData.additionalDataLen >> 24);
                data[inIdx++] = (byte)(rcData.additionalDataLen >> 16);
                data[inIdx++] = (byte)(rcData.additionalDataLen >> 8);
                data[inIdx++] = (byte)(rcData.additionalDataLen);
                if(rcData.additionalDataLen > 0)
                {
                    System.arraycopy(rcData.additionalData, 0, data, inIdx, rcData.additionalDataLen);
                    inIdx += rcData.additionalDataLen;
                }

                // The header excludes its own 4 bytes. Example: no track data, 100 chip bytes and
                // no additional data give 1+15+1+1+4+100+4 = 126, so the header is 00 00 00 7E. A
                // request that does not fit in 8192 bytes throws before the service is called, and
                // -1 is returned.
                inLen = inIdx - 4;
                inIdx = 0;
                data[inIdx++] = (byte)(inLen >> 24);
                data[inIdx++] = (byte)(inLen >> 16);
                data[inIdx++] = (byte)(inLen >> 8);
                data[inIdx++] = (byte)(inLen);

                // The reply is read back from the same buffer that carried the request.
                nRet = mService.analyzeTransactionEx(data);
                // On a nonzero result, ret is returned untouched.
                if (nRet != 0)
                {
                    return (nRet);
                }
                
                // Reply layout: a 4-byte length, transResult at 4–5, cvmAnalysis at 6, cvmResults
                // at 7–9, visaAOSAPresent at 10, visaAOSA at 11–16, odaFail at 17 and
                // completeFunRequired at 18.
                outIdx=0;
                int lenOut1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut3 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;
                int lenOut4 = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx]); outIdx++;

                //TransResult
                ret.transResult = 0;
                // transResult is big-endian. Example: bytes 01 02 give 258.
                ret.transResult += (((int)0x000000FF & (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx])) << 8); outIdx++;
                ret.transResult += (((int)0x000000FF & (int)EMVCLTool.UnsignedConverter.unsignedByteToInt(data[outIdx])) << 0); outIdx++;

                ret.cvmAnalysis = data[outIdx]; outIdx++;
                // ret.cvmResults needs room for 3 bytes and ret.visaAOSA for 6. A shorter array
                // throws after the earlier fields have already been set.
                System.arraycopy(data, outIdx, ret.cvmResults, 0, 3); outIdx += 3;

                ret.visaAOSAPresent = data[outIdx]; outIdx++;
                System.arraycopy(data, outIdx, ret.visaAOSA, 0, 6); outIdx += 6;

                // Only the exact value 1 sets the flag. Any other byte clears it.
                if(data[outIdx] == 1)
                    ret.odaFail = true;
                else
                    ret.odaFail = false;
                outIdx++;
                if(data[outIdx] == 1)
                    ret.completeFunRequired = true;
                else
                    ret.completeFunRequired = false;

            } catch (Exception e)
            {
                // An exception after a successful service call is only logged. nRet is still 0 in
                // that case, even if ret is only partly filled.
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return (nRet);
        }
    }

}
