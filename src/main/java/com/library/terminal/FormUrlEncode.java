/*
 * Holds key=value pairs joined by a divider, "&" by default; it parses a message into a sorted map
 * and writes the map back out. Because the map is a TreeMap, toString and getValues follow key
 * order rather than insertion order. A repeated key keeps its last value. Keys and values are
 * stored and written as given, without percent-encoding.
 */
package com.library.terminal;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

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
	 * A missing key gives an empty string, the same as a key stored with an empty value.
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
		// Drops the trailing divider; an empty map gives "".
		return output.substring(0, Math.max(0, output.length() - this.divider.length()));
	}

	private void decode(String value) {
		// Splits on the divider that was set, taken literally.
		String[] separate = value.split(Pattern.quote(this.divider));
		for (String tmp : separate) {
			if (tmp.contains("=")) {
				// Each part is split at its first "=" only, so a value may hold "=" or be empty.
				this.map_value.put(tmp.split("=", 2)[0], tmp.split("=", 2)[1]);
			} else {
				// A part without "=" becomes both key and value, so an empty message stores ""
				// under "".
				this.map_value.put(tmp, tmp);
			}
		}
	}

	/**
	 * Values come out in the map's sorted key order.
	 */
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
