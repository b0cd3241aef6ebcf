/*
 * Holds the single protocol state object: the command table, outgoing and received message
 * numbers, app id, protocol version, app type category, connection flag and the send interface.
 * Commands hand their assembled packets to sendDelegate, which forwards them to the send interface
 * only while connected. Incoming packets enter through receive, which finds the command by command
 * number, calls its listener and, for commands that require an ACK, sends the listener's answer
 * back under the same tag. setSendInterface must be called before setConnected(true), since
 * sending then calls the interface directly.
 */
package com.wellefen.cir;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CIR {

	private static CIR instance = null;
	/**
	 * Starts at 512, and getNewMessageNumber increments before returning, so the first number
	 * handed out is 513.
	 */
	private int messageNumber = 512;
	/**
	 * Last number passed to registerMessageNumber; getNewMessageNumber skips over it.
	 */
	private int recievedMessageNumber = 0;
	private int appId = 1;
	private int protocolVersion = 1;
	private int appTypeCategory = 0;
	private final List<CirCommand> commandList = new LinkedList<CirCommand>();
	private ISendInterface sendInterface;
	private boolean connected = false;
	
	private CIR() {
		// The private constructor builds every tag with the sdl flag set to true.
		buildCommands(true);
	}

	public void setSendInterface(ISendInterface iface){
		sendInterface = iface;
	}

	public List<CirCommand> getCommands() {
		return Collections.unmodifiableList(commandList);
	}

	private void buildCommands() {
		buildCommands(false);
	}

	/**
	 * Each command number appears once in this list, and receive stops at the first matching
	 * number, so a duplicate number would never be reached. Some entries pass true instead of sdl,
	 * so their flag does not follow the argument.
	 */
	private void buildCommands(boolean sdl) {
		commandList.add(new CirCommand("GOODBYE", new PrimaryTag(64,
				sdl, 0), false));
		commandList.add(new CirCommand("CONNECT", new PrimaryTag(64,
				sdl, 1), true));
		commandList.add(new CirCommand("PRESET_TUNE", new PrimaryTag(
				64, sdl, 2), true));
		commandList.add(new CirCommand("PRESET_SEEK", new PrimaryTag(
				64, sdl, 3), true));
		commandList.add(new CirCommand("PRESET_SET", new PrimaryTag(
				64, sdl, 4), true));
		commandList.add(new CirCommand("DIRECT_TUNE", new PrimaryTag(
				64, sdl, 5), true));
		commandList.add(new CirCommand("TUNE_BY_URL", new PrimaryTag(
				64, sdl, 6), true));
		commandList.add(new CirCommand("STREAM_SEEK", new PrimaryTag(
				64, sdl, 7), true));
		commandList.add(new CirCommand("TRANSPORT_CONTROL",
				new PrimaryTag(64, sdl, 8), true));
		commandList.add(new CirCommand("FIND_SIMALAR", new PrimaryTag(
				64, sdl, 10), true));
		commandList.add(new CirCommand("SHARE_CURRENT", new PrimaryTag(
				64, sdl, 11), true));
		commandList.add(new CirCommand("TAG_CURRENT", new PrimaryTag(
				64, sdl, 12), true));
		 commandList.add(new CirCommand("GET_STATION_LIST",
		 new PrimaryTag(64, sdl, 16), true));
		 commandList.add(new CirCommand("GET_STATION_LIST_MORE",
		 new PrimaryTag(64, true, 17), true));
		 commandList.add(new CirCommand("RADIO_MODE",
		 new PrimaryTag(64, sdl, 18), true));
		 commandList.add(new CirCommand("SHUFFLE_MODE",
		 new PrimaryTag(64, sdl, 19), true));
		 commandList.add(new CirCommand("UPDATE_PLAY_STATUS",
		 new PrimaryTag(192, sdl, 20), false));
		 commandList.add(new CirCommand("UPDATE_METADATA",
		 new PrimaryTag(192, true, 21), false));
		 commandList.add(new CirCommand("FOCUS_APP", new PrimaryTag(
		 64, sdl, 22), true));
		 commandList.add(new CirCommand("LOOP_MODE", new PrimaryTag(
		 64, sdl, 23), true));
		 commandList.add(new CirCommand("USER_VOTE", new PrimaryTag(
		 64, sdl, 24), true));
		 commandList.add(new CirCommand("GET_ARTWORK",
		 new PrimaryTag(64, true, 14), true));
		 commandList.add(new CirCommand("GET_ARTWORK_MORE",
		 new PrimaryTag(64, true, 15), true));
		 commandList.add(new CirCommand("UPDATE_PRESET",
		 new PrimaryTag(192, true, 27), false));
		 commandList.add(new CirCommand("SEND_NUMERIC_UPDATE",
		 new PrimaryTag(192, true, 28), false));
		 commandList.add(new CirCommand("PULL_DATA",new PrimaryTag(64,
		 sdl, 25), true));
		 commandList.add(new CirCommand("PUSH_DATA",new PrimaryTag(64,
		 true, 26), true));
		
		 //TEXT STUFF
		 commandList.add(new CirCommand("GET_PRESET_TEXT",
		 new PrimaryTag(64, sdl, 29), true));
		 commandList.add(new CirCommand("SEND_TEXT",
		 new PrimaryTag(192, sdl, 13), false));
		
		 //VOICE STUFF
		 commandList.add(new CirCommand("INITIATE_VOICE_COMMAND",
		 new PrimaryTag(64, sdl, 30), true));
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CIR getInstance() {
		if (instance == null)
			instance = new CIR();
		return instance;
	}

	/**
	 * Example: messageNumber 512 and received number 513 give 514, because the number equal to the
	 * received one is skipped.
	 */
	public int getNewMessageNumber() {
		messageNumber = messageNumber + 1;
		if (messageNumber == recievedMessageNumber){
			messageNumber = messageNumber + 1;
		}

		return messageNumber;
	}
	
	/**
	 * Anything outside the 16-bit range resets to 0; for example, 70000 and -1 both give 0.
	 */
	public void setMessageNumber(int value){
		if(value > 65535 || value < 0)
			messageNumber=0;
		else
			messageNumber=value;
	}
	
	public int getRecievedMessageNumber(){
		return recievedMessageNumber;
	}

	/**
	 * Returns false only when the peer's number equals the last number handed out here.
	 */
	public boolean registerMessageNumber(int value){		
		recievedMessageNumber=value;
		
		return value!=messageNumber;
	}
	
	public void setAppId(int newId){
		appId = newId;
	}
	
	/**
	 * The last four characters are read as hex; a key ending in "00ff" gives appId 255. An empty
	 * key leaves appId unchanged, a shorter non-empty key throws StringIndexOutOfBoundsException,
	 * and non-hex digits throw NumberFormatException.
	 */
	public void setAppKey(String newKey){
		if (!newKey.equalsIgnoreCase(""))
			appId = Integer.parseInt(newKey.substring(newKey.length()-4), 16);
	}
	
	public int getAppId(){
		return appId;
	}
	
	public void setProtocolVersion(int newVersion){
		protocolVersion = newVersion;
	}
	
	public int getProtocolVersion(){
		return protocolVersion;
	}

	public int getAppTypeCategory() {
		return appTypeCategory;
	}

	public void setAppTypeCategory(int appTypeCategory) {
		this.appTypeCategory = appTypeCategory;
	}

	/**
	 * Used by Command objects to send data contained in the given array.
	 * 
	 * @param data
	 *            the array of data to be sent.
	 * @return true if the data was sent successfully, false otherwise.
	 */
	protected boolean sendDelegate(char[] data) {
		if(!connected)
			return false;
		// A null sendInterface here throws NullPointerException.
		return sendInterface.send(data);
	}
	
	/**
	 * Hands a packet to the command whose tag matches it. A command that requires an ACK answers
	 * with a packet of its own tag, carrying what its listener returns (null: no answer).
	 */
	public void receive(CirPacket packet){
		// Matching uses compareTo, which compares only the command number of the tags.
		for(CirCommand command : commandList)
			if(command.compareTo(packet.getTag()) == 0){
				PacketListener listener = command.getPacketLisetener();
				// Without a listener the answer is "", so an ACK command still replies with an
				// empty payload; a listener returning null suppresses the reply.
				String answer = (listener == null) ? "" : listener.packetReceived(packet);
				if(command.requiresAck() && answer != null)
					command.send(answer);
				// Packets whose command number matches no command are dropped without any reply.
				return;
			}
	}

	public void setConnected(boolean connected){
		this.connected=connected;
	}
	
	public boolean isConnected(){
		return connected;
	}



}
