package CTOS.emvcl;

/** Offline PIN entry: PIN line position, timeouts, digit limits, options and the PIN block. */
public class EMVCLGetPinFuncPara {
	public int version;
	public byte action;
	public int lineLeftX;
	public int lineRightX;
	public int linePositionY;
	public int totalTimeout;
	public int noOperationTimeout;
	public byte pinDigitMaxLength;
	public byte pinDigitMinLength;
	public byte isRightToLeft;
	public byte isReverseLine;
	public byte isEnableNullPIN;
	public byte isPinBypassByCancelKey;
	public byte pinClearButtonBehavior;
	public byte pinBlockLength;
	public byte[] pinBlock;
	public byte pinBlockMaxSize;
}
