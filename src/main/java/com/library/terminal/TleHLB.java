package com.library.terminal;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * TLE coding of HLB.
 */
public class TleHLB {
	private TreeMap<Integer, byte[]> fieldMap = new TreeMap<Integer, byte[]>();
	
	private String reserved,header,version,acquirID,tid,type,salt,vendorID;
	private static String TAG = TleHLB.class.getSimpleName();
	private PrintLog log;

	/**
	 * Constructor K1 gets type,salt,reserved ready 
	 * @param tid terminal ID of the particular terminal
	 * @param header TLE header or first field
	 * @param version Version number which is static
	 * @param acquirerId id of the acquirer
	 * @param vendorID id of the vendor
	 * @param log Log printing object
	 * */
	public TleHLB(	String tid,String header,String version,String acquirerId,
					String vendorID,PrintLog log) {
		this.header = header;
		this.version = version;
		this.acquirID = acquirerId;
		this.tid = tid;
		this.type = "2221";
		this.salt = "37F482CC4D8B63C2";
		this.reserved = "0000000000000000";
		this.vendorID = vendorID;
		this.log = log;
	}

	/**
	 * Sets the reserved field of the header; it is all zeros until set
	 * @param reserved
	 * */
	public void setReserved(String reserved) {
		this.reserved = reserved;
	}
	
	/**
	 * Add field without tag 05
	 * @param loc tag location for the value
	 * @param msg value that need to send as tag value
	 * */
	public void addField(int loc, String msg) {
		addField(loc, msg, false,0);
	}

	/**
	 * Add field, optionally with tag 05
	 * @param loc tag location for the value
	 * @param msg value that need to send as tag value
	 * @param packTag05 requires tag05 or not
	 * */
	public void addField(int loc, String msg, boolean packTag05) {
		addField(loc, msg, packTag05,0);
	}

	/**
	 * Add Fields to Combined Field
	 * @param loc tag location for the value
	 * @param msg value that need to send as tag value
	 * @param packTag05 require Tag05 or not
	 * @param pack05Type 0 = tag05 with full length, 1 = tag05 with one length byte (05nn), 2 = tag05 without length (05)
	 * */
	public void addField(int loc, String msg, boolean packTag05,int pack05Type) {
		loc = Integer.parseInt(Integer.toOctalString(loc));
		if (loc == 2 || loc == 43) {
			String len = Utility.paddingWith(Integer.toString(msg.length()), "0", 2, false);
			msg = len + track2padding(msg);
		} else if (loc == 67) {
			int ilen = msg.length() / 2;
			String len = Utility.zeroPadding(Integer.toString(ilen), 4);
			if (packTag05) {
				switch (pack05Type){
					case 0:
						if(ilen > 255){
							msg = "82" + Utility.zeroPadding(Integer.toHexString(ilen), 4) + msg;
						} else if(ilen > 127){
							msg = "81" + Utility.zeroPadding(Integer.toHexString(ilen), 2) + msg;
						} else {
							msg = Utility.zeroPadding(Integer.toHexString(ilen), 2) + msg;
						}
						msg = "05" + msg;
						ilen = msg.length() / 2;
						len = Utility.zeroPadding(Integer.toString(ilen), 4);
						break;
					case 1:
						msg = "05" + Utility.zeroPadding(Integer.toHexString(ilen), 2) + msg;
						ilen = msg.length() / 2;
						len = Utility.zeroPadding(Integer.toString(ilen), 4);
						break;
					case 2:	
						msg = "05" + msg;
						ilen = msg.length() / 2;
						len = Utility.zeroPadding(Integer.toString(ilen), 4);
						break;
					default:
						break;
				}
			}
			msg = len + msg;
			log.log_lib(TAG,msg);
		} else if (loc == 55) {
			msg = Utility.ASCIItoHexString(msg);
			String len = Utility.paddingWith(Integer.toString(msg.length()), "0", 2, false);
			msg = len + track2padding(msg);
		}
		fieldMap.put(loc, Utility.HexString2Bytes(msg));
	}

	/**
	 * pad with F if length is not multiple of 2
	 * */
	private String track2padding(String data) {
		if (data.length() % 2 != 0) {
			data = data + "F";
		}
		return data;
	}

	/**
	 * builds the TLE message base on the Map
	 * @param dukpt DUKPT implemented class
	 * @param KSN KSN of the particular terminal
	 * @return TLE Message
	 * */
	public String getField(Dukpt dukpt, String KSN){
		String value = 
				Utility.ASCIItoHexString(header)	+ 
				Utility.ASCIItoHexString(version)	+ 
				Utility.ASCIItoHexString(acquirID)	+ 
				Utility.ASCIItoHexString(tid)		+ 
				Utility.ASCIItoHexString(type)		+ 
				KSN;
		String encryptionValue = salt;
		if (fieldMap.size() > 0) {
			for (Iterator<Map.Entry<Integer, byte[]>> i = fieldMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry<Integer, byte[]> m = i.next();
				String de = Utility.Bytes2HexString(m.getValue());
				log.log_lib(TAG,m.getKey() + "-->" + Utility.hideCardDetails(de));
				String len = Integer.toHexString((de.length() / 2));
				if (len.length() % 2 != 0) {
					len = "0" + len;
				}
				if ((de.length() / 2) > 127) {
					len = "8" + (len.length() / 2) + len;
				}
				de = len + de;
				de = Utility.zeroPadding(Integer.toString(m.getKey()),2)+ de;
				encryptionValue = encryptionValue.concat(de);
			}
		}
		int lenBeforeEncrypt = encryptionValue.length() - 16;
		try {
			encryptionValue = dukpt.encryptData(encryptionValue,
					Dukpt.VariantType.DEK,
					Cryptography.CryptoAlgorithm.DES3,
					Cryptography.CryptoMode.CBC,
					true,
					Cryptography.CryptoAlgorithm.DES3, 
					Cryptography.CryptoMode.ECB);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("TLE field encryption failed", e);
		}
		value = value	+
				Utility.zeroPadding(Integer.toString((lenBeforeEncrypt / 2)), 4)	+ 
				reserved								+
				encryptionValue;
		return(Utility.HexString2ASCII(value));
	}
	
	/**
	 * For K2
	 * @param DEK DEK Key of the particular terminal
	 * @param KSN 
	 * @return TLE Message
	 * */
	public String getField(String DEK, String KSN) {
		String value = 
				Utility.ASCIItoHexString(header)	+ 
				Utility.ASCIItoHexString(version)	+ 
				Utility.ASCIItoHexString(acquirID)	+ 
				Utility.ASCIItoHexString(tid)		+ 
				Utility.ASCIItoHexString(type)		+ 
				KSN;
		String encryptionValue = salt;
		for (Iterator<Map.Entry<Integer, byte[]>> i = fieldMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Integer, byte[]> m = i.next();
			String de = Utility.Bytes2HexString(m.getValue());
			log.log_lib(TAG,m.getKey() + "-->" + Utility.hideCardDetails(de));
			String len = Integer.toHexString((de.length() / 2));
			if (len.length() % 2 != 0) {
				len = "0" + len;
			}
			if ((de.length() / 2) > 127) {
				len = "8" + (len.length() / 2) + len;
			}
			de = len + de;
			de = Utility.zeroPadding(Integer.toString(m.getKey()),2)+ de;
			encryptionValue = encryptionValue.concat(de);
		}
		int lenBeforeEncrypt = encryptionValue.length() - 16;
		try {
			encryptionValue = Cryptography.encrypt(encryptionValue, DEK);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("TLE field encryption failed", e);
		}
		value = value	+
				Utility.zeroPadding(Integer.toString((lenBeforeEncrypt / 2)), 4)	+
				reserved								+
				encryptionValue;			
		return(Utility.HexString2ASCII(value));
	}

	/**
	 * @param loc de to be removed from the map
	 * */
	public void remove(int loc) {
		loc = Integer.parseInt(Integer.toOctalString(loc));
		log.log_lib(TAG,loc + "<--"
				+ Utility.hideCardDetails(Utility.Bytes2HexString(fieldMap.get(loc))));
		fieldMap.remove(loc);
	}

	/**
	 * @param dukpt DUKPT implemented class
	 * @param msg that should be signed
	 * */
	public String getMAC(Dukpt dukpt,String msg){
		return(dukpt.MAC(msg, Dukpt.VariantType.MAK,
				Cryptography.hashAlgorithm.SHA_256));
	}
	
	/**
	 * @param rsaKeys RSA key pair generated by App
	 * @param Invoice receipt number
	 * @param tid ID of the particular terminal
	 * @param scheme "81" selects txnHash3, otherwise txnHash is used
	 * @param teID Merchant ID
	 * @param tePin Merchant Password
	 * @param type sub type of the message
	 * @param request Type of the request
	 * @return tle format of the DE62. { header + version + type + request + acquirID + tid + vendorID + teID + txnHash + Utility.HexString2ASCII(exponent) + Utility.HexString2ASCII(modulus)  }
	 * @throws {@link NoSuchAlgorithmException}
	 * @throws {@link InvalidKeySpecException}
	 * */
	public String encodeDownloadKeyField62(KeyPair rsaKeys,
										   String Invoice,
										   String tid,
										   String scheme,
										   String teID,
										   String tePin,
										   String type,
										   String request)
	throws NoSuchAlgorithmException, InvalidKeySpecException{
		PublicKey pubKey = rsaKeys.getPublic();
		KeyFactory fact = KeyFactory.getInstance("RSA");
		RSAPublicKeySpec pub = fact.getKeySpec(pubKey,RSAPublicKeySpec.class);
		String exponent = Utility.zeroPadding(pub.getPublicExponent().toString(16), 6);
		String modulus = pub.getModulus().toString(16);
		String txnHash = txnHash(teID, tePin, tid, Invoice);
		if(scheme.equals("81")){
			txnHash = txnHash3(teID, tePin, tid, Invoice,modulus);
		}
		String DE62 = header	+ 
					  version	+ 
					  type		+ 
					  request 	+ 
					  acquirID	+ 
					  tid 		+ 
					  vendorID 	+ 
					  teID 		+ 
					  txnHash 	+
					  Utility.HexString2ASCII(exponent) +
					  Utility.HexString2ASCII(modulus);
		return DE62;
	}
	
	/**
	 * Decode field62 for key download
	 * @param DE62 raw DE62
	 * @return decoded parts of the DE62
	 * */
	public String[] decodeDownloadKeyField62(String DE62){
		String value[] = {"","","","","","","","","","",};
		int lens[] = {
				8 ,
				4 , 
				2 ,	
				2 , 
				6 , 
				512 , 
				12  , 
				40  , 
				2 , 
				2 }; 
		DE62 = Utility.ASCIItoHexString(DE62);
		for(int j = 0; j < value.length;j++){
			if(DE62.length() >= lens[j]){
				if(j == 5){
					value[j] = DE62.substring(0,lens[j]);
				} else {
					value[j] = Utility.HexString2ASCII(DE62.substring(0, lens[j]));
				}
			log.log_lib(TAG,value[j]);
			DE62 = DE62.substring(lens[j]);
		}
		}
		return value;
	}

	/**
	 * TMK hash with the username and password
	 * @param teID sender ID
	 * @param tePin Sender password
	 * @return password hash
	 * */
	public String pinHash(String teID,String tePin){
		String data = teID + tePin + "1234";
		log.log_lib(TAG,"pinHash");
		data = Cryptography.hashData(Utility.ASCIItoHexString(data),Cryptography.hashAlgorithm.SHA_1);
		data = data.substring(0,8);
		return data;
	}
	
	/**
	 * pin update hash
	 * @param teID sender username
	 * @param tePin new sender password
	 * @param oldTEPin old sender password
	 * @return password updated hash
	 * */
	public String pinUpdateHash(String teID,String tePin,String oldTEPin){
		String data = teID + oldTEPin + "1234";
		data = Cryptography.hashData(Utility.ASCIItoHexString(data),Cryptography.hashAlgorithm.SHA_1);
		data = data.substring(0,8);
		data = Utility.xorOperation(data, pinHash(teID, tePin));
		return data;
	}
	
	/**
	 * pin hash for all service
	 * @param teID sender ID
	 * @param tePin sender password
	 * @param tid 
	 * @param invoice transaction number
	 * @return txnHash
	 * */
	public String txnHash(String teID,String tePin,String tid,String invoice){
		String data = pinHash(teID, tePin) + tid + invoice.substring(invoice.length() - 4);
		data = Cryptography.hashData(Utility.ASCIItoHexString(data),Cryptography.hashAlgorithm.SHA_1);
		data = data.substring(0,8);
		return data;
	}	
	
	/**
	 * @param teID sender ID
	 * @param tePin sender password
	 * @param tid 
	 * @param invoice transaction number
	 * @param publicKey hex value of the public RSA generated key by application
	 * @return txnHash3
	 * */
	public String txnHash3(String teID,String tePin,String tid,String invoice,String publicKey){
		String data = pinHash(teID, tePin) + tid + invoice.substring(invoice.length() - 4);
		data = Utility.ASCIItoHexString(data) + publicKey;		
		data = Cryptography.hashData(data,Cryptography.hashAlgorithm.SHA_1);
		data = "A2" + data.substring(0,8) + "000000";
		return Utility.HexString2ASCII(data);
	}
	
}
