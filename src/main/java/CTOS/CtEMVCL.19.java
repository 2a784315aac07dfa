package CTOS;
import android.binder.aidl.IEMVCLCallback;

public class CtEMVCL {
    private class EMVCLClass {
        /**
         * Binder callback stub. Handlers 033 to 039 share one body and differ only in their log
         * tags, so any change to the frame handling has to be made in all seven.
         */
        class internalCallback extends IEMVCLCallback.Stub {
            /**
             * Rewrites the caller's buffer in place as a reply frame. Bytes 0..3 hold a big-endian
             * length that excludes those four bytes, bytes 4..7 are overwritten here, bytes 8..9
             * give the payload length, and the payload starts at byte 10. Returns 0xF0F0 when the
             * frame was rewritten and 0 when any exception was caught.
             */
            @Override
            public int eventEMVCLCB_Fun_033(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_033 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    // A fresh array, so every byte is zero. The copied payload and bytes 6 and 7
                    // are therefore always zero.
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    // The four prefix bytes are combined most significant first.
                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_033 In", data, inDatalen + 4);  // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    // Reading up to byte 13 makes a buffer shorter than 14 bytes throw here,
                    // before any write. The caller's buffer is then left unchanged and 0 is
                    // returned.
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_033, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    // The cast keeps only the low eight bits, so byte 5 receives 0xF0, the same as
                    // byte 4.
                    data[5] = (byte) (0xF0F0);
                    // outData[0] and outData[1] are zero, so both bytes are always written as 0.
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    // The payload length comes from the caller's bytes 8 and 9, which this method
                    // never overwrites, so the reply keeps whatever the caller sent there.
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // Throws when DataLen exceeds 64, the size of outData, or when data holds
                    // fewer than 10 + DataLen bytes. By then bytes 4..7 are already rewritten
                    // while the length prefix still holds the input value, and 0 is returned.
                    System.arraycopy(outData, 0, data, 10, DataLen);
                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    // For example, DataLen 0x0012 = 18 gives outDataLen 28, so the prefix becomes
                    // 24, written as 00 00 00 18.
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_033 Out", data, outDataLen);
                    // Only this path returns 0xF0F0. Every caught exception falls through to
                    // return 0.
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    // Exceptions are only logged. Any bytes already written stay in the buffer.
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_034(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_034 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_034 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_034, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_034 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_035(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_035 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_035 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_035, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_035 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_036(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_036 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_036 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_036, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_036 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_037(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_037 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_037 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_037, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_037 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_038(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_038 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_038 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_038, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_038 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
            /**
             * Same frame handling as eventEMVCLCB_Fun_033: in-place rewrite, 0xF0F0 on success, 0
             * on any caught exception.
             */
            @Override
            public int eventEMVCLCB_Fun_039(byte[] data)
            {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_039 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try
                {
                    byte[] outData = new byte[64];
                    int inDatalen = 0;

                    inDatalen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[0]) << 24;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[1]) << 16;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[2]) << 8;
                    inDatalen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[3]) << 0;

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_039 In", data, inDatalen + 4); // 4 bytes = data length

                    // header bytes 6..13 are read but not used by this callback
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[6]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[7]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[10]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[11]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[12]);
                    EMVCLTool.UnsignedConverter.unsignedByteToInt(data[13]);

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_039, Rtn", 0xF0F0);

                    data[4] = (byte) (0xF0);
                    data[5] = (byte) (0xF0F0);
                    data[6] = (byte) (outData[0] >> 8);
                    data[7] = (byte) (outData[1] >> 0);
                    int DataLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(data[8]) << 8;
                    DataLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(data[9]) << 0;

                    // As in eventEMVCLCB_Fun_033, a DataLen above 64 throws here after bytes 4..7
                    // were rewritten but before the prefix is updated.
                    System.arraycopy(outData, 0, data, 10, DataLen);

                    int outDataLen = 10 + DataLen;  // 10 header bytes
                    inDatalen = outDataLen - 4;
                    data[0] = (byte)(inDatalen >> 24);
                    data[1] = (byte)(inDatalen >> 16);
                    data[2] = (byte)(inDatalen >> 8);
                    data[3] = (byte)(inDatalen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_039 Out", data, outDataLen);
                    return (0xF0F0);
                }
                catch (Exception ex)
                {
                    EMVCLTool.Debugger.addStr("EMVCLClass", ex.toString());
                }

                return (0);
            }
        }
    }
}
