package com.wellefen.cir;

/**
 * Receives the packets of the command it is attached to.
 */
public interface PacketListener {
	//links the listener back to its command
	void setParent(CirCommand parent);
}
