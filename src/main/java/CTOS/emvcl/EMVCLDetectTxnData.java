package CTOS.emvcl;

/**
 * Pre-read of a card: transaction data in, selected AID and the SELECT AID / PPSE responses out
 * (lengths: capacity in, length out).
 */
public class EMVCLDetectTxnData {
	public int tagNum;
	public int transactionDataLen;
	public byte[] transactionData;
	public byte selectedAidLen;
	public byte[] selectedAid = new byte[16];
	public int selectAidRspLen;
	public byte[] selectAidRsp = new byte[512];
	public int selectPpseRspLen;
	public byte[] selectPpseRsp = new byte[512];
}
