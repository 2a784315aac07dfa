package CTOS.emvcl;

/**
 * Application list for selection with kernel ids, ASRPD and directory entries (version 4); the
 * listener sets appSelectedIndex.
 */
public class EMVCLAppListV4 {
	public int version;
	public int appNum;
	public EMVCLAppInfo[] appInfo;
	public int appSelectedIndex;
}
