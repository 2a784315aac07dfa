package CTOS.emv;

/**
 * The encrypted manual entry with its checksum and KSN, and the same for the additional entry.
 */
public class EMVManualEntryEncryptedData {
	public int encryptedDataLen, checksumLen, KSNLen;
	public byte[] encryptedData, checksum, KSN;
	public int additionalEncryptedDataLen, additionalChecksumLen, additionalKSNLen;
	public byte[] additionalEncryptedData, additionalChecksum, additionalKSN;
}
