/*
 * Mutable pair of a hardware seed string and a key string; the no-argument constructor leaves both
 * null until the setters fill them.
 */
package com.belvavo.carinternetradio.storage;

public class KeyRecord {
	String hardwareSeed;
	String key;
	
	public KeyRecord() {
		
	}
	
	public KeyRecord(String seed, String key) {
		this.hardwareSeed = seed;
		this.key = key;
	}

	public String getHardwareSeed() {
		return hardwareSeed;
	}

	public void setHardwareSeed(String hardwareSeed) {
		this.hardwareSeed = hardwareSeed;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
