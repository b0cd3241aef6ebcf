package com.wellefen.cir;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A packet: a tag of one char, a length field and the payload. A length field is BER-style: one char below 128 holds the length
 * itself; otherwise the first char is 0x80 plus the count of the chars that follow, which hold
 * the length high byte first.
 */
public class CirPacket {
	private final PrimaryTag tag;
	private final String payload;

	CirPacket(PrimaryTag tag, String payload){
		this.tag=tag;
		this.payload=payload;
	}

	public PrimaryTag getTag(){
		return tag;
	}

	public String getPayload(){
		return payload;
	}

	//reads the next packet from the stream, one byte a char; null at the end of the stream
	public static CirPacket read(InputStream in) throws IOException {
		int tag = in.read();
		int first = in.read();
		if(tag < 0 || first < 0)
			return null;
		String field = String.valueOf((char) first);
		for(int i = (first < 0x80) ? 0 : first & 0x7F; i > 0; i--)
			field = field + (char) in.read();
		int length = parseLength(field);
		if(length < 0)
			return null;
		byte[] payload = new byte[length];
		new DataInputStream(in).readFully(payload);
		return new CirPacket(PrimaryTag.fromChar((char) tag), new String(payload, "ISO-8859-1"));
	}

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
