package CTOS.emvcl;

/**
 * A user interface request of the kernel (message, status, hold time, language, value, currency).
 */
public class EMVCLUIReqData {
	public byte messageIdentifier;
	public byte status;
	public byte[] holdTime = new byte[3];
	public byte[] languagePreference = new byte[8];
	public byte valueQualifier;
	public byte[] Value = new byte[6];
	public byte[] currencyCode = new byte[2];
}
