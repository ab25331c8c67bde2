package com.library.terminal;

import java.util.Map;
import java.util.TreeMap;

/**
 * TreeMap, so toString and getValues follow key order, not insertion order.
 */
public class FormUrlEncode {
	private Map<String, String> map_value;
	private String divider = "&";

	public FormUrlEncode(String divider, boolean encode) {
		this.divider = divider;
		this.map_value = new TreeMap<String, String>();
	}

	public FormUrlEncode(String msg, String divider) {
		this.map_value = new TreeMap<String, String>();
		this.divider = divider;
		decode(msg);
	}

	public FormUrlEncode() {
		this.map_value = new TreeMap<String, String>();
	}

	public FormUrlEncode(String msg) {
		this.map_value = new TreeMap<String, String>();
		decode(msg);
	}

	public void add(String tag, String value) {
		this.map_value.put(tag, value);
	}

	/**
	 * A missing tag yields "" rather than null.
	 */
	public String get(String tag) {
		String value = this.map_value.get(tag);
		if (value == null) {
			value = "";
		}
		return value;
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		for (Map.Entry<String, String> entry : this.map_value.entrySet()) {
			output.append(entry.getKey()).append("=").append(entry.getValue()).append(this.divider);
		}
		// Drops the trailing divider. On an empty map the end index is negative and substring
		// throws.
		output = new StringBuilder(output.substring(0, output.length() - this.divider.length()));
		return output.toString();
	}

	private void decode(String value) {
		// Always splits on "&", whatever divider was set.
		String[] separate = value.split("&");
		// A message with no "&" is stored whole as both key and value, so "a=1" becomes key "a=1".
		if (separate.length != value.length() && separate.length != 1) {
			for (String tmp : separate) {
				if (tmp.contains("=")) {
					// Only the text between the first and second "=" is kept. A part like "x="
					// throws here.
					this.map_value.put(tmp.split("=")[0], tmp.split("=")[1]);
				} else {
					this.map_value.put(tmp, tmp);
				}
			}
		} else {
			this.map_value.put(value, value);
		}
	}

	public String[] getValues() {
		String[] output = new String[this.map_value.size()];
		int count = 0;
		for (Map.Entry<String, String> entry : this.map_value.entrySet()) {
			output[count] = entry.getValue();
			count++;
		}
		return output;
	}
}
