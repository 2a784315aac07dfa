package CTOS.emvcl;

/**
 * An AID and kernel id combination to confirm; the listener sets action (1 = update) and the
 * updated tag data.
 */
public class EMVCLAidKernelidConfirmation {
	public byte aidLen;
	public byte[] aid = new byte[16];
	public byte kernelIdLen;
	public byte[] kernelId = new byte[8];
	public byte[] tagData;
	public int tagDataLen;
	public byte action;
	public int updteTagDataLen;
	public byte[] updteTagData;
}
