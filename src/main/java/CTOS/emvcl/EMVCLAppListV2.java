package CTOS.emvcl;

/** Application list for selection (version 2); the listener sets appSelectedIndex. */
public class EMVCLAppListV2 {
	public int version;
	public int appNum;
	public EMVCLAppInfo[] appInfo;
	public int appSelectedIndex;
}
