package CTOS.emvcl;

/**
 * Outcome of a contactless transaction: sid, date and time, track 1/2 data, chip (TLV) data and
 * additional data.
 */
public class EMVCLRcDataEx {
	public byte sid;
	public byte[] dateTime = new byte[15];
	public byte track1Len;
	public byte[] track1Data = new byte[128];
	public byte track2Len;
	public byte[] track2Data = new byte[128];
	public int chipDataLen;
	public byte[] chipData = new byte[4096];
	public int additionalDataLen;
	public byte[] additionalData = new byte[4096];
}
