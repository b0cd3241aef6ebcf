/*
 * Plain data holder filled through its setters. Getters hand back the stored references, so the
 * formats array a caller gets is the same array the stream holds, and changing it changes the
 * stream. Unset ints read as 0 and unset objects as null.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import java.io.Serializable;

import com.belvavo.carinternetradio.constant.FormatType;

/**
 * One playable stream of a station: its URL, what is playing on it and its format. It travels
 * inside RadioInfo and the partner outlines, so it is Serializable.
 */
public class AudioStream implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable after recompiling. Without it, Java derives
	 * one from the class shape, so any field change would break deserialization.
	 */
	private static final long serialVersionUID = 2731465903418759262L;

	private String url;
	private String name;
	private String stationName;
	private String subText;
	private String image;
	/**
	 * 0 when unknown; RadioService.updateKitMetadata sends a bitrate to the kit only when it is
	 * above 0.
	 */
	private int bitrate;
	private int reliability;
	private int duration;
	private int secondsRemaining;
	private int maxAge;
	private FormatType[] formats;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getSubText() {
		return subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setReliability(int reliability) {
		this.reliability = reliability;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSecondsRemaining(int secondsRemaining) {
		this.secondsRemaining = secondsRemaining;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public FormatType[] getFormats() {
		return formats;
	}

	public void setFormats(FormatType[] formats) {
		this.formats = formats;
	}

	/**
	 * subText, image, formats and the timing fields are left out of the text.
	 */
	@Override
	public String toString() {
		return "AudioStream [url=" + url + ", stationName=" + stationName + ", name=" + name
				+ ", bitrate=" + bitrate + ", reliability=" + reliability + "]";
	}
}
