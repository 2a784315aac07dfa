package CTOS.emvcl;

/** Scheme capabilities: num pairs of sid and action. */
public class EMVCLSchemeData {
	public short num;
	public byte[] sid = new byte[32];
	public byte[] action = new byte[32];
}
