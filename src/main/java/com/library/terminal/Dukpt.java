/*
 * Derives per-transaction keys from a base key and a key serial number (KSN), then uses them to
 * encrypt data and build MACs. The constructors either take an initial key directly or build one
 * from the base key in CreateIpek. deriveKey walks the counter bits of the KSN and calls
 * GenerateKey, and so EncryptRegister, once per set bit, then XORs the result with a variant.
 * getNewKSN advances the counter held in Ksn, so keys derived after it change. Keys and data are
 * hex strings throughout, and the encryptData methods print failures and return null.
 */
package com.library.terminal;

import com.library.terminal.Cryptography.CryptoAlgorithm;
import com.library.terminal.Cryptography.CryptoMode;
import com.library.terminal.Cryptography.hashAlgorithm;

public class Dukpt {
	private String Bdk;
	private String iPek;
	private String Ksn;

	/**
	 * ANDing with this mask clears the low 21 bits of the 80-bit KSN, the transaction counter,
	 * which leaves the part used to build the initial key.
	 */
	private String KsnMask = "FFFFFFFFFFFFFFE00000";
	/**
	 * XORed into a key before the left-half encryption, both when the initial key is built and in
	 * GenerateKey.
	 */
	private String KeyMask = "C0C0C0C000000000C0C0C0C000000000";

	public enum VariantType {
		Non, Pin, MAK, DEK, MAK_Response, DEK_Response
	}

	/**
	 * deriveKey XORs one of these variants into the derived key; non leaves the key unchanged.
	 */
	private String non = "00000000000000000000000000000000";
	private String pinVariant = "00000000000000FF00000000000000FF";
	private String makVariant = "000000000000FF00000000000000FF00";
	private String dekVariant = "0000000000FF00000000000000FF0000";
	private String makRespVariant = "00000000FF00000000000000FF000000";
	private String dekRespVariant = "000000FF00000000000000FF00000000";

	/**
	 * Ksn is stored before CreateIpek runs because CreateIpek reads it. If either the base key or
	 * the KSN is null, iPek stays null and deriveKey returns null.
	 */
	public Dukpt(String key, String ksn, boolean isBDK) {
		this.Ksn = ksn;
		if (isBDK) {
			this.Bdk = key;
			CreateIpek();
		} else {
			this.iPek = key;
		}
	}

	/**
	 * The key is taken as the initial key itself, and no base key is kept.
	 */
	public Dukpt(String key, String ksn) {
		this.iPek = key;
		this.Ksn = ksn;
	}

	/**
	 * The counter is the last five hex digits, read as a number, raised by one and written back
	 * zero-padded to five digits. Integer.toString emits lowercase, so ...0000A becomes ...0000b,
	 * and ...FFFFF wraps to ...00000. A null Ksn is returned unchanged.
	 */
	public String getNewKSN() {
		if (this.Ksn != null) {
			String sRunner = this.Ksn.substring(this.Ksn.length() - 5);
			int iRunner = Integer.parseInt(sRunner, 16);
			if (++iRunner >= 0x100000) {
				iRunner = 0;
			}
			sRunner = Utility.zeroPadding(Integer.toString(iRunner, 16), 5);
			this.Ksn = this.Ksn.substring(0, this.Ksn.length() - 5) + sRunner;
		}
		return this.Ksn;
	}

	public String getPek() {
		return deriveKey(non);
	}

	public String getPek(VariantType type) {
		return deriveKey(type);
	}

	public String getPek(String dataVariantKey) {
		return deriveKey(dataVariantKey);
	}

	private String deriveKey(VariantType type) {
		return deriveKey(getVariant(type));
	}

	/**
	 * Starts from the initial key and a register that holds the KSN with its top 16 bits and its
	 * 21 counter bits cleared. The loop tests the counter bits from 0x100000 down to 1. For each
	 * set bit it adds that bit to the register and derives the next key from the previous one. For
	 * a counter of 0x5, bit 0x4 gives one key with register ...00004, then bit 0x1 gives the final
	 * key with register ...00005.
	 */
	private String deriveKey(String dataVariantKey) {
		String output = null;
		if (this.iPek != null) {
			String ksnReg = Utility.andOperation(this.Ksn, "0000FFFFFFFFFFE00000");
			String val;
			long temp;
			String key = this.iPek;
			for (long shift = 0x100000; shift > 0; shift = shift >> 1) {
				val = Utility.zeroPadding(Long.toHexString(shift), 20);
				val = Utility.andOperation(val, this.Ksn);
				val = Utility.andOperation(val, "000000000000001FFFFF");
				// temp is non-zero exactly when this counter bit is set in the KSN.
				temp = Long.parseLong(val, 16);

				if (temp > 0) {
					ksnReg = Utility.orOperation(ksnReg, Utility.zeroPadding(Long.toHexString(shift), 20));
					key = GenerateKey(key, ksnReg);
				}
			}
			// The variant is padded to the key's length so the XOR lines up digit for digit.
			dataVariantKey = Utility.zeroPadding(dataVariantKey, key.length());
			output = Utility.xorOperation(key, dataVariantKey);
		}
		return output;
	}

	/**
	 * The left half of the new key comes from encrypting with the masked key, shifted up 64 bits,
	 * and the right half from the unmasked key. OR joins the two because each fills only its own
	 * half.
	 */
	private String GenerateKey(String key, String ksn) {
		String enc_1, enc_2;
		enc_1 = Utility.xorOperation(key, this.KeyMask);
		enc_1 = EncryptRegister(enc_1, ksn);
		enc_1 = Utility.shiftLeft(enc_1, 64, true);
		enc_2 = EncryptRegister(key, ksn);
		return Utility.orOperation(enc_1, enc_2);
	}

	/**
	 * Splits the key into its right and left halves. It DES-encrypts (right XOR register) under
	 * the left half, keeps the result in left, and XORs it with the right half again.
	 */
	private String EncryptRegister(String key, String reg) {
		String right = Utility.andOperation(key, "0000000000000000FFFFFFFFFFFFFFFF");
		String left = Utility.andOperation(key, "FFFFFFFFFFFFFFFF0000000000000000");
		// Moves the left half down so it reads as a 64-bit DES key.
		left = Utility.shiftRight(left, 64);
		String block = Utility.xorOperation(right, reg);
		try {
			// Only the digits after the first 16 of the block are encrypted, which are the low 64
			// bits when the block is 32 hex digits.
			left = Cryptography.encrypt(block.substring(16), left, CryptoAlgorithm.DES,
					CryptoMode.CBC);
			// Padded back to the block's length so the XOR with right aligns.
			left = Utility.zeroPadding(left, block.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Utility.xorOperation(right, left);
	}

	/**
	 * Builds the initial key in two 64-bit halves from the KSN, with its counter cleared and then
	 * shifted right 16 bits. Encrypting under the base key gives the left half, shifted up 64
	 * bits. Encrypting under the base key XOR KeyMask gives the right half. On an exception iPek
	 * keeps its previous value.
	 */
	private void CreateIpek() {
		if (this.Bdk != null && this.Ksn != null) {
			try {
				String andKSN = Utility.andOperation(this.Ksn, this.KsnMask);
				String ksn_KsnMask = Utility.shiftRight(andKSN, 16);
				String bdk_KeyMask = Utility.xorOperation(this.Bdk, this.KeyMask);
				String ency1 = Cryptography.encrypt(ksn_KsnMask, this.Bdk);
				ency1 = Utility.shiftLeft(ency1, 64);
				String ency2 = Cryptography.encrypt(ksn_KsnMask, bdk_KeyMask);
				this.iPek = Utility.orOperation(ency1, ency2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Derives the key with the given variant and passes it to the two-argument
	 * Cryptography.encrypt.
	 */
	public String encryptData(String msgHexString, String dataVariantKey) {
		try {
			return Cryptography.encrypt(msgHexString, deriveKey(dataVariantKey));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String encryptData(String msgHexString, VariantType type) {
		try {
			return Cryptography.encrypt(msgHexString, deriveKey(type));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Chains through the fuller overloads with DES3 and CBC, no variant and no self-encryption.
	 */
	public String encryptData(String msgHexString) {
		try {
			return encryptData(msgHexString, CryptoAlgorithm.DES3);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String encryptData(String msgHexString, CryptoAlgorithm algorithm) {
		try {
			return encryptData(msgHexString, algorithm, CryptoMode.CBC);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String encryptData(String msgHexString, CryptoAlgorithm algorithm, CryptoMode mode) {
		try {
			return encryptData(msgHexString, algorithm, mode, false, CryptoAlgorithm.DES3,
					CryptoMode.CBC);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Always derives with the zero variant. With selfEncrypt, the derived key is first encrypted
	 * under itself, and that result becomes the data key.
	 */
	public String encryptData(String msgHexString, CryptoAlgorithm algorithm, CryptoMode mode, boolean selfEncrypt,
							  CryptoAlgorithm selfEncryptAlgorithm, CryptoMode selfEncryptMode) {
		try {
			String key = deriveKey(non);
			if (selfEncrypt) {
				key = Cryptography.encrypt(key, key, selfEncryptAlgorithm, selfEncryptMode);
			}
			return Cryptography.encrypt(msgHexString, key, algorithm, mode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String encryptData(String msgHexString, VariantType type, CryptoAlgorithm algorithm,
							  CryptoMode mode, boolean selfEncrypt, CryptoAlgorithm selfEncryptAlgorithm, CryptoMode selfEncryptMode) {
		try {
			String key = deriveKey(type);
			if (selfEncrypt) {
				key = Cryptography.encrypt(key, key, selfEncryptAlgorithm, selfEncryptMode);
			}
			return Cryptography.encrypt(msgHexString, key, algorithm, mode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String encryptData(String msgHexString, String dataVariantKey, CryptoAlgorithm algorithm,
							  CryptoMode mode, boolean selfEncrypt, CryptoAlgorithm selfEncryptAlgorithm, CryptoMode selfEncryptMode) {
		try {
			String key = deriveKey(dataVariantKey);
			if (selfEncrypt) {
				key = Cryptography.encrypt(key, key, selfEncryptAlgorithm, selfEncryptMode);
			}
			return Cryptography.encrypt(msgHexString, key, algorithm, mode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hashes the data, then encrypts the hash through encryptData(String), which means DES3 in CBC
	 * mode with no variant. It keeps the 8 hex digits that begin 16 from the end and appends eight
	 * zeros. For a 64-digit ciphertext that is digits 48 to 55, which gives a 16-digit result.
	 */
	public String MAC(String data, hashAlgorithm hash) {
		data = Cryptography.hashData(data, hash);
		data = encryptData(data);
		data = data.substring(data.length() - 16, data.length() - 8) + "00000000";
		return data;
	}

	public String MAC(String data, VariantType type, hashAlgorithm hash) {
		data = Cryptography.hashData(data, hash);
		data = encryptData(data, type);
		// Prints the full ciphertext to standard output before it is cut.
		System.out.println(data);
		data = data.substring(data.length() - 16, data.length() - 8) + "00000000";
		return data;
	}

	public String MAC(String data, String dataVariantKey, hashAlgorithm hash) {
		data = Cryptography.hashData(data, hash);
		data = encryptData(data, dataVariantKey);
		data = data.substring(data.length() - 16, data.length() - 8) + "00000000";
		return data;
	}

	/**
	 * Each VariantType maps to its own variant string, and Non maps to the all-zero string.
	 */
	private String getVariant(VariantType type) {
		String output = non;

		switch (type) {
			case Non:
				output = non;
				break;
			case Pin:
				output = pinVariant;
				break;
			case MAK:
				output = makVariant;
				break;
			case DEK:
				output = dekVariant;
				break;
			case MAK_Response:
				output = makRespVariant;
				break;
			case DEK_Response:
				output = dekRespVariant;
				break;
		}
		return output;
	}
}
