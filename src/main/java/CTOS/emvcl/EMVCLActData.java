package CTOS.emvcl;

/** Input of a transaction: start flag and the transaction data (TLV, tagNum tags). */
public class EMVCLActData {
	public byte start;
	public int tagNum;
	public int transactionDataLen;
	public byte[] transactionData;
}
