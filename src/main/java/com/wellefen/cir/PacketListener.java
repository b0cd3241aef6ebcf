package com.wellefen.cir;

/**
 * Receives the packets of the command it is attached to.
 */
public interface PacketListener {
	//links the listener back to its command
	void setParent(CirCommand parent);

	//handles a packet of its command; returns the payload of the command's ACK, or null for none
	String packetReceived(CirPacket packet);
}
