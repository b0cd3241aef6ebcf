package com.wellefen.cir;

/**
 * A class used to organize metadata in data consisting of station names, titles, etc.
 *
 */
public class CirMetadata {

	//the markers relate to what target the data in the payload is related to
	public static final int STATION_MARKER     = 0x01;
	public static final int SONG_MARKER        = 0x02;
	public static final int BITRATE_MARKER     = 0x03;
	public static final int STREAM_TYPE_MARKER = 0x04;
	public static final int UPDATE_ART_MARKER  = 0x05;
	public static final char[] NOT_RELEVANT = new char[1];
	
	private String stationName = "";	//the current station
	private String songTitle   = "";	//the name of current song
	private String bitrate     = "";	//the current bitrate
	private String streamType  = "";	//the current type of stream (i.e "BBC")
	
	private boolean updateArt = false;
	private char artType;
	
	//creates a cirMetadata object from the given packet payload
	public CirMetadata(String data){
		while(data.length() > 0){
			//retrieve the marker and change the data
			char marker = data.charAt(0);
			data = data.substring(1);
			//retrieve the length and cut it from the data
			int length = CirPacket.parseLength(data);
			data = CirPacket.cutLength(data);
			//stop if the length runs past the end of the remaining data
			if(length < 0 || length > data.length())
				break;
			//retrieve the next piece of data from the payload and change the remaining data 
			String dataNext=data.substring(0, length);
			data=data.substring(length);
			switch (marker){
				case STATION_MARKER:     stationName = dataNext; break;
				case SONG_MARKER:        songTitle   = dataNext; break;
				case BITRATE_MARKER:     bitrate     = dataNext; break;
				case STREAM_TYPE_MARKER: streamType  = dataNext; break;
				case UPDATE_ART_MARKER:  if(dataNext.length() > 0){ updateArt = true; artType=dataNext.charAt(0); } data="";break;

				default: stationName = dataNext; break;
			}
		}
	}
	
	//creates a cirMetadata object from the given fields, treating null as empty
	public CirMetadata(String stationName, String songTitle, String bitrate, String streamType){
		if(stationName==null)
			this.stationName = "";
		else
			this.stationName = stationName;
		
		if(songTitle==null)
			this.songTitle = "";
		else
			this.songTitle = songTitle;
		
		if(bitrate==null)
			this.bitrate = "";
		else
			this.bitrate = bitrate;
		
		if(streamType==null)
			this.streamType = "";
		else
			this.streamType = streamType;
		
		updateArt = false;
	}
	
	public String getStationName() {
		return stationName;
	}
	
	public void setStationName(String stationName) {
		if(stationName==null)
			this.stationName = "";
		else
			this.stationName = stationName;
	}
	public String getSongTitle() {
		return songTitle;
	}
	public void setSongTitle(String songTitle) {
		if(songTitle==null)
			this.songTitle = "";
		else
			this.songTitle = songTitle;
	}
	public String getBitrate() {
		return bitrate;
	}
	public void setBitrate(String bitrate) {
		if(bitrate==null)
			this.bitrate = "";
		else
			this.bitrate = bitrate;
	}
	public String getStreamType() {
		return streamType;
	}
	public void setStreamType(String streamType) {
		if(streamType==null)
			this.streamType = "";
		else
			this.streamType = streamType;
	}
	
	//create a metadata object with an art request attached
	public CirMetadata(String stationName, String songTitle, String bitrate, String streamType, char artType){
		this(stationName, songTitle, bitrate, streamType);
		updateArt = true;
		this.artType=artType;
	}
	
	//parses the current station, song title, bitrate and stream type and returns the appropriate packet payload
	public String assembleMetadata(){
		String metastring = "";
		
		
		//add each parameter to the metastring if they are not empty.

		if(stationName.length() != 0)
			metastring = metastring + (char) STATION_MARKER     + CirPacketFactory.assembleLength(stationName.toCharArray())  	+ stationName;
		if(songTitle.length() != 0)
			metastring = metastring + (char) SONG_MARKER		 + CirPacketFactory.assembleLength(songTitle.toCharArray()) 	+ songTitle;
		if(bitrate.length() != 0)
			metastring = metastring + (char) BITRATE_MARKER 	 + CirPacketFactory.assembleLength(bitrate.toCharArray()) 		+ bitrate;
		if(streamType.length() != 0)
			metastring = metastring + (char) STREAM_TYPE_MARKER + CirPacketFactory.assembleLength(streamType.toCharArray()) 	+ streamType;
		metastring = metastring + ((updateArt)?artRequest():"");
		return metastring;
	}
	
	private String artRequest(){
		return (char) UPDATE_ART_MARKER+"\u0001"+artType;
	}
	
	@Override
	public String toString(){
		return "***************************************************\n" +
				"Station Name: " 	+ stationName	+ "\n"	+
				" Song Title: " 	+ songTitle 	+ "\n"	+
				" Bitrate: "		+ bitrate 		+ "\n"	+
				" Stream Type: "	+ streamType			+
				"\n***************************************************";
	}
	
	public boolean isUpdateArt() {
		return updateArt;
	}

	public void setUpdateArt(boolean updateArt) {
		this.updateArt = updateArt;
	}

	public char getArtType() {
		return artType;
	}

	public void setArtType(char artType) {
		this.artType = artType;
	}
}
