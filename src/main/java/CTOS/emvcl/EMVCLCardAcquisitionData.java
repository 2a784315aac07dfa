package CTOS.emvcl;

/** One card acquisition candidate: its TLV data, AID, PAN and issuer country code. */
public class EMVCLCardAcquisitionData {
	public EMVCLByteBufData tlv;
	public EMVCLByteBufData aid;
	public EMVCLByteBufData pan;
	public EMVCLByteBufData issuerCountryCode;
}
