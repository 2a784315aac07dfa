package CTOS.emvcl;

/** A command APDU sent to the card and its response. */
public class EMVCLOutputCardApdu {
	public int version;
	public int txApduLen;
	public byte[] txApdu;
	public int rxApduLen;
	public byte[] rxApdu;
}
