package CTOS.emv;

/**
 * Which tracks the last secure swipe read, and their lengths.
 */
public class EMVMSRTracksLen {
	public boolean track1Enabled, track2Enabled, track3Enabled;
	public int track1Len, track2Len, track3Len;
}
