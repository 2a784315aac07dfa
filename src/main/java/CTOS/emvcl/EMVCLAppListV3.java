package CTOS.emvcl;

/**
 * Application list for selection with priorities (version 3); the listener sets appSelectedIndex.
 */
public class EMVCLAppListV3 {
	public int version;
	public int appNum;
	public EMVCLAppInfo[] appInfo;
	public int appSelectedIndex;
}
