package CTOS.emvcl;

/**
 * Data protection settings: the data encryption key and method, and from version 3 the MAC key and
 * method.
 */
public class EMVCLSecureDataInfo {
	public int version;
	public byte keyType;
	public int cipherKeySet;
	public int cipherKeyIndex;
	public byte cipherMethod;
	public byte ICVLen;
	public byte[] ICV;
	public byte SKLen;
	public byte[] SK;
	public byte checksumType;
	public byte paddingMethod;
	public byte LRCIncluded;
	public byte SS_ESIncluded;
	public byte isKSNFixed;
	public int derivedKeyUsage;
	public int derivedKeyType;
	public byte macPara;
	public int macCipherKeySet;
	public int macCipherKeyIndex;
	public byte macCipherMethod;
	public byte macICVLen;
	public byte[] macICV;
	public byte macIsKSNFixed;
	public int macDerivedKeyUsage;
	public int macDerivedKeyType;
}
