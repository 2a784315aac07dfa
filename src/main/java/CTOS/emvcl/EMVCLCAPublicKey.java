package CTOS.emvcl;

/** A CA public key of one RID and index. */
public class EMVCLCAPublicKey {
	public byte action;
	public byte index;
	public int modulusLen;
	public byte[] modulus = new byte[248];
	public int exponentLen;
	public byte[] exponent = new byte[3];
	public byte[] hash = new byte[20];
}
