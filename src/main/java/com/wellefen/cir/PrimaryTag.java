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
}
