package CTOS;
import CTOS.emvcl.EMVCLAppInfo;
import CTOS.emvcl.EMVCLAppListV4;
import CTOS.emvcl.EMVCLByteBufData;
import android.binder.aidl.IEMVCLCallback;
import java.util.Arrays;

public class CtEMVCL {
    private static byte[] appListV4Data = null;

    private class EMVCLClass {
    private IEventEMVCLAppListV4 internalEventAppListV4 = null;
    private IEventEMVCLCPBOnlPin internalEventCPBOnlPin = null;

    class internalCallback extends IEMVCLCallback.Stub {
        @Override
        public int eventEMVCLCB_Fun_013(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_013 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                byte[] par = new byte[64];
                int inOutOff = 0;
                int inLen;

                // Big-endian payload length, not counting the 4-byte header
                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_013 In", lpDataBuf, inOutOff + inLen);

                inOutOff += 2;
                int result = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                int needPartialSelect = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);

                int rtn = 0xf0f0;
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_013, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)(par[0] >> 8);
                lpDataBuf[inOutOff++] = (byte)(par[1] >> 0);

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                System.arraycopy(par, 0, lpDataBuf, inOutOff, inLen);
                inOutOff += inLen;

                // Length header excludes its own 4 bytes
                inLen = inOutOff - 4;
                int offset = 0;
                lpDataBuf[offset++] = (byte)(inLen >> 24);
                lpDataBuf[offset++] = (byte)(inLen >> 16);
                lpDataBuf[offset++] = (byte)(inLen >> 8);
                lpDataBuf[offset++] = (byte)(inLen >> 0);

                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_013 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_014(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV4(Rsv14) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                if (inLen < 0 || inLen > lpDataBuf.length - inOutOff) {
                    throw new IndexOutOfBoundsException("inLen " + inLen);
                }
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 In", lpDataBuf, inOutOff + inLen);

                int dataLen;
                dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 5]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 4]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 24);
                // Versions 9 and 10 continue the previously received list
                if (dataLen == 9 || dataLen == 10) {
                    int offset = appListV4Data.length -1;
                    appListV4Data = Arrays.copyOf(appListV4Data, appListV4Data.length + inLen - 9);
                    System.arraycopy(lpDataBuf, inOutOff + 7, appListV4Data, offset, inLen - 9);
                } else {
                    appListV4Data = new byte[inLen - 7];
                    System.arraycopy(lpDataBuf, inOutOff + 6 , appListV4Data, 0, inLen - 7);
                }
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 Data", appListV4Data, appListV4Data.length);

                EMVCLAppListV4 data = new EMVCLAppListV4();
                data.version = dataLen;
                data.appSelectedIndex = 0;
                int rtn = 0;
                if (dataLen == 11 || dataLen == 10) {

                } else {
                    int offset = 0;
                    data.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                    data.appInfo = new EMVCLAppInfo[data.appNum];
                    for (int j = 0;j < data.appNum ;j ++ ) {
                        data.appInfo[j] = new EMVCLAppInfo();

                        data.appInfo[j].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 24;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 16;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 8;
                        data.appInfo[j].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]) << 0;

                        dataLen = appListV4Data[offset ++];
                        data.appInfo[j].appLabelLen = (byte)dataLen;
                        data.appInfo[j].appLabel = new byte[dataLen + 1];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].appLabel, 0, dataLen);
                        data.appInfo[j].appLabel[dataLen] = 0x00;
                        offset += dataLen;

                        data.appInfo[j].aidLen = appListV4Data[offset ++];
                        data.appInfo[j].aid = new byte[data.appInfo[j].aidLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].aid, 0, data.appInfo[j].aidLen);
                        offset += data.appInfo[j].aidLen;

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].issuerIdentificationNumberPresented = true;
                        else
                            data.appInfo[j].issuerIdentificationNumberPresented = false;

                        dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                        data.appInfo[j].issuerIdentificationNumber = new byte[dataLen];
                        if (dataLen > 0) {
                        	System.arraycopy(appListV4Data, offset, data.appInfo[j].issuerIdentificationNumber, 0, dataLen);
                        	offset += dataLen;
                        }

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].issuerCountryCodeAlpha2Presented = true;
                        else
                            data.appInfo[j].issuerCountryCodeAlpha2Presented = false;

                        dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(appListV4Data[offset ++]);
                        data.appInfo[j].issuerCountryCodeAlpha2 = new byte[dataLen];
                        if (dataLen > 0) {
                            System.arraycopy(appListV4Data, offset, data.appInfo[j].issuerCountryCodeAlpha2, 0, dataLen);
                            offset += dataLen;
                        }

                        data.appInfo[j].applicationPriorityIndicator = appListV4Data[offset++];

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].bKernelIdentifierPresented = true;
                        else
                            data.appInfo[j].bKernelIdentifierPresented = false;
                        data.appInfo[j].bKernelIdentifierLen = appListV4Data[offset++];
                        data.appInfo[j].baKernelIdentifier = new byte[data.appInfo[j].bKernelIdentifierLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baKernelIdentifier, 0, data.appInfo[j].bKernelIdentifierLen);
                        offset += data.appInfo[j].bKernelIdentifierLen;

                        if (appListV4Data[offset++] == 0x01)
                            data.appInfo[j].bASRPDPresented = true;
                        else
                            data.appInfo[j].bASRPDPresented = false;
                        data.appInfo[j].bASRPDLen = appListV4Data[offset++];
                        data.appInfo[j].baASRPD = new byte[data.appInfo[j].bASRPDLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baASRPD, 0, data.appInfo[j].bASRPDLen);
                        offset += data.appInfo[j].bASRPDLen;

                        data.appInfo[j].usDirEntryLen = (short)appListV4Data[offset++];
                        data.appInfo[j].baDirEntry = new byte[data.appInfo[j].usDirEntryLen];
                        System.arraycopy(appListV4Data, offset, data.appInfo[j].baDirEntry, 0, data.appInfo[j].usDirEntryLen);
                        offset += data.appInfo[j].usDirEntryLen;

                        if (offset >= appListV4Data.length - 1) {
                            break;
                        }
                    }

                    rtn = internalEventAppListV4.eventEMVCLAppListV4(data);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV4, Rtn", rtn);
                }

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x04;

                // u32 appSelectedIndex;
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 24);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 16);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 8);
                lpDataBuf[inOutOff++] = (byte)(data.appSelectedIndex >> 0);

                // Data Length
                int offset = 0;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x08;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV4 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_015(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_015 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                byte[] par = new byte[64];
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_015 In", lpDataBuf, inOutOff + inLen);

                inOutOff += 2;
                int result = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                int needPartialSelect = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                                (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);

                int rtn = 0xf0f0;
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_015, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                lpDataBuf[inOutOff++] = (byte)(par[0] >> 8);
                lpDataBuf[inOutOff++] = (byte)(par[1] >> 0);

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                System.arraycopy(par, 0, lpDataBuf, inOutOff, inLen);
                inOutOff += inLen;

                // Length header excludes its own 4 bytes
                inLen = inOutOff - 4;
                int offset = 0;
                lpDataBuf[offset++] = (byte)(inLen >> 24);
                lpDataBuf[offset++] = (byte)(inLen >> 16);
                lpDataBuf[offset++] = (byte)(inLen >> 8);
                lpDataBuf[offset++] = (byte)(inLen >> 0);

                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_015 Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }

        @Override
        public int eventEMVCLCB_Fun_016(byte[] lpDataBuf) {
            EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCBPOnlPin(Rsv16) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            try {
                EMVCLByteBufData Data = new EMVCLByteBufData();
                int inOutOff = 0;
                int inLen;

                inLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 3]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 2]) << 8) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) << 16) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 24);
                inOutOff += 4;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCBPOnlPin In", lpDataBuf, inOutOff + inLen);

                int dataLen;
                dataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 1]) +
                        (EMVCLTool.UnsignedConverter.unsignedByteToInt(lpDataBuf[inOutOff + 0]) << 8);
                inOutOff += 2;
                Data.dataLen = dataLen;
                if (dataLen > 0) {
                    Data.dataBuf = new byte[dataLen];
                    System.arraycopy(lpDataBuf, inOutOff, Data.dataBuf, 0, dataLen);
                } else {
                    Data.dataLen = 4;
                    Data.dataBuf = new byte[4];
                    Data.dataBuf[0] = 0;
                    Data.dataBuf[1] = 0;
                    Data.dataBuf[2] = 0;
                    Data.dataBuf[3] = 0;
                }

                int rtn = internalEventCPBOnlPin.eventEMVCLCPBOnlPin(Data);
                EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCPBOnlPin, Rtn", rtn);

                inOutOff = 4;
                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x00;

                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x05;

                // Tag:
                lpDataBuf[inOutOff++] = (byte)0x20;

                // TagLen:
                lpDataBuf[inOutOff++] = (byte)0x00;
                lpDataBuf[inOutOff++] = (byte)0x02;

                // TagData:
                lpDataBuf[inOutOff++] = (byte)(rtn >> 8);
                lpDataBuf[inOutOff++] = (byte)(rtn >> 0);

                // Data Length
                int offset = 0;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x00;
                lpDataBuf[offset++] = (byte)0x09;
                EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCBPOnlPin(Rsv16) Out", lpDataBuf, inOutOff);
                return rtn;
            } catch (Exception e) {
                EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
            }
            return 0;
        }
    }
    }
}
