package CTOS.emvcl;

/**
 * Tag data of one AID, kernel id and transaction type; tagDataLen is the capacity going in and the
 * length coming back.
 */
public class EMVCLAidGetTagData {
	public byte aidLen;
	public byte[] aid;
	public byte kernelIdLen;
	public byte[] kernelId;
	public byte transactionType;
	public int tagDataLen;
	public byte[] tagData = new byte[1024];
}
