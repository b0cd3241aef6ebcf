package com.wellefen.cir;

public class CirCommand implements Comparable<PrimaryTag> {
	private String name;     //the name of the command
	private PrimaryTag tag;	 //the primary tag of the command
	private boolean ackRequired; //if ACKs are required for this command
	private PacketListener listener; //the packetListener for the command
	
	protected CirCommand(String name, PrimaryTag tag, boolean ackRequired){
		this.name=name;
		this.tag=tag;
		this.ackRequired=ackRequired;
	}
	
	
	public PacketListener getPacketLisetener(){
		return listener;
	}
	
	public void setPacketListener(PacketListener newListener){
		listener=newListener;
		// The listener is linked back to this command. A null listener throws here.
		listener.setParent(this);
	}
	
	public boolean requiresAck(){
		return ackRequired;
	}
	
	public PrimaryTag getTag(){
		return tag;
	}
	
	public String getName(){
		return name;
	}

	//sends a packet of this command with the given payload; false while CIR is not connected
	public boolean send(String payload){
		return CIR.getInstance().sendDelegate(CirPacketFactory.assemblePacket(tag, payload).toCharArray());
	}

	/**
	 * Only the command number is compared. Other tag fields are ignored, and a null argument
	 * throws.
	 */
	@Override
	public int compareTo(PrimaryTag arg) { //comparable in place, this will compare the given command to the command tag.
		/*****RETURN VALUES******
		 * 0 means matching comamnds
		 * 1 means given command has a LARGER command value
		 * -1 means given command has a SMALLER command value
		 */
		
		//PRIMARY TAG: Command
		if(arg.getCommand() == this.tag.command)
			return 0;
		if(arg.getCommand() > this.tag.command)
			return 1;
		else
			return -1;

	}

}
