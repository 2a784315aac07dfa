package CTOS.emvcl;

/** The AID / kernel id / transaction type combinations the kernel holds. */
public class EMVCLAidCombinationList {
	public int version;
	public int combinationNum;
	public byte[] aidLen = new byte[64];
	public byte[][] aid = new byte[64][16];
	public byte[] kernelIdLen = new byte[64];
	public byte[][] kernelId = new byte[64][8];
	public byte[] transactionType = new byte[64];
}
