package CTOS.emvcl;

/**
 * Card data read after a pre-read: transaction data and requested tags in; selected AID, SELECT
 * responses and the card data out (lengths: capacity in, length out).
 */
public class EMVCLGetCardData {
	public int version;
	public int tagNum;
	public int transactionDataLen;
	public int requestedCardTagLen;
	public byte[] transactionData;
	public byte[] requestedCardTag;
	public short selectedAidLen;
	public short selectAidRspLen;
	public short selectPpseRspLen;
	public short gotCardDataLen;
	public byte[] selectedAid = new byte[16];
	public byte[] selectAidRsp = new byte[512];
	public byte[] selectPpseRsp = new byte[512];
	public byte[] gotCardData = new byte[1024];
}
