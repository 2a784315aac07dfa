package CTOS.emv;

/**
 * How the secure module encrypts card data: key, cipher, ICV, checksum and padding; from version 3
 * on also the derived key and the MAC key.
 */
public class EMVSecureDataInfo {
	public int version;
	public byte keyType;
	public int cipherKeySet, cipherKeyIndex;
	public byte cipherMethod;
	public byte ICVLen;
	public byte[] ICV;
	public byte checksumType, paddingMethod, LRCIncluded, SS_ESIncluded, isKSNFixed;
	public byte derivedKeyUsage, derivedKeyType, macPara;
	public int macCipherKeySet, macCipherKeyIndex;
	public byte macCipherMethod;
	public byte macICVLen;
	public byte[] macICV;
	public byte macIsKSNFixed, macDerivedKeyUsage, macDerivedKeyType;
}
