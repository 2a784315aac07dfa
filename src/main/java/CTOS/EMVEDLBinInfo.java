package CTOS;

/**
 * The white-list entry matched to the card's PAN, filled by CtEMVEDL.getWhiteListMatchedBinInfo:
 * BIN range, brand and type, whether to encrypt, PAN length and mask digits, and the prompts for
 * expiry date, CVV, postcode and address.
 */
public class EMVEDLBinInfo {
	public boolean isMatch;
	public int binLen;
	public byte[] binStart, binEnd;
	public int brandLen;
	public byte[] brand;
	public int typeLen;
	public byte[] type;
	public boolean gotCipher, isCipher, gotPanLen;
	public int panLenMin, panLenMax;
	public boolean invalidPanLen, gotMaskDigit;
	public int maskDigit1_BeginOfPan, maskDigit2_EndOfPan, maskDigit2_AfterDelimiter;
	public boolean gotExpdate, expdatePrompt;
	public int expdateLenMin, expdateLenMax, expdateFormatLen, expdateLabelLen;
	public byte[] expdateFormat, expdateLabel;
	public boolean gotCVV, cvvPrompt;
	public int cvvLenMin, cvvLenMax, cvvFormatLen, cvvLabelLen;
	public byte[] cvvFormat, cvvLabel;
	public boolean gotPostcode, postcodePrompt;
	public int postcodeLenMin, postcodeLenMax, postcodeFormatLen, postcodeLabelLen;
	public byte[] postcodeFormat, postcodeLabel;
	public boolean gotAddr, addrPrompt;
	public int addrLenMin, addrLenMax, addrFormatLen, addrLabelLen;
	public byte[] addrFormat, addrLabel;
}
