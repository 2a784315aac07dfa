package CTOS;
import CTOS.emvcl.EMVCLAidKernelidConfirmation;
import android.binder.aidl.IEMVCLCallback;

public class CtEMVCL {

    /**
     * Private holder for the listener that the combination-confirm callback hands each parsed
     * request to.
     */
    private class EMVCLClass {
        private IEventEMVCLAIDKenrelIDCombinationConfirm internalEMVCLAIDKenrelIDCombinationConfirm;

        /**
         * Binder stub whose callbacks each get one byte array that is both the request and the
         * reply. Every handler parses the request and then rewrites the same array in place,
         * starting with a 4-byte big-endian length that does not count itself.
         */
        class internalCallback extends IEMVCLCallback.Stub {

            //Callback fun. 027
            //AID + 半選組合確認事件回呼函式 (Index = 27)
            @Override
            public int eventEMVCLCB_Fun_027(byte[] DataBuffer) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "EMVCLAIDKenrelIDCombinationConfirm(Rsv27) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                EMVCLAidKernelidConfirmation stEMVCLAidKernelidConfirmation_Var = null;
                int OutDataMaxSize, RetCode;
                int OffSet, AidLen;
                int InBufferLen, InDataLen, TagLen;
                try {
                    stEMVCLAidKernelidConfirmation_Var = new EMVCLAidKernelidConfirmation();
                    //Parameter parsing
                    OffSet = 0;
                    // The 4-byte length excludes its own prefix, so 4 is added here only so the
                    // hex dump covers the whole frame.
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "EMVCLAIDKenrelIDCombinationConfirm(Rsv27) In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;
                    TagLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);
                    InDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    // OffSet moves from 4 to 6 past the 2-byte status field, and then to 10 past
                    // the two 2-byte fields at 6..9. The AID length byte is therefore at 10.
                    OffSet = OffSet + 2;
                    //[in] Tag與長度
                    OffSet = OffSet + 4;
                    //[in] AID
                    stEMVCLAidKernelidConfirmation_Var.aidLen = DataBuffer[OffSet + 0];
                    // The AID length is one unsigned byte (0..255). The copy throws if aid is
                    // shorter than that, and the catch then returns 0 with the array unchanged.
                    AidLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(stEMVCLAidKernelidConfirmation_Var.aidLen);
                    System.arraycopy(DataBuffer, OffSet + 1, stEMVCLAidKernelidConfirmation_Var.aid, 0, AidLen);
                    OffSet = OffSet + 1 + AidLen;
                    //[in] Kernel ID
                    stEMVCLAidKernelidConfirmation_Var.kernelIdLen = 1;
                    // The kernel ID is always exactly one byte, so kernelIdLen is fixed at 1
                    // rather than read from the frame.
                    stEMVCLAidKernelidConfirmation_Var.kernelId[0] = DataBuffer[OffSet + 0];
                    OffSet = OffSet + 1;
                    //[in] TLV Data
                    TagLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]) << 0); //Buffer Len
                    OffSet = OffSet + 2;
                    stEMVCLAidKernelidConfirmation_Var.tagData = new byte[TagLen];
                    stEMVCLAidKernelidConfirmation_Var.tagDataLen = TagLen;
                    System.arraycopy(DataBuffer, OffSet, stEMVCLAidKernelidConfirmation_Var.tagData, 0, TagLen); //Buffer
                    OffSet = OffSet + TagLen;
                    //[in, out] Output Data stream
                    OutDataMaxSize = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]) << 0);
                    // The 32 spare bytes hold the 8-byte reply header. When RetCode is 0 the
                    // update data is at most OutDataMaxSize, so 8 + TagLen always fits here even
                    // if it is too big for DataBuffer.
                    byte[] OutBuffer = new byte[OutDataMaxSize + 32];
                    int OutBufferlen = 0;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", OutDataMaxSize);
                    // This is a synchronous call, and the listener fills action, updteTagDataLen
                    // and updteTagData on the same object. If the field is null this throws before
                    // any byte of DataBuffer is written, and the catch returns 0.
                    internalEMVCLAIDKenrelIDCombinationConfirm.eventEMVCLAIDKenrelIDCombinationConfirm(stEMVCLAidKernelidConfirmation_Var);
                    //Output data out
                    if ((stEMVCLAidKernelidConfirmation_Var.action == 1) && (stEMVCLAidKernelidConfirmation_Var.updteTagDataLen > OutDataMaxSize))
                        RetCode = 1;
                    else
                        RetCode = 0;
                    // The status field is cleared here. Only the overflow branch below sets it to
                    // nonzero.
                    DataBuffer[4] = 0;
                    DataBuffer[5] = 0;
                    // Reply frame: AA AA, 02, 2-byte RetCode, action byte, 2-byte update length,
                    // update data. The header is 8 bytes.
                    OutBuffer[0] = (byte) 0xAA; //AA AA
                    OutBuffer[1] = (byte) 0xAA;
                    OutBuffer[2] = (byte) 0x02; //Action
                    OutBuffer[3] = (byte) ((RetCode >> 8) & 0x00FF); //ReturnCode, HexB
                    OutBuffer[4] = (byte) ((RetCode >> 0) & 0x00FF);
                    OutBuffer[5] = stEMVCLAidKernelidConfirmation_Var.action;
                    OffSet = 6;
                    if ((RetCode == 0) && (stEMVCLAidKernelidConfirmation_Var.action == 1)) {
                        TagLen = stEMVCLAidKernelidConfirmation_Var.updteTagDataLen;
                        OutBuffer[OffSet + 0] = (byte) ((TagLen >> 8) & 0x00FF); //updteTagData Len
                        OutBuffer[OffSet + 1] = (byte) ((TagLen >> 0) & 0x00FF);
                        System.arraycopy(stEMVCLAidKernelidConfirmation_Var.updteTagData, 0, OutBuffer, OffSet + 2, TagLen); //updteTagData
                        // Example: TagLen 20 gives OutBufferlen 6 + 2 + 20 = 28.
                        OutBufferlen = OffSet + 2 + TagLen;
                    } else {
                        OutBuffer[OffSet + 0] = 0; //No updteTagData
                        OutBuffer[OffSet + 1] = 0;
                        OutBufferlen = OffSet + 2;
                    }
                    // Bytes 6..7 always carry the built frame length, even in the overflow branch
                    // where the frame itself is not copied out.
                    DataBuffer[6] = (byte) ((OutBufferlen >> 8) & 0x00FF);
                    DataBuffer[7] = (byte) ((OutBufferlen >> 0) & 0x00FF);
                    // The whole frame is checked, header included, not just the update data. With
                    // OutDataMaxSize 100 and TagLen 95, RetCode is 0 but OutBufferlen is 103. That
                    // takes the overflow branch, the status becomes 0F 02 and no payload is sent,
                    // while the method still returns 0.
                    if (OutBufferlen <= OutDataMaxSize) {
                        // The reply overwrites the request from byte 8 onward. Every input field
                        // has already been copied into the struct by this point.
                        System.arraycopy(OutBuffer, 0, DataBuffer, 8, OutBufferlen);
                        OffSet = 8 + OutBufferlen;
                    } else//Data Length Mismatch, Issuer Buffer > MaxBufferSize
                    {
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm OutBuf Overflow, MaxSize", OutDataMaxSize);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm OutBuf Overflow, DataLen", OutBufferlen);
                        DataBuffer[4] = (byte) 0x0F;
                        DataBuffer[5] = (byte) 0x02;
                        OffSet = 8;
                    }
                    //Return out all data
                    OutBufferlen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutBufferlen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutBufferlen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutBufferlen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutBufferlen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAIDKenrelIDCombinationConfirm Out", DataBuffer, OffSet);
                    // The return value is only RetCode (0 or 1). An overflow shows up only in
                    // bytes 4..5.
                    return RetCode;
                } catch (Exception e) {
                    // Any exception is logged and reported as 0, the same value as success.
                    // DataBuffer may already be partly rewritten when this happens.
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            //Callback fun. 028
            //[預留函式] 無作動 (Index = 28)
            @Override
            public int eventEMVCLCB_Fun_028(byte[] DataBuffer) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_028 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    // This is a fresh zero array, so every byte copied out of it below is 0.
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_028 In", DataBuffer, InBufferLen);
                    // The fixed header is 10 bytes: length, status, then two 2-byte fields. The
                    // four parameter reads below need at least 14 bytes, or the catch returns 0.
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    // The result is always 0xF0F0, whatever the parameters hold.
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_028, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    // OutBuffer is all zeros, so bytes 6..7 are always written as 00 00.
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    // Bytes 8..9 have not been written since they were first read, so this is the
                    // same DataLen.
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen must not exceed 64, or the copy from OutBuffer throws and the catch
                    // returns 0. Otherwise bytes 10 .. 9 + DataLen are zeroed.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    // Example: DataLen 4 gives OffSet 14 and a length prefix of 10.
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_028 Out", DataBuffer, OffSet);
                    // The caller gets 0xF0F0 here but 0 when an exception was caught.
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 029
            //[預留函式] 無作動 (Index = 29)
            @Override
            public int eventEMVCLCB_Fun_029(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_029 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    // The 4 is added only so the dump includes the length prefix itself.
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_029 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_029, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_029 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 030
            //[預留函式] 無作動 (Index = 30)
            @Override
            public int eventEMVCLCB_Fun_030(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_030 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_030 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_030, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_030 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 031
            //[預留函式] 無作動 (Index = 31)
            @Override
            public int eventEMVCLCB_Fun_031(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_031 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_031 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_031, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_031 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }

            //Callback fun. 032
            //[預留函式] 無作動 (Index = 32)
            @Override
            public int eventEMVCLCB_Fun_032(byte[] DataBuffer) {
                // Same frame handling as fun 028: the status is always F0 F0, bytes 6..7 are 00
                // 00, and DataLen bytes (at most 64) are zeroed from byte 10.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_032 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                int RetCode, OutDataLen, DataLen;
                int InBufferLen, OffSet;
                try {
                    byte[] OutBuffer = new byte[64];
                    OffSet = 0;
                    InBufferLen = ((EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[0]) << 24) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[1]) << 16) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[2]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[3]) << 0)) + 4; //Len + DataBuffer
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_032 In", DataBuffer, InBufferLen);
                    OffSet = OffSet + 4;//Len
                    OffSet = OffSet + 2;//RetCode
                    OutDataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[6]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[7]) << 0);//OutDataExpSize
                    OffSet = OffSet + 2;
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0);//DataLen: for parameter len, such as tag len, in byte ***ReadOnly***
                    OffSet = OffSet + 2;
                    //Parameter bytes, read only
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 0]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 1]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 2]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[OffSet + 3]);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_032, Rtn", 0xF0F0);
                    RetCode = 0xF0F0; //RFU
                    DataBuffer[4] = (byte) ((RetCode >> 8) & 0xFF);
                    DataBuffer[5] = (byte) ((RetCode >> 0) & 0xFF);
                    DataBuffer[6] = (byte) (OutBuffer[0] >> 8);
                    DataBuffer[7] = (byte) (OutBuffer[1] >> 0);
                    DataLen = (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[8]) << 8) + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataBuffer[9]) << 0); //Got DataLen
                    // DataLen above 64 throws here, and the catch returns 0 instead of 0xF0F0.
                    System.arraycopy(OutBuffer, 0, DataBuffer, 10, DataLen);
                    OffSet = 10 + DataLen; //From OutBuffer[0] to DataBuffer[xx]
                    //Return out all data
                    OutDataLen = OffSet - 4;
                    DataBuffer[0] = (byte) ((OutDataLen >> 24) & 0xFF);
                    DataBuffer[1] = (byte) ((OutDataLen >> 16) & 0xFF);
                    DataBuffer[2] = (byte) ((OutDataLen >> 8) & 0xFF);
                    DataBuffer[3] = (byte) ((OutDataLen >> 0) & 0xFF);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_032 Out", DataBuffer, OffSet);
                    return RetCode;
                } catch (Exception APIEx) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", APIEx.toString());
                }
                return 0;
            }
        }
    }
}
