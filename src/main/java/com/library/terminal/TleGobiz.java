package com.library.terminal;

import java.util.Map;
import java.util.TreeMap;

/**
 * TLE coding of Gobiz.
 */


public class TleGobiz {
	private int fieldNumbers[] = new int[64], fieldCount;
	private TreeMap<Integer, String> field = new TreeMap<Integer, String>();
	private static String TAG = TleGobiz.class.getSimpleName();
	
	private PrintLog log;
	public TleGobiz(PrintLog log) {
		fieldNumbers = new int[64];
		fieldCount = 0;
		this.log = log;
	}

	/**
	 * Add Field to combine field
	 * 
	 * @param value
	 *            data of field share to Merchant
	 * @param Loc
	 *            location of field
	 * */
	public void add(String value, int Loc) {
		if (Loc == 35 && value.contains("=")) {
			value = value.replace("=", "D");
		}
		if (value.length() % 2 != 0) {
			value = track2padding(value);
		}
		log.log_lib(TAG,"add: " + Loc + " --> "+ Utility.hideCardDetails(value));
		field.put(Loc, value);
		int tempArr[] = new int[fieldCount];
		System.arraycopy(fieldNumbers, 0, tempArr, 0, fieldCount);
		if (fieldCount != 0) {
			if (!valueExist(tempArr, Loc)) {
				fieldNumbers[fieldCount] = Loc;
				fieldCount++;
			}
		} else {
			fieldNumbers[fieldCount] = Loc;
			fieldCount++;
		}
	}
	
	/**
	 * check if location exist.
	 * 
	 * */
	private boolean valueExist(int[] array, int loc) {
		boolean isValueExist = false;
		for (int anArray : array) {
			if (anArray == loc) {
				isValueExist = true;
				break;
			}
		}
		return isValueExist;
	}
	
	/**
	 * Get field 57 -> output string of combine fields
	 * @param key
	 * @return data of field 57
	 * */
	public String getData(String key) {
		StringBuilder builder = new StringBuilder("");
		String bm = getBitMap(fieldNumbers, fieldCount);
		for (Map.Entry<Integer, String> tmp : field.entrySet()) {
		    builder.append(tmp.getValue());
		}
		bm += builder.toString();
		bm = field57padding(bm);
		return Utility.HexString2ASCII(encryptField57(Utility.ASCIItoHexString(bm),key));
	}

	/**
	 * Pads with "08" followed by "00" to make the length multiple of 16
	 * */
	private String field57padding(String data){
		if(data.length() % 16 != 0){
			int len = 16 - ((data.length()) % 16);
			for(int j = 0; j < len/2;j++){
				if(j == 0){
					data = data.concat("08");
				} else {
					data = data.concat("00");
				}
			}
		}
		return data;
	}

	/**
	 * get the bitmap of the Type-Length-Value format
	 * 
	 * @return data of bitmap
	 * */
	public String getBitMap(int []array,int len) {
		byte temp[] = new byte[8];
		int Condition = 1;
		for(int j = 0; j < 8; j++){
			int value = 0;
			for(int i = 0; i < len;i++){
				if(array[i] < (Condition + 8) && array[i] >= Condition){
					int arrvalue = (7 - (array[i] - Condition));
					value = value + Utility.power(2, arrvalue);
				}
			}
			temp[j] = (byte)value;
			Condition += 8;
		}
		return Utility.Bytes2HexString(temp);
	}
	/**
	 * pad with 0 if length is not multiple of 2
	 * */
	private String track2padding(String data) {
		if (data.length() % 2 != 0) {
			data = "0" + data;
		}
		return data;
	}
	
	/**
	 * keys doing TLE(Byte-Length-Value)format
	 * @param data value which is need to encrypt 
	 * @param key PEK
	 * @return data of the field57
	 * */
	private String encryptField57(String data,String key){
		try {
			data = Cryptography.encrypt(data, key);
			data = "0004" + data;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("TLE field encryption failed", e);
		}
		
		return data;
	}
	/**
	 * acknowledgement signon reply message. 
	 * @return field57 only for signIn Reply
	 * */
	
	public String signOnField57(String data){
		data = "0004" + data;
		return Utility.HexString2ASCII(data);
	}
	
	/**
	 * get the message authentication code
	 * @param data data to be signed
	 * @param key MAC
	 * @return MAC data
	 * */
	public String getMAC(String data,String key){
		data = Cryptography.hashData(data, Cryptography.hashAlgorithm.SHA_1);
		data = Cryptography.retailMac(key, data);
		return data;
	}
	
	/**
	 * remove the field by location. How It's Work:-
	 * <ul>
	 * <li>remove location in BitMap</li>
	 * <li>find that location in Map</li>
	 * <li>remove that location from Map</li>
	 * </ul>
	 * @param Loc location
	 * */
	public void remove(int Loc) {
		String output = field.remove(Loc);
		for (int j = 0; j < 64; j++) {
			if (fieldNumbers[j] == Loc) {
				System.arraycopy(fieldNumbers, j + 1, fieldNumbers, j, 63 - j);
				fieldCount--;
				break;
			}
		}
		if (output != null) {
			log.log_lib(TAG,"DE:" + Loc + "<--"
					+ Utility.hideCardDetails(output));
		}
	}
}
