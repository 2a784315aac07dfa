package CTOS.emvcl;

/** Tag data to set for one AID, kernel id and transaction type. */
public class EMVCLAidSetTagData {
	public byte aidLen;
	public byte[] aid;
	public byte kernelIdLen;
	public byte[] kernelId;
	public byte transactionType;
	public int tagDataLen;
	public byte[] tagData;
}
