package CTOS.emvcl;

/** A PAN to check against the exception file; the listener sets isExceptionFile. */
public class EMVCLExceptionFile {
	public int version;
	public byte panLen;
	public byte[] pan = new byte[10];
	public boolean isPanSnPresent;
	public byte panSn;
	public byte isExceptionFile;
}
