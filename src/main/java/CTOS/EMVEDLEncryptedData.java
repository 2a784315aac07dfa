package CTOS;

/**
 * The P2PE encrypted data and its KSN, filled by CtEMVEDL.getEncryption.
 */
public class EMVEDLEncryptedData {
	public int encryptedDataLen;
	public byte[] encryptedData;
	public int KSNLen;
	public byte[] KSN;
}
