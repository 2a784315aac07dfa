/*
 * One application entry: label, AID, issuer data, priority, kernel id, ASRPD and directory entry.
 */
package CTOS.emvcl;

/** One application of an application list. */
public class EMVCLAppInfo {
	public int version;
	public byte appLabelLen;
	public byte[] appLabel;
	public byte aidLen;
	public byte[] aid;
	/**
	 * Each Presented flag says whether the field after it is set, and each Len gives the valid
	 * bytes of its array.
	 */
	public boolean issuerIdentificationNumberPresented;
	public byte[] issuerIdentificationNumber;
	public boolean issuerCountryCodeAlpha2Presented;
	public byte[] issuerCountryCodeAlpha2;
	public byte applicationPriorityIndicator;
	public boolean bKernelIdentifierPresented;
	public byte bKernelIdentifierLen;
	public byte[] baKernelIdentifier;
	public boolean bASRPDPresented;
	public byte bASRPDLen;
	public byte[] baASRPD;
	public short usDirEntryLen;
	public byte[] baDirEntry;
}
