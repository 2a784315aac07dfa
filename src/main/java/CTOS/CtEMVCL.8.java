package CTOS;

import android.binder.aidl.IEMVCLAPI;
import android.util.Log;

/**
 * Client-side wrapper around the EMV contactless service: each call is packed into a byte buffer
 * and passed through IEMVCLAPI.serviceDispatch.
 */
public class CtEMVCL{
    
    /**
     * Every method builds a fixed request in a fresh buffer and sends it. It then decodes the
     * reply from that same buffer, so the service is expected to write its answer in place.
     */
    private class EMVCLClass {
        /**
         * Each method dereferences this inside a try block, so while it is null every call returns
         * -1 without touching the service.
         */
        private IEMVCLAPI mService = null;
	
        //MaskPANDigits1To6
        public final int maskPANDigits1To6( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskPANDigits1To6(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            // Fresh per call; the decoding below reads no further than index 14.
            byte[] abInBuf = new byte[8192];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                // Bytes 0-3 are a big-endian count of the bytes after them: 15 bytes written minus
                // 4 gives 11. It must be updated whenever the parameter block changes size.
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                // The cast keeps only the low 8 bits, so byte 7 carries 0x04 and the command bytes
                // go out as 00 00 16 04.
                abInBuf[7] = (byte)0x1604;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                // Bytes 8-11 form another big-endian 32-bit field, 3 here and 1 in
                // getLastErrorINTERNAL.
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = 1;
                // Byte 12 is the only request byte that differs between the four mask methods (1,
                // 2, 3, 4). Byte 13 is 1, ahead of the one-byte sbMask at byte 14.
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                // Any exception while building or dispatching, including a null mService, skips
                // reply decoding entirely.
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                // The service's own nonzero code wins over anything in the buffer, so callers
                // cannot tell it apart from a decoded value of the same number.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);           
                // An empty or negative length ends here with nReturn, which is 0 at this point.
                if((int)nReturn_Len <= 0 ) return nReturn;
                // Byte 10 gives the width in bytes of the result value, which starts at byte 11 in
                // big-endian order.
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // A one-byte result is sign-extended, so 0xFF returns -1. The wider cases are
                    // read unsigned, so 00 FF in the two-byte case returns 255.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    // Example: bytes 01 2C give 0x0100 + 0x2C = 300.
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    // A first byte of 0x80 or more sets the sign bit, so a four-byte result can
                    // come back negative.
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    // A width outside 0-4 is only logged, and the method returns 0, the same as a
                    // width of 0.
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                // A failure in debug logging does not change the result; the decoded value is
                // returned either way.
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskPANDigits1To6, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskPANDigits1To6

        //MaskPANDigits13To16
        public final int maskPANDigits13To16( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskPANDigits13To16(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[8192];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte)0x1604;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = 2;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());    
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            
            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);
            
                // The service's nonzero code is returned before the reply buffer is examined.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
            
                if((int)nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");                
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskPANDigits13To16, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskPANDigits13To16
	
	//MaskEXPDigits1To4
        public final int maskEXPDigits1To4( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskEXPDigits1To4(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[8192];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte)0x1604;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = 3;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());    
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            
            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);
            
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);           
            
                if((int)nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {            
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {            
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");                
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskEXPDigits1To4, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskEXPDigits1To4
	
	//MaskCSCDigits1To3
        public final int maskCSCDigits1To3( byte sbMask) {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","maskCSCDigits1To3(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[8192];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                abInBuf[3] = (byte)11;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                abInBuf[7] = (byte)0x1604;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                abInBuf[11] = (byte)3;
                
                /* Parameter */
                /* Para 1: byte sbMask */
                abInBuf[12] = 4;
                abInBuf[13] = 1;
                abInBuf[14] = sbMask;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                int nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
                if((int)nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                } else if (sbParamLengthBufLen == 0x01) {
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                EMVCLTool.Debugger.addInt("EMVCLClass", "maskCSCDigits1To3, Rtn", MyReturn);
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END maskCSCDigits1To3

        //getLastErrorINTERNAL
        public final int getLastErrorINTERNAL() {
            EMVCLTool.Debugger.c_addStr("EMVCLClass","getLastError(DP)");
            int nReturn = 0;
            int MyReturn = 0;
            byte[] abInBuf = new byte[8192];
            
            try {
                /* Packet Head */
                abInBuf[0] = (byte)0x00;
                abInBuf[1] = (byte)0x00;
                abInBuf[2] = (byte)0x00;
                // Only bytes 4-11 follow the length field, so the count is 8 instead of 11.
                abInBuf[3] = (byte)8;
                
                /* Command */
                abInBuf[4] = (byte)0x00;
                abInBuf[5] = (byte)0x00;
                abInBuf[6] = (byte)0x16;
                // As in the mask methods, the cast leaves 0x08 in byte 7, giving command bytes 00
                // 00 16 08.
                abInBuf[7] = (byte)0x1608;
                
                abInBuf[8] = (byte)0x00;
                abInBuf[9] = (byte)0x00;
                abInBuf[10] = (byte)0x00;
                // Nothing is written past index 11; the rest of the buffer stays zero.
                abInBuf[11] = (byte)1;
                
                /* Call EMVCL Service API */
                nReturn = mService.serviceDispatch(abInBuf);
            } catch (Exception eReturn) {
                MyReturn = -1;
                Log.d("EMVCLClass", eReturn.toString());
                return MyReturn;
            }

            /* Get Return Value */
            int val;
            byte sbParamLengthBufLen;
            int nReturn_Len;

            try {
                val = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[0]) << 24);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[1]) << 16);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[2]) << 8);
                val += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[3]) << 0);

                // The service's nonzero code is returned before the reply buffer is examined.
                if (nReturn != 0) return nReturn;

                /* Get Return Value */
                nReturn_Len = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[4]) << 24);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[5]) << 16);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[6]) << 8);
                nReturn_Len += (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[7]) << 0);          
                // An empty or negative reply length returns 0 here, the same value as a zero-width
                // result.
                if((int)nReturn_Len <= 0 ) return nReturn;
                sbParamLengthBufLen = abInBuf[10];
            } catch (Exception e) {
                MyReturn = nReturn;
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                /* Get Return Value */
                if (sbParamLengthBufLen == 0x00) {
                    // Unlike the mask methods, a zero width is set explicitly. The result is the
                    // same 0 either way.
                    MyReturn = 0;
                } else if (sbParamLengthBufLen == 0x01) {
                    // Sign-extended here, unlike the wider cases below.
                    MyReturn = abInBuf[11];
                } else if (sbParamLengthBufLen == 0x02) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 8) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x03) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 16) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 0) + MyReturn;
                } else if (sbParamLengthBufLen == 0x04) {
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[11]) << 24) + 0;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[12]) << 16) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[13]) << 8) + MyReturn;
                    MyReturn = (EMVCLTool.UnsignedConverter.unsignedByteToInt(abInBuf[14]) << 0) + MyReturn;
                } else {
                    Log.d("EMVCLClass", "Rtn code Len Error!");
                }
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            try {
                // Only the low 16 bits are logged. For example, 0x1A2B logs as "1A2B" and -1 as
                // "FFFF", while the full int is still returned.
                short shRtn = (short)MyReturn;
                Log.d("EMVCLClass", "shRtn : " + String.format("%02X", shRtn));
            } catch (Exception e) {
                Log.d("EMVCLClass", e.toString());
                return MyReturn;
            }

            return MyReturn; 
        } //END getLastErrorINTERNAL
    } //END EMVCLClass
}
