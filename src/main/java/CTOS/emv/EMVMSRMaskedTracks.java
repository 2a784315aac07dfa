package CTOS.emv;

/**
 * The tracks of the last secure swipe with their sensitive digits masked.
 */
public class EMVMSRMaskedTracks {
	public int track1maskedDataLen, track2maskedDataLen, track3maskedDataLen;
	public byte[] track1maskedData, track2maskedData, track3maskedData;
}
