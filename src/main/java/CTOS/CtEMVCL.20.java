package CTOS;
import CTOS.emvcl.EMVCLAidKernelidConfirmation;
import CTOS.emvcl.EMVCLAppListV2;
import CTOS.emvcl.EMVCLAppListV3;
import CTOS.emvcl.EMVCLAppListV4;
import CTOS.emvcl.EMVCLByteBufData;
import CTOS.emvcl.EMVCLExceptionFile;
import CTOS.emvcl.EMVCLOutputCardApdu;
import CTOS.emvcl.EMVCLUIReqData;
import android.binder.aidl.IEMVCLCallback;
import android.util.Log;

public class CtEMVCL {
    private class EMVCLClass {
        /**
         * Only logs the tone type. It plays nothing and returns 0 for every value.
         */
        class DefaultCallback implements IEventEMVCLAudioIndication {
            @Override
            public int eventEMVCLAudioIndication(short sAudioResult)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "default eventEMVCLAudioIndication >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                switch (sAudioResult) {
                    case 1://success
                        EMVCLTool.Debugger.addStr("EMVCLClass", "success tone");

                        break;
                    case 2://failed
                        EMVCLTool.Debugger.addStr("EMVCLClass", "failed tone");
                        break;
                    default:
                        EMVCLTool.Debugger.addStr("EMVCLClass", "unknow sound");
                        break;
                }
                return 0;
            }
        }
        /**
         * Apart from eventEMVCLCB_Fun_040, every callback here returns 0 without reading its
         * buffer.
         */
        class internalCallback extends IEMVCLCallback.Stub {
            /* 同步回调，byte[]中的数据包:
             *   0、4：数据包长度
             *   8、10：回发数据长度
             *  10、10+ 回发数据
             */
            @Override
            public int eventEMVCLCB_Fun_040(byte[] buf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_040 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //未调用C的ndk函数时，应声明本地变量，而不是类变量
                    byte[] applabel = new byte[64];
                    final int LENPARAM = 4;
                    // This is the big-endian count of bytes after the 4-byte header, and the debug
                    // dump covers the header plus that count.
                    int iInLen = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[0])) << 24)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[1])) << 16)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[2])) << 8)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[3])) << 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_040 In", buf, iInLen + LENPARAM);

                    //接受数据的解析
                    int back = 6;
                    // The request fields at bytes 6..13 are read here, before bytes 6..7 are
                    // overwritten by the reply below. Moving the reply writes above this point
                    // would read back the reply instead of the request.
                    int iRtnCaller = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 0])) << 24)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 1])) << 16)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 2])) << 8)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 3])) << 0);
                    back += LENPARAM;
                    int iRtnUid = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 0])) << 24)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 1])) << 16)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 2])) << 8)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[back + 3])) << 0);

                    int iReturnCode = 61680;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_040, Rtn", iReturnCode);

                    //准备回发数据包
                    buf[4] = (byte) (iReturnCode >> 8);
                    buf[5] = (byte) (iReturnCode >> 0);
                    buf[6] = (byte) (applabel[0] >> 8);
                    buf[7] = (byte) (applabel[1] >> 0);
                    // The reply length comes from bytes 8..9 of the request, which the writes
                    // above leave untouched. A length over 64, the size of applabel, makes
                    // arraycopy throw, and the catch then returns 0 with bytes 4..7 already
                    // rewritten.
                    int iDataLen = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[8])) << 8)
                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[9])) << 0);
                    System.arraycopy(applabel, 0, buf, 10, iDataLen);
                    int iTotalLen = 10 + iDataLen;
                    //数据包长度包头
                    int iPackLen = iTotalLen - 4;
                    buf[0] = (byte) (iPackLen >> 24);
                    buf[1] = (byte) (iPackLen >> 16);
                    buf[2] = (byte) (iPackLen >> 8);
                    buf[3] = (byte) (iPackLen >> 0);

                    //打印调试信息
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_040 Out", buf, iTotalLen);

                    return iReturnCode;
                } catch(Exception ex) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                    return 0;
                }
            }

            @Override
            public int eventEMVCLAppList(byte[] sRecordNum) {
                return 0;
            }

            @Override
            public int eventEMVCLAppSelectionRegisteredProprietaryData(byte[] sBreakTag) {
                return 0;
            }

            @Override
            public int eventEMVCLCLAPDU(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLActivation(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLInit(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPolling(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPowerOff(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLPowerOn(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLCLRemoval(byte[] data) {
                return 0;
            }

            @Override
            public int eventEMVCLEurLEDReadCardOKDone(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLNonEMVCard(byte[] sCardType) {
                return 0;
            }

            @Override
            public int eventEMVCLPP30DEK(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLPP30DET(byte[] sReferProcess) {
                return 0;
            }

            @Override
            public int eventEMVCLReadyToReadBehavior(byte[] sImdtResp) {
                return 0;
            }

            @Override
            public int eventEMVCLShowContactlessSymbol(byte[] sSymbolFlag) {
                return 0;
            }

            @Override
            public int eventEMVCLAppListV2(byte[] data) {
                return 0;
            }
        }
    }

    /**
     * This empty marker type is shared by all the event interfaces below.
     */
    public interface ISpecialEvent {
    }

    /**
     * @brief eventEMVCLLEDPicShow用于控制LED灯亮灭和显示图片
     */
    public interface IEventEMVCLLEDPicShow extends ISpecialEvent{
        public int eventEMVCLLEDPicShow(byte picType, byte delay);
    }

    /**
     * @brief eventEMVCLAudioIndication用于表示一些状态消息,通过不同音调的提示
     * @param soundType 类型值
     *                   取值：1--表示成功音,2--表示失败音
     */
    public interface IEventEMVCLAudioIndication extends ISpecialEvent {
        public int eventEMVCLAudioIndication(short soundType);
    }

    /**
     * @brief eventEMVCLCPBOnlPin用于设置非接支持芯片触摸屏输入在线密码
     * @param pStrOnlPin  详见EMVCLByteBufData类
     */
    public interface IEventEMVCLCPBOnlPin extends ISpecialEvent {
        public int eventEMVCLCPBOnlPin(EMVCLByteBufData pStrOnlPin);
    }

    /**
     * @brief eventEMVCLGetPINDone 用户在输入密码时中止输入密码
     */
    public interface IEventEMVCLGetPINDone extends ISpecialEvent {
        public int eventGetPINDone();
    }

    /**
     * @brief eventEMVCLShowPINDigit用于在卡片输入密码过程中用户界面上显示已输入的密码个数
     * @param digits   已输入密码的位数
     */
    public interface IEventEMVCLShowPINDigit extends ISpecialEvent {
        public void eventShowPinDigit(byte digits);
    }

    public interface IEventEMVCLAEFOnlinePIN extends ISpecialEvent {
        public int eventEMVCLAEFOnlPin();
    }

    /**
     * @brief eventEMVCLRMRDataExchange用于处理对应PAYPASS2.0流程中的MAG STRIPE MODE
     *
     * @param respMsgOld 请求数据
     * @param respMsg 响应数据
     */
    public interface IEventEMVCLRMRDataExchange extends ISpecialEvent {
        public int eventEMVCLRMRDataExchange(EMVCLByteBufData respMsgOld, EMVCLByteBufData respMsg);
    }

    /**
     * @brief eventEMVCLDebugMsg用于向用户界面传输debug message
     * @param msg debug信息
     * @param len debug信息长度
     */
    public interface IEventEMVCLDebugMsg extends ISpecialEvent {
        public int eventEMVCLDebugMsg(byte[] msg, int len);
    }

    /**
     * @brief eventEMVCLShowMessage用于PAYPASS2.0流程中显示一些提示信息
     * @param szMessage 显示信息
     * @param byLenExtra 额外信息长度
     * @param emvclUIReqData 详见EMVCLUIReqData类
     */
    public interface IEventEMVCLShowMessage extends ISpecialEvent {
        public int eventEMVCLShowMessage(byte[] szMessage, byte byLenExtra, EMVCLUIReqData emvclUIReqData);
    }

    /**
     * @brief eventEMVCLCancelTransaction用于PAYPASS2.0流程中通知取消流程的执行
     */
    public interface IEventEMVCLCancelTransaction extends ISpecialEvent {
        public int eventEMVCLCancelTransaction();
    }

    /**
     * @brief eventEMVCLAppListV3用于应用选择时支持多语言
     * @param iAppList  详见EMVCLAppListV3类
     */
    public interface IEventEMVCLAppListV3 extends ISpecialEvent {
        public int eventEMVCLAppListV3(EMVCLAppListV3 iAppList);
    }

    /**
     * @brief eventEMVCLAppListV4用于在应用选择中支持多语言,同时选择卡片语言
     * @param iAppList  详见EMVCLAppListV4类
     */
    public interface IEventEMVCLAppListV4 extends ISpecialEvent {
        public int eventEMVCLAppListV4(EMVCLAppListV4 iAppList);
    }

    /**
     * @brief eventEMVCLOutputCardApdu 用于输出card中apdu命令
     * @param apdu apdu命令
     */
    public interface IEventEMVCLOutputCardApdu extends ISpecialEvent {
        public int eventEMVCLOutputCardApdu(EMVCLOutputCardApdu apdu);
    }

    /**
     * @brief eventEMVCLProcState用于返回流程执行过程中一些状态
     * @param processState  执行状态
     * @param info 状态信息
     * @param infoLen info长度
     */
    public interface IEventEMVCLProcState extends ISpecialEvent {
        public int eventEMVCLProcState(int processState, byte[] info, short infoLen);
    }

    /**
     * @brief eventEMVCLAIDKenrelIDCombinationConfirm用于非接触应用confirmation组合
     * @param aidKernelid  详见EMVCLAidKernelidConfirmation类
     */
    public interface IEventEMVCLAIDKenrelIDCombinationConfirm extends ISpecialEvent {
        public int eventEMVCLAIDKenrelIDCombinationConfirm(EMVCLAidKernelidConfirmation aidKernelid);
    }

    /**
     * @brief eventEMVCLExceptionFileCheck用于exception file的检查
     * @param exceptionFile 详见EMVCLExceptionFile类
     * @retval 无
     */
    public interface IEventEMVCLExceptionFileCheck extends ISpecialEvent {
        public void eventEMVCLExceptionFileCheck(EMVCLExceptionFile exceptionFile);
    }

    public interface IEventEMVCLShowVirtualPIN extends ISpecialEvent {
        public int[][] eventShowVirtualPINEx();
    }

    public interface IEventEMVCLCancelPinConfirm extends ISpecialEvent {
        public byte eventCancelPinConfirm(byte bType);
    }

    public interface IEventEMVCLOfflinePinVerifyResult extends ISpecialEvent {
        public void eventOfflinePinVerifyResult(int iRet);
    }

    public interface IEventEMVCLPinTryCounter extends ISpecialEvent {
        public void eventPinTryCounter(byte bTryRemainCtr);
    }

    public interface IEventEMVCLShowPinBypass extends ISpecialEvent {
        public void eventShowPinBypass();
    }

    public interface IEventEMVCLPinBypass extends ISpecialEvent {
        public byte eventPinBypass();
    }

    public interface IEventEMVCLPreNonEMVCard extends ISpecialEvent {
        public byte eventEMVCLPreNonEMVCard(short sCardType);
    }

    public interface IEventEMVCLAppListV2 extends ISpecialEvent {
        public int eventEMVCLAppListV2(EMVCLAppListV2 iAppList);
    }

    public interface IEventEMVCLNonEMVCard extends ISpecialEvent {
        public byte eventEMVCLNonEMVCard(short sCardType);
    }

    private class SrvcDispatchPacker {
        static final String TAG = "EMVCLClass";

        /**
         * There is one buffer per packer, so each pack overwrites the previous packet; read
         * getPackBuf before packing again.
         */
        private byte[] inPackBuf = new byte[1024*8];
        private int inPackBufLength;
        private boolean isPack = false;
        public byte[] getPackBuf() {
            return inPackBuf;
        }
        public int getPackLen() {
            // Returns 0 until pack has succeeded once.
            return (isPack) ? (inPackBufLength) : 0;
        }

        /**
         * Builds [0..3] length of everything after the header, [4..7] CMD, [8..11] data length and
         * [12..] data, all big-endian. For len 5 the total is 17, the header holds 13 and the data
         * length is 5.
         */
        public int pack(int CMD, byte[] data, int len) {
            try {
                //包头之后为指令
                int iCursor = 0, iDataLen = 0;
                int iCmdWidth = 4;
                iCursor = iCmdWidth;
                // The shift is 8*(3-i), that is 24, 16, 8 and 0, so CMD is written most
                // significant byte first.
                inPackBuf[iCursor+0] = (byte) (CMD >> (8 * (iCmdWidth - 0 - 1)));
                inPackBuf[iCursor+1] = (byte) (CMD >> (8 * (iCmdWidth - 1 - 1)));
                inPackBuf[iCursor+2] = (byte) (CMD >> (8 * (iCmdWidth - 2 - 1)));
                inPackBuf[iCursor+3] = (byte) (CMD >> (8 * (iCmdWidth - 3 - 1)));

                //数据队列
                iCursor = 3*iCmdWidth;
                // With null data or len <= 0 the packet is 12 bytes, with a header of 8 and a data
                // length of 0.
                if(len > 0 && data != null) {
                    // The buffer holds 8192 bytes, so a len above 8180 throws here. The CMD bytes
                    // are already written by then, and isPack keeps its earlier value, so
                    // getPackLen may still report a previous packet's length.
                    System.arraycopy(data, 0, inPackBuf, iCursor, len);
                    iCursor += len;
                }

                inPackBufLength = iCursor;
                iDataLen = inPackBufLength - 3*iCmdWidth + 0;//以data为起始的地址开始计算
                int iPackLen = inPackBufLength - 0 - iCmdWidth;
                inPackBuf[0] = (byte) (iPackLen >> (8 * (iCmdWidth - 0 - 1)));
                inPackBuf[1] = (byte) (iPackLen >> (8 * (iCmdWidth - 1 - 1)));
                inPackBuf[2] = (byte) (iPackLen >> (8 * (iCmdWidth - 2 - 1)));
                inPackBuf[3] = (byte) (iPackLen >> (8 * (iCmdWidth - 3 - 1)));

                //数据长度
                iCursor = 2*iCmdWidth;
                inPackBuf[iCursor+0] = (byte)(iDataLen >> 24);
                inPackBuf[iCursor+1] = (byte)(iDataLen >> 16);
                inPackBuf[iCursor+2] = (byte)(iDataLen >> 8);
                inPackBuf[iCursor+3] = (byte)(iDataLen >> 0);

                isPack = true;
                return 0;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return 234946562;
            }
        }

        private int outReturnCode;
        private int outRtnLength;
        private int outDataIndex;
        private int outDataLength;
        private boolean isUnpack = false;
        public int getReturnCode() {
            // unpack also returns 234946563 when it fails, so before any successful unpack both
            // read the same value.
            return (isUnpack) ?  (outReturnCode) : 234946563;
        }
        public int getReturnCodeLen() {
            return (isUnpack) ?  (outRtnLength) : 0;
        }
        public int getDataIndex() {
            return (isUnpack) ? (outDataIndex) : 0;
        }
        public int getDataLen() {
            return (isUnpack) ? (outDataLength) : 0;
        }

        /**
         * Parses a reply laid out as [0..3] length after the header, [4..7] data length, [8..9]
         * two bytes not interpreted here, [10] return-code width, then the return code and the
         * payload. A nonzero sub_threadid is taken as the result as it is, and nothing past the
         * header is parsed. Returns 0 once the fields are stored, whatever the return code. It
         * returns 234946563 only if reading buf throws, and then the previous fields stay in
         * place.
         */
        public int unpack(int sub_threadid, byte[] buf) {
            int ret = 234946563;
            try {
                //数据包总长度
                int iPackLen = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[0]))<<24)
                        + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[1]))<<16)
                        + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[2]))<<8)
                        + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[3]))<<0);

                int iReturnCode = sub_threadid;
                int iDataIndex = 8;
                byte iRtnLength;
                int iDataLen;
                if(iReturnCode == 0) {
                    if(iPackLen != 0) {
                        iDataLen = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[4]))<<24)
                                + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[5]))<<16)
                                + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[6]))<<8)
                                + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[7]))<<0);
                        // The data length must be exactly 4 less than the packet length, because
                        // the packet length also counts the 4 data-length bytes.
                        if(iDataLen + 4 != iPackLen) {
                            // On this branch the index stays 8, and outDataLength is still
                            // computed from the header's data length.
                            iRtnLength = 0;
                            iReturnCode = 234946565;
                        }
                        else if(iDataLen < 3) {
                            iRtnLength = 0;
                            iReturnCode = 234946566;
                        }
                        else {
                            //返回值的字节数，之后为返回值
                            iRtnLength = buf[10];
                            switch (iRtnLength) {
                                case 0:
                                    iReturnCode = 0;
                                    iDataIndex = 11;
                                    break;
                                case 1:
                                    // A single byte is read signed, so values 0x80..0xFF give a
                                    // negative return code, unlike the wider cases.
                                    iReturnCode = buf[11];
                                    iDataIndex = 12;
                                    break;
                                case 2:
                                    iReturnCode = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11]))<<8)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12]))<<0);
                                    iDataIndex = 13;
                                    break;
                                case 3:
                                    iReturnCode = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11]))<<16)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12]))<<8)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[13]))<<0);
                                    iDataIndex = 14;
                                    break;
                                case 4:
                                    iReturnCode = (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[11]))<<24)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[12]))<<16)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[13]))<<8)
                                            + (((int)EMVCLTool.UnsignedConverter.unsignedByteToInt(buf[14]))<<0);
                                    iDataIndex = 15;
                                    break;
                                default:
                                    iDataIndex = 11 + iRtnLength;
                                    iReturnCode = 234946566;
                                    break;
                            }
                        }
                    }
                    else {
                        iRtnLength = 0;
                        iReturnCode = 234946564;
                        // An empty packet gets index 4, zero payload and code 234946564.
                        iDataIndex = 4;
                        iDataLen = 0;
                    }
                }
                else {
                    iRtnLength = 0;
                    iDataIndex = 4;
                    iDataLen = 0;
                }
                // The payload length excludes the 3-byte prefix and the return-code bytes. For
                // iDataLen 9 and width 2 the prefix is 5, and the payload is 4 bytes starting at
                // index 13.
                int iPrefixLen = iRtnLength + 3;
                outDataLength = (iDataLen > iPrefixLen) ? (iDataLen - iPrefixLen) : 0;
                outDataIndex = iDataIndex;
                outReturnCode = iReturnCode;
                outRtnLength = iRtnLength;
                isUnpack = true;
                ret = 0;
            } catch (Exception e) {
            }
            return ret;
        }
    };
}
