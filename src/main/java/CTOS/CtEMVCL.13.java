package CTOS;
import android.binder.aidl.IEMVCLCallback;

/**
 * Holds EMVCLClass, whose internalCallback answers binder callbacks by rewriting the caller's
 * buffer in place.
 */
public class CtEMVCL {

    /**
     * The three handlers are called from the callbacks below. pinCancelConfirmAction is the shared
     * result slot: the cancel-PIN worker thread writes it and a POLL status reads it, always
     * through the accessors guarded by syncTokenPinCancelConfirmAction.
     */
    private class EMVCLClass {


        private IEventEMVCLPinTryCounter internalEventPinTryCounter = null;
        private IEventEMVCLPinBypass internalEventPinBypass = null;
        private IEventEMVCLCancelPinConfirm internaleventCancelPinConfirm = null;
        private byte pinCancelConfirmAction = 0;

        /**
         * Each callback uses bBuf as both request and reply. The input starts with a 4-byte
         * big-endian length, and the reply is written over the same bytes, so every input field
         * must be read before offset 4 is overwritten. Any exception is logged and the method
         * returns 0, and bBuf may by then be partly rewritten.
         */
        class internalCallback extends IEMVCLCallback.Stub {

            /**
             * Request layout: a 4-byte length, then a 2-byte block length, then a 4-byte version
             * only when that block length is nonzero, then a 2-byte OutDataMaxSize. The version is
             * read only to advance the pointer. The byte returned by eventPinBypass goes into the
             * reply unchanged, at offset 5 of the encoded data.
             */
            @Override
            public int eventEMVCLCB_Fun_004(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventPinBypass(Rsv04) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    byte[] abP1, abP2;
                    abP1 = new byte[2];
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1, i1Len2 = 0;
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventPinBypass In", bBuf, i1Len1+4);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    if (i1Len2 > 0) {
                        int i1Ver = 0;
                        i1Ver = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        i1Ver += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    }
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    // The 32 spare bytes let the fixed writes to abP2[0..5] succeed even when
                    // OutDataMaxSize is 0. The real limit is checked against i1Len2 below.
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass","internalCB , OutDataMaxSize(2B)", i1Len2);
                    abP1[0] = internalEventPinBypass.eventPinBypass();           // Usable Range:abP1[2]

                    // From offset 4 onward the request's block length and version are overwritten,
                    // since they are no longer needed.
                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    int i1DataLen = 6;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x02;             // CTAQ PrimaryMsgSubtag
                    abP2[3] = 0;
                    abP2[4] = 0;
                    abP2[5] = abP1[0];
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    // An OutDataMaxSize below 6 gives Stag 0F 02 and no data bytes.
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinBypass OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinBypass OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    // The length field excludes its own 4 bytes. On success it is 4+2+2+6-4 = 10
                    // (00 00 00 0A). On overflow it is 4.
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventPinBypass Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }


            /* internalEventCancelPinConfirm Callback Process */

            Object syncTokenPinCancelConfirmAction = new Object();
            Object syncTokenExceptionOccurs = new Object();
            Object syncTokenThreadSN = new Object();

            void clearExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    exceptionOccursFlag = false;
                    return;
                }
            }
            void setExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    exceptionOccursFlag = true;
                    return;
                }
            }
            boolean getExceptionOccursFlag() {
                synchronized (syncTokenExceptionOccurs) {
                    return exceptionOccursFlag;
                }
            }
            /**
             * Only the callback methods read or replace this reference, and no lock guards it.
             * NEW_CALL sets it. POLL clears it once the worker has finished and an action is
             * stored.
             */
            Thread thCancelPinConfirm = null;
            /**
             * While this is true, POLL reports action 2 whatever the worker stored. NEW_CALL
             * clears it.
             */
            boolean exceptionOccursFlag = false;
            /**
             * This sequence number lets a newer request invalidate a worker that is still running.
             * Each worker takes a number when it starts, and CARD_REMOVED and unknown statuses
             * also increment it. An older worker then sees a mismatch and its result is dropped.
             */
            int intThreadSN = 0;
            int addThreadSN() {
                synchronized (syncTokenThreadSN) {
                    return ++intThreadSN;
                }
            }
            int getThreadSN() {
                synchronized (syncTokenThreadSN) {
                    return intThreadSN;
                }
            }
            void setPinCancelConfirmAction(byte action) {
                synchronized (syncTokenPinCancelConfirmAction) {
                    pinCancelConfirmAction = action;
                    return;
                }
            }
            byte getPinCancelConfirmAction() {
                synchronized (syncTokenPinCancelConfirmAction) {
                    return pinCancelConfirmAction;
                }
            }


            /**
             * Status codes: 0 (NEW_CALL) starts a worker that asks the application, and returns
             * action 0 at once. 1 (POLL) returns the stored action, which is 0 while no answer
             * exists yet. 2 (CARD_REMOVED) returns 16. Any other status returns 2. The reply
             * format matches eventEMVCLCB_Fun_004.
             */
            @Override
            public int eventEMVCLCB_Fun_005(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm(Rsv05) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1 = 0, i1Len2 = 0;
                    byte[] abP2;

                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventCancelPinConfirm In", bBuf, i1Len1 + 4);
                    int iVer = 0;
                    byte bPStatus, bPActionCode = 16;       // default 16
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    // The status byte is read in both branches. With a zero block length it is
                    // taken from the byte where the version would otherwise start.
                    if (i1Len2 > 0) {
                        iVer = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                        bPStatus = bBuf[i1InPtr++];
                    }
                    else{
                        bPStatus = bBuf[i1InPtr++];
                    }
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventCancelPinConfirm, version", iVer);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventCancelPinConfirm, status", bPStatus);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", i1Len2);

                    /* Bypass AP if NULL */
                    if (internaleventCancelPinConfirm == null) {
                        // With no handler, no worker is started and action 2 is returned directly.
                        EMVCLTool.Debugger.addStr("EMVCLClass","eventCancelPinConfirm, Err! internaleventCancelPinConfirm Null");
                        bPActionCode = 2;
                        setPinCancelConfirmAction(bPActionCode);
                    }else {
                        int iThreadSN = 0;
                        switch (bPStatus) {
                            /* NEW_CALL */
                            case 0:
                                // Resetting the action to 0 before starting the worker marks the
                                // answer as pending, so a POLL that arrives before the worker
                                // finishes sees 0.
                                setPinCancelConfirmAction((byte) 0);
                                clearExceptionOccursFlag();
                                // An older worker that is still running is only logged, not
                                // stopped. Its result is discarded once the new worker has taken a
                                // higher sequence number.
                                if ((thCancelPinConfirm != null) && (thCancelPinConfirm.isAlive())) {
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Previous One Not Complete Normally");
                                }
                                thCancelPinConfirm = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int intThreadSNBack = 0;
                                        // The number is taken inside run(), when the thread
                                        // actually starts, not when start() is called.
                                        intThreadSNBack = addThreadSN();
                                        EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Go AP. (Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ")");
                                        // bPStatus is always 0 here, because this thread is
                                        // created only in the NEW_CALL case.
                                        byte bPinCANCEL = internaleventCancelPinConfirm.eventCancelPinConfirm(bPStatus);
                                        EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Exit AP Return Action(Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ")", bPinCANCEL);

                                        // Only 1 and 2 are passed on. Any other value from the
                                        // application, including 0, becomes 2, so a stored worker
                                        // result never leaves the action at pending.
                                        switch (bPinCANCEL) {
                                            case 1:
                                            case 2:
                                                break;
                                            default:
                                                EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Action Not Allowed -> Set To Cancel PIN");
                                                bPinCANCEL = 2;
                                                break;
                                        }
                                        int intThreadSNBack2 = getThreadSN();
                                        // The result is stored only if no newer worker, card
                                        // removal or unknown status has bumped the number in the
                                        // meantime.
                                        if (intThreadSNBack == intThreadSNBack2) {
                                            setPinCancelConfirmAction(bPinCANCEL);
                                        } else {        // Ignore old thread return
                                            EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Old Thread Ignore!" +
                                                    "(Thread id:" + Thread.currentThread().getId() + ", SN:" + intThreadSNBack + ", Newest SN:" + intThreadSNBack2 + ")");
                                        }
                                    }   // run
                                });
                                thCancelPinConfirm.setUncaughtExceptionHandler(h);
                                thCancelPinConfirm.start();
                                bPActionCode = 0;
                                break;

                            /* POLL */
                            case 1:
                                if (thCancelPinConfirm != null) {
                                    if (getExceptionOccursFlag()) {
                                        EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Exception Occurs in AP! -> Ignore AP Return, Set To Cancel PIN");
                                        setPinCancelConfirmAction((byte) 2);
                                    }
                                    bPActionCode = getPinCancelConfirmAction();
                                    boolean boolIsAlive = thCancelPinConfirm.isAlive();
                                    EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm Poll Check, Action", bPActionCode);
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm Poll Check, Thread isAlive :" + String.valueOf(boolIsAlive));
                                    // The thread is kept while the action is 0 or the thread is
                                    // still alive, so later POLLs keep reading. Once it is
                                    // cleared, a further POLL takes the branch below and returns
                                    // 2.
                                    if ((bPActionCode != 0) && !boolIsAlive) {      // If Thread Complete (not alive) and Action is assigned, clear current Thread
                                        thCancelPinConfirm = null;
                                    }
                                } else {
                                    EMVCLTool.Debugger.addStr("EMVCLClass", "eventCancelPinConfirm, Err! Poll Check But Thread Not Exist-> Set To Cancel PIN");
                                    setPinCancelConfirmAction((byte) 2);
                                    bPActionCode = 2;
                                }
                                break;

                            /* CARD_REMOVED */
                            case 2:
                                // Bumping the number makes a running worker's late answer be
                                // ignored, so the stored 16 stays.
                                iThreadSN = addThreadSN();
                                bPActionCode = 16;
                                setPinCancelConfirmAction(bPActionCode);
                                EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Card Removed Return Action(Thread id:" + Thread.currentThread().getId() + ", SN:" + iThreadSN + ")", bPActionCode);
                                break;

                            default:
                                // Bumping the number here also discards any running worker's late
                                // answer, so the stored 2 stays.
                                iThreadSN = addThreadSN();
                                EMVCLTool.Debugger.addInt("EMVCLClass", "eventCancelPinConfirm, Unknown Status From SecuModu -> Set To Cancel PIN", bPStatus);
                                bPActionCode = 2;
                                setPinCancelConfirmAction(bPActionCode);
                                break;
                        }
                    }

                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    int i1DataLen = 6;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x02;             // CTAQ PrimaryMsgSubtag
                    abP2[3] = 0;
                    abP2[4] = 0;
                    abP2[5] = bPActionCode;
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    // As in eventEMVCLCB_Fun_004, an OutDataMaxSize below 6 gives Stag 0F 02 with
                    // no data, and the length field becomes 10 on success or 4 on overflow.
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventCancelPinConfirm OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventCancelPinConfirm OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventCancelPinConfirm Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }//eventEMVCLCB_Fun_005


            /**
             * After skipping bytes 4..5, this reads two 4-byte fields whose values are not used
             * afterwards. The reply carries F0F0 in bytes 4..5, and the same value is returned.
             */
            @Override
            public int eventEMVCLCB_Fun_006(byte[] bBuf) {
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventEMVCLCB_Fun_006 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 10, i1Len1, i1Len2 = 0;
                    int iRtn = 0xF0F0;              // Return code
                    byte[] abP2;
                    abP2 = new byte[64];     // Allocate by OutDataMaxSize + extra
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_006 In", bBuf, i1Len1 + 4);
                    i1InPtr += 2;                   // Skip bBuf[4..5]
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;

                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB eventEMVCLCB_Fun_006, Rtn", iRtn);
                    bBuf[4] = (byte) (iRtn >> 8);
                    bBuf[5] = (byte) (iRtn >> 0);
                    // abP2 is freshly allocated and all zero, so bytes 6 and 7 are written as 0.
                    bBuf[6] = (byte) (abP2[0] >> 8);
                    bBuf[7] = (byte) (abP2[1] >> 0);
                    // bBuf[8..9] still hold the input bytes at that position, which are the low
                    // half of the field read at offset 6. They set how many zero bytes are copied
                    // to offset 10. Example: 00 10 copies 16 bytes and gives a length field of
                    // 10+16-4 = 22. A count above 64, the size of abP2, throws, and the method
                    // then returns 0 instead of F0F0.
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[8]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[9]) << 0;
                    System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1Len2);
                    i1Len1 = i1OutPtr + i1Len2;       // Len + Stag + Subtag + DataLen + Data
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventEMVCLCB_Fun_006 Out", bBuf, i1Len1 + 4);
                    return iRtn;
                } catch (Exception e) {
                    EMVCLTool.Debugger.addStr("EMVCLClass", e.toString());
                }
                return 0;
            }


            /* internalEventPinTryCounter Callback Process */
            @Override
            public int eventEMVCLCB_Fun_007(byte[] bBuf) {
                // Request layout: a 4-byte length, then a 2-byte block length, then, only when
                // that length is nonzero, a 4-byte version and the PIN try counter byte. With a
                // zero block length the handler receives 0. Next comes a 2-byte OutDataMaxSize.
                // The handler's return value is not used.
                EMVCLTool.Debugger.addStr("EMVCLClass", "eventPinTryCounter(Rsv07) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                try {
                    int i1InPtr = 0, i1OutPtr = 8, i1Len1, i1Len2 = 0;
                    byte[] abP2;
                    i1Len1 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len1 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    EMVCLTool.Debugger.addHex("EMVCLClass", "internalCB eventPinTryCounter In", bBuf, i1Len1 + 4);

                    int iVer = 0;
                    byte bPTC = 0;
                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    if (i1Len2 > 0) {
                        iVer = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 24;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 16;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                        iVer += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                        bPTC = bBuf[i1InPtr++];
                    }
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventPinTryCounter, version", iVer);
                    EMVCLTool.Debugger.addInt("EMVCLClass", "  eventPinTryCounter, bPTC", bPTC);

                    i1Len2 = EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 8;
                    i1Len2 += EMVCLTool.UnsignedConverter.unsignedByteToInt(bBuf[i1InPtr++]) << 0;
                    abP2 = new byte[i1Len2 + 32];       // Allocate by OutDataMaxSize + extra
                    EMVCLTool.Debugger.addInt("EMVCLClass", "internalCB , OutDataMaxSize(2B)", i1Len2);

                    internalEventPinTryCounter.eventPinTryCounter(bPTC);

                    bBuf[4] = 0;                    // Stag[0..1]
                    bBuf[5] = 0;
                    // The reply is a fixed 3-byte block AA AA 00, so an OutDataMaxSize below 3
                    // gives Stag 0F 02.
                    int i1DataLen = 3;              // Encoded Data Length
                    abP2[0] = (byte) 0xAA;      // PrimaryMsgTag[0..1]
                    abP2[1] = (byte) 0xAA;
                    abP2[2] = 0x00;             // CTAQ PrimaryMsgSubtag
                    // abP2(Encoded Data) = {PrimaryMsgTag, PrimaryMsgSubTag, PrimaryMsgLen, PrimaryMsgData, ..., PrimaryMsgLen, PrimaryMsgData}
                    bBuf[6] = (byte) (i1DataLen >> 8);
                    bBuf[7] = (byte) (i1DataLen >> 0);
                    if (i1DataLen <= i1Len2) {
                        System.arraycopy(abP2, 0, bBuf, i1OutPtr, i1DataLen);
                        i1Len1 = 4 + 2 + 2 + i1DataLen;       // Len + Stag + EncodeDataLen + Data
                    } else {
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinTryCounter OutBuf Overflow, MaxSize", i1Len2);
                        EMVCLTool.Debugger.addInt("EMVCLClass","internalCB eventPinTryCounter OutBuf Overflow, DataLen", i1DataLen);
                        bBuf[4] = 0x0F;             // Error in Stag
                        bBuf[5] = 0x02;             // Data Overflow
                        i1Len1 = 4 + 2 + 2;         // Len + Stag + EncodeDataLen
                    }
                    // On success the length field is 4+2+2+3-4 = 7. On overflow it is 4.
                    i1Len1 -= 4;
                    bBuf[0] = (byte) (i1Len1 >> 24);
                    bBuf[1] = (byte) (i1Len1 >> 16);
                    bBuf[2] = (byte) (i1Len1 >> 8);
                    bBuf[3] = (byte) (i1Len1 >> 0);
                    EMVCLTool.Debugger.addHex("EMVCLClass","internalCB eventPinTryCounter Out", bBuf, i1Len1+4);
                    return 0;
                }catch(Exception e){
                    EMVCLTool.Debugger.addStr("EMVCLClass",e.toString());
                }
                return 0;
            }

        }
    }
}
