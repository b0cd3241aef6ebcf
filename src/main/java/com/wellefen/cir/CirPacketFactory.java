package com.wellefen.cir;

/**
 * Builds the parts of a packet; the length field is the one that CirPacket reads.
 */
public class CirPacketFactory {

	//encodes the length of the given data as a length field
	public static String assembleLength(char[] data){
		int length = data.length;
		if(length < 0x80)
			return String.valueOf((char) length);
		String bytes = "";
		while(length > 0){
			bytes = (char) (length & 0xFF) + bytes;
			length >>= 8;
		}
		return (char) (0x80 | bytes.length()) + bytes;
	}

	//assembles a packet: the tag's char, the length field and the payload
	public static String assemblePacket(PrimaryTag tag, String payload){
		return tag.toChar() + assembleLength(payload.toCharArray()) + payload;
	}
}
