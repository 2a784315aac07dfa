package CTOS.emv;

/**
 * The tracks of the last secure swipe, encrypted, each with its checksum and KSN.
 */
public class EMVMSREncryptedTracks {
	public int track1EncryptedDataLen, track1ChecksumLen, track1KSNLen;
	public byte[] track1EncryptedData, track1Checksum, track1KSN;
	public int track2EncryptedDataLen, track2ChecksumLen, track2KSNLen;
	public byte[] track2EncryptedData, track2Checksum, track2KSN;
	public int track3EncryptedDataLen, track3ChecksumLen, track3KSNLen;
	public byte[] track3EncryptedData, track3Checksum, track3KSN;
}
