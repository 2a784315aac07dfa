package CTOS;
import CTOS.emvcl.EMVCLSecureDataInfo;

import android.binder.aidl.IEMVCLAPI;
import android.util.Log;

public class CtEMVCL {

  /**
   * Each method packs a request into one 8192-byte buffer and sends it through mService. Bytes 0–3
   * hold the header length, bytes 4–7 the request code, bytes 8–11 the payload length, and the
   * payload starts at 12. The reply is then read back from the same buffer.
   */
  private class EMVCLClass {
    // 宣告呼叫遠端aidl宣告的interface
    private IEMVCLAPI mService = null;

    // 加密info set
    public final int secureDataEncryptInfoSet(EMVCLSecureDataInfo secureDataInfo) {
      String TAG = "EMVCLClass";

      EMVCLTool.Debugger.c_addStr(TAG, "secureDataEncryptInfoSet(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      // Only 8180 bytes fit after the 12-byte prefix. A longer payload throws
      // ArrayIndexOutOfBoundsException, and the method returns -1.
      byte[] pBuf = new byte[8192];
      int Idx = 0;
      int SvcID;
      final int iAddr = 12;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        // These are the four bytes of the request code. The three methods differ only in the last
        // byte: 0x01, 0x02 or 0x03.
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x01;

        // payload positions are relative to iAddr
        Idx = 0;

        // Ints are written most significant byte first, so version 3 goes out as 00 00 00 03.
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.version >> 0);

        pBuf[iAddr + Idx++] = secureDataInfo.keyType;

        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeySet >> 0);

        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 24);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 16);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 8);
        pBuf[iAddr + Idx++] = (byte) (secureDataInfo.cipherKeyIndex >> 0);

        pBuf[iAddr + Idx++] = secureDataInfo.cipherMethod;

        pBuf[iAddr + Idx++] = secureDataInfo.ICVLen;
        // ICVLen is a signed byte, so 0x80–0xFF skip the copy while the length byte is still sent.
        // If ICV is shorter than ICVLen, arraycopy throws and -1 is returned.
        if (secureDataInfo.ICVLen > 0) {
          System.arraycopy(
              secureDataInfo.ICV,
              0,
              pBuf,
              (int) iAddr + Idx,
              (int) (secureDataInfo.ICVLen));
          Idx += secureDataInfo.ICVLen;
        }

        pBuf[iAddr + Idx++] = secureDataInfo.SKLen;
        if (secureDataInfo.SKLen > 0) {
          System.arraycopy(
              (Object) secureDataInfo.SK,
              0,
              (Object) pBuf,
              (int) iAddr + Idx,
              (int) (secureDataInfo.SKLen));
          Idx += secureDataInfo.SKLen;
        }

        // Without the version 3 block the payload is 21 + ICVLen + SKLen bytes.
        pBuf[iAddr + Idx++] = secureDataInfo.checksumType;
        pBuf[iAddr + Idx++] = secureDataInfo.paddingMethod;
        pBuf[iAddr + Idx++] = secureDataInfo.LRCIncluded;
        pBuf[iAddr + Idx++] = secureDataInfo.SS_ESIncluded;
        pBuf[iAddr + Idx++] = secureDataInfo.isKSNFixed;

        // Version 3 and above appends 16 + macICVLen bytes. With ICVLen 8, SKLen 0 and macICVLen 8
        // the payload is 53 bytes and the header length is 61.
        if (secureDataInfo.version >= 3) {

          // Only the low eight bits of these fields are sent.
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.derivedKeyUsage;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.derivedKeyType;

          pBuf[iAddr + Idx++] = secureDataInfo.macPara;
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 24);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 16);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 8);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeySet >> 0);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 24);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 16);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 8);
          pBuf[iAddr + Idx++] = (byte) (secureDataInfo.macCipherKeyIndex >> 0);
          pBuf[iAddr + Idx++] = secureDataInfo.macCipherMethod;

          pBuf[iAddr + Idx++] = secureDataInfo.macICVLen;
          if (secureDataInfo.macICVLen > 0) {
            System.arraycopy(
                secureDataInfo.macICV,
                0,
                pBuf,
                (int) iAddr + Idx,
                (int) (secureDataInfo.macICVLen));
            Idx += secureDataInfo.macICVLen;
          }

          pBuf[iAddr + Idx++] = secureDataInfo.macIsKSNFixed;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.macDerivedKeyUsage;
          pBuf[iAddr + Idx++] = (byte) secureDataInfo.macDerivedKeyType;
        }

        // header length counts everything after the first four bytes
        HeadLen[i = (int) 0] = (byte) (Idx + 8 >> 24);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 16);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 8);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 0);
        pBuf[i + 0] = HeadLen[i];

        // The data length is the payload size Idx alone, without the 12-byte prefix.
        DataLen[i = (int) 0] = (byte) (Idx >> 24);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (Idx >> 16);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (Idx >> 8);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (Idx >> 0);
        pBuf[i + 8] = DataLen[i];

        // If mService is null, this throws NullPointerException before Rtn changes, so -1 is
        // returned.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        // A nonzero dispatch result is returned as is, and the reply buffer is not read.
        if (Rtn != 0) {
          return Rtn;
        }

        // Reply bytes 4–7 hold the reply length. Zero, or a value with the top bit set, means
        // there is no return code, and 0 is returned.
        DataLen[i = (int) 0] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        // Reply byte 10 (4 + 4 + 2) says how many return-code bytes follow it, from 0 to 4.
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            // A single byte is taken signed, so 0xFF gives -1. The wider cases below are assembled
            // unsigned.
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            // With the top bit set the int wraps, so FF FF FF FF gives -1.
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          // Any other count only logs, and Rtn keeps the 0 from the dispatch.
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "secureDataEncryptInfoSet, Rtn", Rtn);

      } catch (Exception e) {
        // An exception before dispatch leaves -1. An exception after it returns the value Rtn
        // already holds.
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }

    // 白名單set
    public final int whitelistSet(byte index, byte[] CardNum, int CardNumLength) {
      String TAG = "EMVCLClass";

      EMVCLTool.Debugger.c_addStr(TAG, "whitelistSet(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      byte[] pBuf = new byte[8192];
      int Idx = 0;
      int SvcID;
      final int iAddr = 12;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x02;

        // payload positions are relative to iAddr
        Idx = 0;

        // The payload is the index byte, a four-byte length, then the card number bytes.
        pBuf[iAddr + Idx++] = (byte) index;

        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 24);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 16);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 8);
        pBuf[iAddr + Idx++] = (byte) (CardNumLength >> 0);

        // CardNum must hold at least CardNumLength bytes, or arraycopy throws and -1 is returned.
        // A length of zero or less sends no number bytes.
        if (CardNumLength > 0) {
          System.arraycopy(
              (Object) CardNum, 0, (Object) pBuf, (int) iAddr + Idx, (int) (CardNumLength));
          Idx += CardNumLength;
        }

        // header length counts everything after the first four bytes
        HeadLen[i = (int) 0] = (byte) (Idx + 8 >> 24);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 16);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 8);
        pBuf[i + 0] = HeadLen[i];
        HeadLen[i += (int) 1] = (byte) (Idx + 8 >> 0);
        pBuf[i + 0] = HeadLen[i];

        // data length: index byte, length field and the card number
        DataLen[i = (int) 0] = (byte) (CardNumLength + 5 >> 24);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (CardNumLength + 5 >> 16);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (CardNumLength + 5 >> 8);
        pBuf[i + 8] = DataLen[i];
        DataLen[i += (int) 1] = (byte) (CardNumLength + 5 >> 0);
        pBuf[i + 8] = DataLen[i];

        // The reply is decoded the same way as in secureDataEncryptInfoSet.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        if (Rtn != 0) {
          return Rtn;
        }

        DataLen[i = (int) 0] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "whitelistSet, Rtn", Rtn);

      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }

    // 用於設定遮罩字元
    public final int setMaskChar(byte maskChar) {
      String TAG = "EMVCLClass";

      EMVCLTool.Debugger.c_addStr(TAG, "setMaskChar(DP)");

      // stays -1 when the request cannot be built or dispatched
      int Rtn = -1;
      byte[] pBuf = new byte[8192];
      int Idx = 0;
      int SvcID;
      final int iAddr = 12;
      byte[] HeadLen = new byte[4];
      byte[] DataLen = new byte[4];
      int i;

      try {
        pBuf[4 + Idx++] = (byte) 0;
        pBuf[4 + Idx++] = (byte) 0x00;

        pBuf[4 + Idx++] = (byte) 0x16;
        pBuf[4 + Idx++] = (byte) 0x03;

        // payload positions are relative to iAddr
        Idx = 0;

        // The payload is this single byte, so both length fields below are constants.
        pBuf[iAddr + Idx++] = maskChar;

        // 9 is the 8 bytes of request code and data length plus the one payload byte.
        HeadLen[0] = (byte) (9 >> 24);
        pBuf[0 + 0] = HeadLen[0];
        HeadLen[0 + 1] = (byte) (9 >> 16);
        pBuf[0 + 1] = HeadLen[0 + 1];
        HeadLen[0 + 2] = (byte) (9 >> 8);
        pBuf[0 + 2] = HeadLen[0 + 2];
        HeadLen[0 + 3] = (byte) (9 >> 0);
        pBuf[0 + 3] = HeadLen[0 + 3];

        // The data length of 1 covers only the mask character.
        DataLen[0] = (byte) (1 >> 24);
        pBuf[8] = DataLen[0];
        DataLen[0 + 1] = (byte) (1 >> 16);
        pBuf[8 + 1] = DataLen[0 + 1];
        DataLen[0 + 2] = (byte) (1 >> 8);
        pBuf[8 + 2] = DataLen[0 + 2];
        DataLen[0 + 3] = (byte) (1 >> 0);
        pBuf[8 + 3] = DataLen[0 + 3];

        // The reply is decoded the same way as in secureDataEncryptInfoSet.
        Rtn = this.mService.serviceDispatch(pBuf);

        SvcID =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[0 + 3]) << 0);

        if (Rtn != 0) {
          return Rtn;
        }

        DataLen[i = (int) 0] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];
        DataLen[i += (int) 1] = pBuf[4 + i];

        i =
            (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[0]) << 24)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[1]) << 16)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[2]) << 8)
                + (EMVCLTool.UnsignedConverter.unsignedByteToInt(DataLen[3]) << 0);
        if (i <= 0) {

          return Rtn;
        }

        i = 4;
        Idx = i + i + 2;
        switch (pBuf[Idx]) {
          case 0:
            break;
          case 1:
            Rtn = pBuf[Idx + 1];
            break;
          case 2:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 0);
            break;
          case 3:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 0);
            break;
          case 4:
            Rtn =
                (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 1]) << 24)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 2]) << 16)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 3]) << 8)
                    + (EMVCLTool.UnsignedConverter.unsignedByteToInt(pBuf[Idx + 4]) << 0);
            break;
          default:
            Log.d(TAG, "Rtn code Len Error!");
            break;
        }

        EMVCLTool.Debugger.addInt(TAG, "setMaskChar, Rtn", Rtn);

      } catch (Exception e) {
        Log.d(TAG, e.toString());
      }

      return Rtn;
    }
  }
}
