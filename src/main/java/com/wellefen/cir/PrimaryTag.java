package com.wellefen.cir;

/**
 * The primary tag of a command, read as an ASN.1/BER-style identifier: the class bits (64 for
 * application, 192 for private), a flag and the command number.
 */
public class PrimaryTag {
	int tagClass;     //the class bits, 64 or 192
	boolean flag;     //the flag bit
	int command;      //the command number

	public PrimaryTag(int tagClass, boolean flag, int command){
		this.tagClass=tagClass;
		this.flag=flag;
		this.command=command;
	}

	public int getCommand(){
		return command;
	}

	//the tag as its one char: the class bits, 0x20 for the flag and the command number below them
	public char toChar(){
		return (char) (tagClass | (flag ? 0x20 : 0) | command);
	}

	//reads a tag from its one char
	public static PrimaryTag fromChar(char tag){
		return new PrimaryTag(tag & 0xC0, (tag & 0x20) != 0, tag & 0x1F);
	}
}
