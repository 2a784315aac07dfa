package CTOS.emv;

/**
 * The app's listener for manual entry: each call gives the number of characters keyed in so far
 * in that field.
 */
public interface EMVManualEntryEvent {
	void onShowPAN(byte count);

	void onShowEXP(byte count);

	void onShowCSC(byte count);

	void onShowADR(byte count);

	void onShowZIP(byte count);
}
