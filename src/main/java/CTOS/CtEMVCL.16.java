package CTOS;
import CTOS.emvcl.EMVCLAppInfo;
import CTOS.emvcl.EMVCLAppListV2;
import CTOS.emvcl.EMVCLAppListV3;
import android.binder.aidl.IEMVCLCallback;

public class CtEMVCL {

    /**
     * EMVCL Class
     */
    private class EMVCLClass {

        /**
         * These are the listeners the callbacks below forward to. They are called without a null
         * check, so an unset listener raises a NullPointerException, which the callback's catch
         * logs before returning 0.
         */
        private IEventEMVCLAppListV2 internalEventAppListV2;
        private IEventEMVCLAppListV3 internalEventAppListV3;
        private IEventEMVCLNonEMVCard internalEventNonEMVCard;
        private IEventEMVCLPreNonEMVCard internalEventPreNonEMVCard;

        //region Internal Callback

        class internalCallback extends IEMVCLCallback.Stub {
            /**
             * Decodes an application list (V3), hands it to internalEventAppListV3 and writes the
             * reply back into the same array. The frame holds a 4-byte length that excludes
             * itself, 2 skipped bytes, a 4-byte list version and a 1-byte app count. Each app then
             * has a 4-byte version, label length and label, AID length and AID, IIN flag, length
             * and bytes, country code flag, length and bytes, and one priority byte. Any
             * exception, such as an index past the end of a short frame, is only logged, and 0 is
             * returned.
             */
            @Override
            public int eventEMVCLCB_Fun_017(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV3(Rsv17) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen;
                    int Rtn;
                    int AppIdx;
                    int Idx = 0;

                    // Lengths and versions are big-endian. Each byte goes through
                    // unsignedByteToInt, so a byte of 0x80 or more adds 128 to 255 rather than a
                    // negative value.
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    // The dump covers the length header plus the InLen bytes it announces; for
                    // example, an InLen of 20 logs 24 bytes.
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV3 In", InBuf, InLen + 4);
                    //Skip 2-byte field
                    Idx += 2;

                    EMVCLAppListV3 stAppListV3 = new EMVCLAppListV3();
                    stAppListV3.version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                    stAppListV3.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                    // The count is one unsigned byte, so there are at most 255 entries. A count of
                    // 0 gives an empty array, and the listener still runs.
                    stAppListV3.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                    stAppListV3.appInfo = new EMVCLAppInfo[stAppListV3.appNum];

                    for (AppIdx = 0; AppIdx < stAppListV3.appNum; AppIdx++) {
                        stAppListV3.appInfo[AppIdx] = new EMVCLAppInfo();
                        stAppListV3.appInfo[AppIdx].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                        stAppListV3.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                        stAppListV3.appInfo[AppIdx].appLabelLen = InBuf[Idx++];
                        // One extra byte holds a '\0' terminator after the copied label, so
                        // appLabel is always one longer than appLabelLen.
                        stAppListV3.appInfo[AppIdx].appLabel = new byte[stAppListV3.appInfo[AppIdx].appLabelLen + 1];
                        System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].appLabel, 0, stAppListV3.appInfo[AppIdx].appLabelLen);
                        stAppListV3.appInfo[AppIdx].appLabel[stAppListV3.appInfo[AppIdx].appLabelLen] = '\0';
                        Idx += stAppListV3.appInfo[AppIdx].appLabelLen;
                        stAppListV3.appInfo[AppIdx].aidLen = InBuf[Idx++];
                        stAppListV3.appInfo[AppIdx].aid = new byte[stAppListV3.appInfo[AppIdx].aidLen];
                        System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].aid, 0, stAppListV3.appInfo[AppIdx].aidLen);
                        Idx += stAppListV3.appInfo[AppIdx].aidLen;

                        // Any flag byte other than 0x01 counts as absent. The length byte after it
                        // is read either way, and its bytes are consumed whenever the length is
                        // non-zero, even when the flag says absent.
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV3.appInfo[AppIdx].issuerIdentificationNumberPresented = true;
                        } else {
                            stAppListV3.appInfo[AppIdx].issuerIdentificationNumberPresented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        // A zero length still yields an empty array rather than null.
                        stAppListV3.appInfo[AppIdx].issuerIdentificationNumber = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].issuerIdentificationNumber, 0, InLen);
                            Idx += InLen;
                        }
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = true;
                        } else {
                            stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2 = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV3.appInfo[AppIdx].issuerCountryCodeAlpha2, 0, InLen);
                            Idx += InLen;
                        }
                        // This priority byte ends each V3 entry. The V2 parser has no such byte,
                        // so the two layouts cannot be swapped.
                        stAppListV3.appInfo[AppIdx].applicationPriorityIndicator = InBuf[Idx++];
                    }
                    // All input must be read before this call, because the reply below overwrites
                    // the start of the same array, including the list header and the first entry.
                    Rtn = internalEventAppListV3.eventEMVCLAppListV3(stAppListV3);

                    //Out
                    int OutLen = 12;
                    // The reply is written over the request. Bytes 4-5 hold the low 16 bits of
                    // Rtn, bytes 6-7 the value 4, and bytes 8-11 appSelectedIndex, all big-endian.
                    // The array must hold at least 12 bytes.
                    byte OutBuf[] = InBuf;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV3, Rtn", Rtn);
                    Idx = 4;
                    OutBuf[Idx++] = (byte) (Rtn >> 8);
                    OutBuf[Idx++] = (byte) (Rtn >> 0);
                    OutBuf[Idx++] = 0x00;
                    OutBuf[Idx++] = 0x04;
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 24);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 16);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 8);
                    OutBuf[Idx++] = (byte) (stAppListV3.appSelectedIndex >> 0);

                    // The length header excludes its own 4 bytes, so 12 bytes in total gives a
                    // header of 8.
                    OutLen -= 4;
                    Idx = 0;
                    OutBuf[Idx++] = (byte) (OutLen >> 24);
                    OutBuf[Idx++] = (byte) (OutLen >> 16);
                    OutBuf[Idx++] = (byte) (OutLen >> 8);
                    OutBuf[Idx++] = (byte) (OutLen >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV3 Out", OutBuf, OutLen + 4);

                    // The listener's result is both returned and encoded in the reply, but only
                    // its low 16 bits reach the reply.
                    return Rtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }

                return 0;
            }

            /**
             * Reads the card type, asks internalEventNonEMVCard for a one-byte answer and writes
             * it back into the request array as a 4-byte TLV. The frame holds a 4-byte length, a
             * 2-byte length of a card-type block, the block, then a 2-byte capacity for the
             * returned TLV list. This always returns 0, and the outcome goes only in the reply.
             */
            @Override
            public int eventEMVCLCB_Fun_018(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLNonEMVCard(Rsv18) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen, InLen_TLV = 0;
                    short CardType = 0x0000;
                    byte NonEMVCard;
                    int Idx = 0;

                    //Total Data Length
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLNonEMVCard In", InBuf, InLen + 4);
                    //Card Type TLV Length
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //TLV: Card Type
                    if ((InLen_TLV < 3) || (InBuf[Idx] != 0x00) || (InBuf[Idx + 1] != 0x01)) {
                        //Not Support This TLV
                        EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLNonEMVCard, Knl not support analyzing card type", InLen_TLV);
                    } else {
                        //Analyze TLV: Card Tpye
                        CardType = (short) InBuf[Idx + 2];
                    }
                    // The block is skipped by its announced length whether or not it was parsed. A
                    // block shorter than 3 bytes, or not starting with 0x00 0x01, leaves CardType
                    // at 0. The length test keeps the read at Idx + 2 inside the block.
                    Idx += InLen_TLV;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLNonEMVCard, card type", CardType);
                    //OutBuf Real Maxmize Len
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //OutBuf
                    byte OutBuf[] = new byte[InLen_TLV + 512];
                    // Call Non-EMV Card callback
                    NonEMVCard = internalEventNonEMVCard.eventEMVCLNonEMVCard(CardType);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard, NonEMVCard ?", NonEMVCard);

                    //OutBuf
                    int OutLen = 8;
                    // The reply is written over the request, so the capacity must already have
                    // been read. From here on, bytes from offset 4 no longer hold input.
                    byte Tmp[] = InBuf;

                    // Bytes 4-5 are the status, 0x0000 unless the capacity check below replaces
                    // it.
                    Idx = 4;
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x00;
                    //Tag
                    OutBuf[0] = (byte) 0xAA;
                    OutBuf[1] = (byte) 0xAA;
                    //Tag Value Length
                    OutBuf[2] = 0x00;
                    //Tag Value
                    OutBuf[3] = NonEMVCard;
                    //TLV1: EMVCL TLV List
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x04;
                    // The 4-byte TLV is copied to bytes 8-11 only if the caller's capacity allows
                    // 4 bytes. OutLen then grows from 8 to 12 and the header becomes 8. Otherwise
                    // status 0x0F02 is set, no TLV follows, and the header becomes 4.
                    if ((OutLen - 4) <= InLen_TLV) {
                        //Tag + Tag Length + Tag Value
                        System.arraycopy(OutBuf, 0, Tmp, Idx, (OutLen - 4));
                        Idx += (OutLen - 4);
                        OutLen += (OutLen - 4);
                    } else {
                        //Out Buf Over Flow
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard OutBuf Overflow, MaxSize", InLen_TLV);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLNonEMVCard OutBuf Overflow, DataLen", (OutLen - 4));

                        //Overflow return code
                        Tmp[4] = 0x0F;
                        Tmp[5] = 0x02;
                    }
                    //Total Data Length
                    OutLen -= 4;
                    Idx = 0;
                    Tmp[Idx++] = (byte) (OutLen >> 24);
                    Tmp[Idx++] = (byte) (OutLen >> 16);
                    Tmp[Idx++] = (byte) (OutLen >> 8);
                    Tmp[Idx++] = (byte) (OutLen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLNonEMVCard Out", Tmp, OutLen + 4);
                    // 0 is returned on success and on every caught exception alike.
                    return 0;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            /**
             * Same frame and reply handling as eventEMVCLCB_Fun_018, but the card type goes to
             * internalEventPreNonEMVCard.
             */
            @Override
            public int eventEMVCLCB_Fun_019(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLPreNonEMVCard(Rsv19) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    byte[] InBuf = InData;
                    int InLen, InLen_TLV = 0;
                    short CardType = 0x0000;
                    byte PreNonEMVCard;
                    int Idx = 0;

                    //Total Data Length
                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard In", InBuf, InLen + 4);
                    //Card Type TLV Length
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //TLV: Card Type
                    if ((InLen_TLV < 3) || (InBuf[Idx] != 0x00) || (InBuf[Idx + 1] != 0x01)) {
                        //Not Support This TLV
                        EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLPreNonEMVCard, Knl not support analyzing card type", InLen_TLV);
                    } else {
                        //Analyze TLV: Card Tpye
                        CardType = (short) InBuf[Idx + 2];
                    }
                    Idx += InLen_TLV;
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventEMVCLPreNonEMVCard, card type", CardType);
                    //OutBuf Real Maxmize Len
                    InLen_TLV = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen_TLV += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    //OutBuf
                    byte OutBuf[] = new byte[InLen_TLV + 512];
                    // Call Pre Non-EMV Card callback
                    PreNonEMVCard = internalEventPreNonEMVCard.eventEMVCLPreNonEMVCard(CardType);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard, NonEMVCard ?", PreNonEMVCard);

                    //OutBuf
                    int OutLen = 8;
                    byte Tmp[] = InBuf;

                    Idx = 4;
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x00;
                    //Tag
                    OutBuf[0] = (byte) 0xAA;
                    OutBuf[1] = (byte) 0xAA;
                    //Tag Value Length
                    OutBuf[2] = 0x00;
                    //Tag Value
                    OutBuf[3] = PreNonEMVCard;
                    //TLV1: EMVCL TLV List
                    Tmp[Idx++] = 0x00;
                    Tmp[Idx++] = 0x04;
                    // Same capacity rule as in eventEMVCLCB_Fun_018: 4 bytes are needed, or else
                    // the status becomes 0x0F02 and the header 4.
                    if ((OutLen - 4) <= InLen_TLV) {
                        //Tag + Tag Length + Tag Value
                        System.arraycopy(OutBuf, 0, Tmp, Idx, (OutLen - 4));
                        Idx += (OutLen - 4);
                        OutLen += (OutLen - 4);
                    } else {
                        //Out Buf Over Flow
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard OutBuf Overflow, MaxSize", InLen_TLV);
                        EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard OutBuf Overflow, DataLen", (OutLen - 4));

                        //Overflow return code
                        Tmp[4] = 0x0F;
                        Tmp[5] = 0x02;
                    }
                    //Total Data Length
                    OutLen -= 4;
                    Idx = 0;
                    Tmp[Idx++] = (byte) (OutLen >> 24);
                    Tmp[Idx++] = (byte) (OutLen >> 16);
                    Tmp[Idx++] = (byte) (OutLen >> 8);
                    Tmp[Idx++] = (byte) (OutLen >> 0);

                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLPreNonEMVCard Out", Tmp, OutLen + 4);
                    return 0;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }

            /**
             * V2 counterpart of eventEMVCLCB_Fun_017 with the same frame and reply, except that
             * each entry ends after the country code with no priority byte.
             */
            @Override
            public int eventEMVCLCB_Fun_020(byte[] InData) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLAppListV2(Rsv20) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    //In
                    final byte[] InBuf = InData;
                    int InLen;
                    int Rtn;
                    int AppIdx;
                    int Idx = 0;

                    InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 24;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 16;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 8;
                    Idx += 1;
                    InLen += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx]) << 0;
                    Idx += 1;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV2 In", InBuf, InLen + 4);
                    //Skip 2-byte field
                    Idx += 2;

                    EMVCLAppListV2 stAppListV2 = new EMVCLAppListV2();
                    stAppListV2.version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                    stAppListV2.version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                    stAppListV2.appNum = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                    stAppListV2.appInfo = new EMVCLAppInfo[stAppListV2.appNum];
                    for (AppIdx = 0; AppIdx < stAppListV2.appNum; AppIdx++) {
                        stAppListV2.appInfo[AppIdx] = new EMVCLAppInfo();
                        stAppListV2.appInfo[AppIdx].version = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 24;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 16;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 8;
                        stAppListV2.appInfo[AppIdx].version += EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]) << 0;
                        stAppListV2.appInfo[AppIdx].appLabelLen = InBuf[Idx++];
                        stAppListV2.appInfo[AppIdx].appLabel = new byte[stAppListV2.appInfo[AppIdx].appLabelLen + 1];
                        System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].appLabel, 0, stAppListV2.appInfo[AppIdx].appLabelLen);
                        stAppListV2.appInfo[AppIdx].appLabel[stAppListV2.appInfo[AppIdx].appLabelLen] = '\0';
                        Idx += stAppListV2.appInfo[AppIdx].appLabelLen;
                        stAppListV2.appInfo[AppIdx].aidLen = InBuf[Idx++];
                        stAppListV2.appInfo[AppIdx].aid = new byte[stAppListV2.appInfo[AppIdx].aidLen];
                        System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].aid, 0, stAppListV2.appInfo[AppIdx].aidLen);
                        Idx += stAppListV2.appInfo[AppIdx].aidLen;

                        if (InBuf[Idx++] == 0x01) {
                            stAppListV2.appInfo[AppIdx].issuerIdentificationNumberPresented = true;
                        } else {
                            stAppListV2.appInfo[AppIdx].issuerIdentificationNumberPresented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV2.appInfo[AppIdx].issuerIdentificationNumber = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].issuerIdentificationNumber, 0, InLen);
                            Idx += InLen;
                        }
                        if (InBuf[Idx++] == 0x01) {
                            stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = true;
                        } else {
                            stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2Presented = false;
                        }
                        InLen = EMVCLTool.UnsignedConverter.unsignedByteToInt(InBuf[Idx++]);
                        stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2 = new byte[InLen];
                        if (InLen > 0) {
                            System.arraycopy(InBuf, Idx, stAppListV2.appInfo[AppIdx].issuerCountryCodeAlpha2, 0, InLen);
                            Idx += InLen;
                        }
                    }
                    // Input is fully read by this point, since the reply below reuses the same
                    // array from offset 0.
                    Rtn = internalEventAppListV2.eventEMVCLAppListV2(stAppListV2);

                    //Out
                    int OutLen = 12;
                    byte OutBuf[] = InBuf;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLAppListV2, Rtn", Rtn);
                    Idx = 4;
                    OutBuf[Idx++] = (byte) (Rtn >> 8);
                    OutBuf[Idx++] = (byte) (Rtn >> 0);
                    OutBuf[Idx++] = 0x00;
                    OutBuf[Idx++] = 0x04;
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 24);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 16);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 8);
                    OutBuf[Idx++] = (byte) (stAppListV2.appSelectedIndex >> 0);

                    OutLen -= 4;
                    Idx = 0;
                    OutBuf[Idx++] = (byte) (OutLen >> 24);
                    OutBuf[Idx++] = (byte) (OutLen >> 16);
                    OutBuf[Idx++] = (byte) (OutLen >> 8);
                    OutBuf[Idx++] = (byte) (OutLen >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLAppListV2 Out", OutBuf, OutLen + 4);

                    return Rtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }
        }

        //endregion
    }
}
