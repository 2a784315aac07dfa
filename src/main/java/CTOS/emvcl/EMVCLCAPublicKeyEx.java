package CTOS.emvcl;

/** A CA public key with its RID, as loaded in batches by setCAPKEx. */
public class EMVCLCAPublicKeyEx {
	public int version;
	public byte action;
	public byte[] rid;
	public byte index;
	public int modulusLen;
	public byte[] modulus;
	public int exponentLen;
	public byte[] exponent;
	public byte[] hash;
}
