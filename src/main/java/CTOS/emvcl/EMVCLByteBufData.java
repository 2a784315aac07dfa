package CTOS.emvcl;

/** A byte buffer and the count of its valid bytes. */
public class EMVCLByteBufData {
	public int dataLen;
	public byte[] dataBuf;
}
