package com.wellefen.cir;

/**
 * Reads the parts of a packet. A length field is BER-style: one char below 128 holds the length
 * itself; otherwise the first char is 0x80 plus the count of the chars that follow, which hold
 * the length high byte first.
 */
public class CirPacket {

	//reads the length field at the start of the data; negative when it can't be read
	public static int parseLength(String data){
		if(data.length() == 0)
			return -1;
		int first = data.charAt(0) & 0xFF;
		if(first < 0x80)
			return first;
		int count = first & 0x7F;
		if(count == 0 || count > 3 || data.length() < count + 1)
			return -1;
		int length = 0;
		for(int i = 1; i <= count; i++)
			length = (length << 8) | (data.charAt(i) & 0xFF);
		return length;
	}

	//returns the data without its leading length field
	public static String cutLength(String data){
		if(data.length() == 0)
			return data;
		int first = data.charAt(0) & 0xFF;
		int size = (first < 0x80) ? 1 : 1 + (first & 0x7F);
		return (size > data.length()) ? "" : data.substring(size);
	}
}
