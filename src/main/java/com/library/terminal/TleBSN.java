/*
 * Builds and unpacks a TLE field. Values stored by addField sit in a TreeMap, so they are always
 * packed in ascending element order. getField takes a new KSN from Dukpt, reports it to the
 * caller, encrypts the packed values and wraps the Base64 result in the header built by
 * getTLEHeader. getDecryptMessage reverses this for DE 57, rebuilds the ISO message with the
 * cleartext fields and rejects it unless the MAC from getMac matches DE 64. The tleh field is
 * shared and rewritten on each header build.
 */
package com.library.terminal;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ow2.util.base64.Base64;

public class TleBSN {

	/**
	 * Only version and tleh get initial values here; the constructor overwrites version, and the
	 * other strings stay null until it runs.
	 */
	private String version = "0001",tid,encAlgo,keyID,appID,keyType,macAlgo,delimiter,tleh = "";
	/**
	 * Matches any non-hex character. A value with one such character is treated as text and
	 * hex-encoded before packing.
	 */
	private Pattern pattern = Pattern.compile("[^a-fA-F0-9]");
	private Matcher matcher;
	private TreeMap<Integer, String> fieldMap = new TreeMap<Integer, String>();
	private static String TAG = TleBSN.class.getSimpleName();
	private PrintLog log;
	
	public TleBSN(	String applicationId, String keyId, String version,String encryptionAlgo,String keyType,
					String macAlgo,String delimiter,String tid,PrintLog log){
		this.log = log;
		this.appID = applicationId;
		this.keyID = keyId;
		this.version = version;
		this.encAlgo = encryptionAlgo;
		this.keyType = keyType;
		this.macAlgo = macAlgo;
		this.delimiter = delimiter;
		this.tid = tid;
	}
	
	/**
	 * adds a field to Map
	 * @param loc de
	 * @param msg data of the de
	 * */
	public void addField(int loc, String msg) {
		fieldMap.put(loc, msg);
	}
	
	/**
	 * builds the TLE message base on the Map
	 * @param key DEK key of the particular terminal
	 * @param ksn KSN of the particular terminal
	 * @param update class object to set the Updated KSN
	 * @return TLE Message
	 * */
	public String getField(String key,String ksn,UpdateInfo update) {
		//dukpt implementation
		Dukpt dukpt = new Dukpt(key, ksn);
		String KSN = dukpt.getNewKSN();
		// The caller receives the new KSN before any encryption, so it is updated even if a later
		// step throws.
		update.setKSN(KSN);
		StringBuilder data = new StringBuilder();
		String base64 = "";
		if (fieldMap.size() > 0) {
			for (Map.Entry<Integer, String> m : fieldMap.entrySet()) {
				String indicator = "0";
				String de = m.getValue();
				matcher = pattern.matcher(de);
				// "12AB" is packed as is with indicator "0". "12X" is hex-encoded and marked "1",
				// which tells the decoder to convert it back to ASCII.
				if (matcher.find()) {
					de = Utility.ASCIItoHexString(de);
					indicator = "1";
				}
				log.log_lib(TAG,m.getKey() + "-->" + Utility.hideCardDetails(de));
				// The length counts the value after any hex conversion. For field 4 with the value
				// "000000001000", the entry is "004" + "0" + "012" + the value.
				String len = Utility.zeroPadding(Integer.toString(de.length()), 3, false);
				String field = Utility.zeroPadding(Integer.toString(m.getKey()), 3, false);
				data.append(field + indicator + len + de);
			}
			// These six leading characters are dropped again by the decoder before it parses
			// entries.
			data.insert(0, "123456");
			log.log_lib(TAG,Utility.hideCardDetails(data.toString()));
			String enData = dukpt.encryptData(data.toString(), Dukpt.VariantType.DEK,
					Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.CBC, true,
					Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB);
			log.log_lib(TAG,enData);
			base64 = new String(Base64.encode(Utility.HexString2Bytes(enData)));
			log.log_lib(TAG,base64);
		}
		// The PEK is the DEK variant encrypted under itself with 3DES ECB. The receiver derives it
		// the same way and compares the KCV built from it.
		String PEK = null;
		try {
			PEK = Cryptography.encrypt(dukpt.getPek(Dukpt.VariantType.DEK), dukpt.getPek(Dukpt.VariantType.DEK),
					Cryptography.CryptoAlgorithm.DES3, Cryptography.CryptoMode.ECB);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("TLE key derivation failed", e);
		}
		String kcv = getKCV(PEK);
		// With an empty map the Base64 part stays empty and the header carries flag "02".
		return(getTLEHeader(KSN, kcv, base64));
	}
	
	/**
	 * dummy function
	 * @param DEK 
	 * @param KSN
	 * @return empty string
	 * */
	public String getField(String DEK, String KSN) {
		return "";
	}
	
	
	/**
	 * @param loc de to be removed from the map
	 * 
	 * */
	public void remove(int loc) {
		fieldMap.remove(loc);
	}
	
	/**
	 * creates TLE header
	 * @param KSN KSN of the particular terminal
	 * @param kcv PEK key check value
	 * @param base base 64 string of encrypted data
	 * @return TLE header
	 * */
	
	String getTLEHeader(String KSN,String kcv,String base){
		// Resetting is needed because tleh persists between calls and would otherwise accumulate.
		tleh = "";
		tleh = tleh.concat(appID);
		tleh = tleh.concat(keyID);
		tleh = tleh.concat(version);
		tleh = tleh.concat(encAlgo);
		tleh = tleh.concat(keyType);
		tleh = tleh.concat(macAlgo);
		tleh = tleh.concat(KSN);
		tleh = tleh.concat(delimiter);
		// The flag tells whether encrypted data follows the header: "01" when it does, "02" when
		// it doesn't.
		if(fieldMap.size() > 0){
			tleh = tleh.concat("01");
		} else {
			tleh = tleh.concat("02");
		}
		// The terminal ID's length as two digits, followed by the ID padded to 16 characters.
		tleh = tleh.concat(Utility.zeroPadding(Integer.toString(tid.length()), 2));
		tleh = tleh.concat(Utility.zeroPadding(tid, 16, true));
		tleh = tleh.concat(kcv);
		tleh = tleh.concat(base);
		return tleh;
	}
	
	/**
	 * @param key PEK key of the particular terminal
	 * @return key check value
	 * */
	public String getKCV(String key) {
		try {
			// Encrypts 16 zero bytes (32 hex characters) and keeps the first 6 hex characters as
			// the check value.
			String output = Cryptography
					.encrypt("00000000000000000000000000000000", key);
			return output.substring(0, 6);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("KCV failed", e);
		}
	}
	
	/**
	 * @param msg message to be signed
	 * @param key MAC key of the particular terminal
	 * @return Acquirer mac
	 * */
	
	public String getMac(String msg,String key) {
		// A SHA-1 digest of the hex-encoded message is 20 bytes; "80000000" brings it to 24 bytes,
		// a multiple of the 8-byte block. The last 8 bytes of ciphertext form the MAC.
		String hash = Cryptography.hashData(Utility.ASCIItoHexString(msg),
				Cryptography.hashAlgorithm.SHA_1)
				+ "80000000";
		log.log_lib(TAG,hash);
		String mac = "0000000000000000";
		try {
			mac = Cryptography.encrypt(hash, key);
			log.log_lib(TAG,mac);
			mac = mac.substring(mac.length() - 16);
			log.log_lib(TAG,mac);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("MAC failed", e);
		}

		return mac;
	}
	
	public String getDecryptMessage(DecomposeIsoMessage dm,String tle_key,String mac_key){
		int field[] = dm.getFields();
		GenerateIsoMessage IM = new GenerateIsoMessage(log);
		IM.setTPDU(dm.getTPDU().substring(3,6));
		IM.setMessageType(dm.getMTI());
		for(int loc:field){
			IM.addField(loc, dm.getValue(loc));
		}
		String mac = dm.getValue(64);
		String field57 = dm.getValue(57);
		log.log_lib(TAG,"DE 57::" + field57);

		if(!field57.isEmpty()){
			log.log_lib(TAG,"DE 57::" + field57);
			// These fixed offsets assume the layout getTLEHeader produces: 26 header characters, a
			// 20-character KSN, 22 characters of delimiter, flag and TID, a 6-character KCV, then
			// Base64 data.
			String KSN = field57.substring(26, 46);
			String KCV = field57.substring(68, 74);
			String data = field57.substring(74);
			data = Utility.Bytes2HexString(Base64.decode(data.toCharArray()));
			log.log_lib(TAG,"HEADER::" + field57.substring(0,26));
			log.log_lib(TAG,"KSN::" + KSN);
			log.log_lib(TAG,"KCV::" + KCV);
			log.log_lib(TAG,"TID & OTHERS::" + field57.substring(46, 68));
			log.log_lib(TAG,"DATA::" + data);
			Dukpt dukpt = new Dukpt(tle_key, KSN);
			try {
				String PEK = Cryptography.encrypt(dukpt.getPek(Dukpt.VariantType.DEK),
						dukpt.getPek(Dukpt.VariantType.DEK),
						Cryptography.CryptoAlgorithm.DES3,
						Cryptography.CryptoMode.ECB);
				log.log_lib(TAG,"PEK::" + getKCV(PEK));
				if (KCV.equals(getKCV(PEK))) {
					data = Cryptography.decrypt(data,PEK);
					log.log_lib(TAG,"Data::" + Utility.hideCardDetails(data));
					data = data.substring(6);
					log.log_lib(TAG,"Data::" + Utility.hideCardDetails(data));
					int de = Integer.parseInt(data.substring(0, 3));
					// Each entry is a 3-digit element number, an indicator at index 3, a 3-digit
					// length at 4–6 and the value from index 7. For example, "0020016" plus 16
					// digits yields element 2 and consumes 23 characters. Decoding stops on an
					// element number outside 1–64 or when 3 or fewer characters remain.
					while(de > 0 && de < 65){
						int len = Integer.parseInt(data.substring(4, 7));
						String value = data.substring(7, 7 + len);
						if (data.charAt(3) == '1') {
							value = Utility.HexString2ASCII(value);
						}
						log.log_lib(TAG,de + "::" + Utility.hideCardDetails(value));
						// A '=' separator in track 2 data is stored as 'D'.
						if(de == 35){
							value = value.replace("=", "D");
						}						
						IM.addField(de, value,2);
						data = data.substring(7 + len);
						if(data.length() > 3){						
							de = Integer.parseInt(data.substring(0, 3));
						} else {	
							de = 0;
						}
					}
				} else {
					log.log_lib(TAG,"Expected KCV::" + getKCV(PEK)
							+ "\nSend KCV::" + KCV);
					log.log_lib(TAG,"KSN ::" + KSN);
					throw new IllegalStateException("KCV Checking fail");
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("TLE field decryption failed", e);
			}
		}
		// Both fields come out before the MAC check, so the MAC covers the rebuilt message with
		// cleartext fields and skips its first 14 characters.
		IM.remove(57);
		IM.remove(64);
		String temp = IM.getIsoMessage();
		log.log_lib(TAG,Utility.hideCardDetails(temp.substring(14)));
		temp = getMac(temp.substring(14), mac_key);
		if(!temp.equals(mac)){
			log.log_lib(TAG,"Expected MAC::" + temp
					+ "\nSend MAC::" + mac);
			log.log_lib(TAG,"MAC Checking fail");
			throw new IllegalStateException("MAC Checking fail");
		}
		// The message is built a second time here after the MAC check passes.
		return IM.getIsoMessage();
	}

}
