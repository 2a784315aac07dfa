/*
 * Stand-in for the terminal's secure module, shared by the EMV and EDL service stand-ins (see
 * README, "Stand-ins"). The host loads keys into its table, as a key-injection tool would; the
 * services encrypt card data with them (key type, cipher method, ICV and padding as CtEMVCL names
 * them), compute checksums and hand out KSNs. Keys are used as loaded: no DUKPT derivation is done,
 * a DUKPT key's KSN is [key set 4][key index 4][counter 2] and counts its encryptions.
 */
package terminal.services;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureModule {
	public static final int KEY_3DES = 0x01, KEY_3DES_DUKPT = 0x02, KEY_AES = 0x03, KEY_AES_DUKPT = 0x07;
	static final int ECB = 0x00, CBC = 0x01;
	static final int SHA1 = 0x00, MAC = 0x01, SHA256 = 0x02;
	static final int PAD_00 = 0x00, PAD_FF = 0x01, PAD_PKCS7 = 0x02;

	/** A key ready for use: where it sits in the table, its type and value. */
	static final class Key {
		final int set, index, type;
		final byte[] value;

		Key(int set, int index, int type, byte[] value) {
			this.set = set;
			this.index = index;
			this.type = type;
			this.value = value;
		}

		boolean aes() {
			return type == KEY_AES || type == KEY_AES_DUKPT;
		}

		int block() {
			return aes() ? 16 : 8;
		}

		Cipher cipher(int mode, int method, byte[] icv) throws Exception {
			String name = aes() ? "AES" : "DESede";
			byte[] k = !aes() && value.length == 16 ? Arrays.copyOf(value, 24) : value;
			if (k != value)
				System.arraycopy(value, 0, k, 16, 8);
			Cipher c = Cipher.getInstance(name + (method == CBC ? "/CBC/NoPadding" : "/ECB/NoPadding"));
			if (method == CBC)
				c.init(mode, new SecretKeySpec(k, name), new IvParameterSpec(Arrays.copyOf(icv == null ? new byte[0] : icv, block())));
			else
				c.init(mode, new SecretKeySpec(k, name));
			return c;
		}
	}

	private final Map<Long, Key> keys = new HashMap<>();
	private final Map<Long, Integer> counters = new HashMap<>();

	private static long slot(int set, int index) {
		return (long) set << 32 | index & 0xFFFFFFFFL;
	}

	/** The host's part: puts a key into the table. */
	public void loadKey(int keySet, int keyIndex, int keyType, byte[] key) {
		keys.put(slot(keySet, keyIndex), new Key(keySet, keyIndex, keyType, key.clone()));
	}

	/**
	 * The key at (set, index), then each non-empty wrapped key decrypted (ECB) under the one before:
	 * the key that encrypts. Null if the slot is empty; throws if a wrapped key does not decrypt.
	 */
	Key key(int set, int index, byte[]... wrapped) throws Exception {
		Key k = keys.get(slot(set, index));
		for (byte[] w : wrapped)
			if (k != null && w != null && w.length > 0)
				k = new Key(set, index, k.type, k.cipher(Cipher.DECRYPT_MODE, ECB, null).doFinal(w));
		return k;
	}

	static byte[] pad(byte[] data, int padding, int block) {
		int n = padding == PAD_PKCS7 ? block - data.length % block : (block - data.length % block) % block;
		byte[] p = Arrays.copyOf(data, data.length + n);
		Arrays.fill(p, data.length, p.length, (byte) (padding == PAD_PKCS7 ? n : padding == PAD_FF ? 0xFF : 0));
		return p;
	}

	static byte[] encrypt(Key key, int method, byte[] icv, int padding, byte[] data) throws Exception {
		return key.cipher(Cipher.ENCRYPT_MODE, method, icv).doFinal(pad(data, padding, key.block()));
	}

	/** SHA-1, SHA-256 or a CBC MAC (last block, zero ICV) under key; empty for any other type. */
	static byte[] checksum(Key key, int type, byte[] data) throws Exception {
		if (type == SHA1 || type == SHA256)
			return MessageDigest.getInstance(type == SHA1 ? "SHA-1" : "SHA-256").digest(data);
		if (type != MAC)
			return new byte[0];
		byte[] c = encrypt(key, CBC, null, PAD_00, data);
		return Arrays.copyOfRange(c, c.length - key.block(), c.length);
	}

	/** The next KSN of a DUKPT key (the same one again when fixed), empty for other keys. */
	byte[] ksn(Key key, boolean fixed) {
		if (key.type != KEY_3DES_DUKPT && key.type != KEY_AES_DUKPT)
			return new byte[0];
		long slot = slot(key.set, key.index);
		int n = counters.getOrDefault(slot, 0);
		if (!fixed || n == 0)
			counters.put(slot, ++n);
		return new Bytes.Out().u32(key.set).u32(key.index).u16(n).toByteArray();
	}
}
