package CTOS.emvcl;

/** Kernel parameters: num entries of index, length and data. */
public class EMVCLParameterData {
	public int num;
	public int[] index = new int[32];
	public int[] len = new int[32];
	public byte[][] data = new byte[32][256];
}
