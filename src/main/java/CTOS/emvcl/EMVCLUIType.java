package CTOS.emvcl;

/** Contactless UI type: 0 normal, 1 Europe (LED pattern driven by the library). */
public class EMVCLUIType {
	public byte type;
}
