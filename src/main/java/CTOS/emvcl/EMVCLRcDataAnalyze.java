package CTOS.emvcl;

/** Analysis of a transaction outcome: result, CVM and the offline data authentication flags. */
public class EMVCLRcDataAnalyze {
	public int transResult;
	public byte cvmAnalysis;
	public byte[] cvmResults = new byte[3];
	public byte visaAOSAPresent;
	public byte[] visaAOSA = new byte[6];
	public boolean odaFail;
	public boolean completeFunRequired;
}
