package CTOS.emvcl;

/** Default kernel ids of AIDs: aidNum entries of AID and kernel id. */
public class EMVCLDefAIDKenrel {
	public int aidNum;
	public byte[] aidLen;
	public byte[][] aid;
	public byte[] kernelIdLen;
	public byte[][] kernelId;
}
