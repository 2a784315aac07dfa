package CTOS.emvcl;

/** Selects a loaded configuration file. */
public class EMVCLConfigData {
	public int version;
	public String configFilename;
	public byte isSelActive;
	public byte selIndex;
	public byte action;
}
