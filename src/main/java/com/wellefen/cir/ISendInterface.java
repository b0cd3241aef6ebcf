package com.wellefen.cir;

/**
 * The link to the kit that CIR sends through.
 */
public interface ISendInterface {
	//sends the given data, each char standing for one byte; true if it was sent
	boolean send(char[] data);
}
