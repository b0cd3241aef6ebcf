/*
 * Carries the outcome of an audio command: the station info to play and the paid flag, reported
 * with the AUDIO type code.
 */
package com.belvavo.carinternetradio.browse.bean.result;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.command.Command;

import java.io.Serializable;

/**
 * Implements Serializable directly, which BrowseCommandResult does not.
 */
public class AudioCommandResult implements Command.CommandResult, Serializable {

	private static final long serialVersionUID = 1353006879007287227L;

	private RadioInfo radioInfo;
    private boolean paid;

	public AudioCommandResult(RadioInfo info, boolean isPaid) {
	    this.radioInfo = info;
	    this.paid = isPaid;
	}

    @Override
    public int getType() {
	return AUDIO;
    }

    public RadioInfo getRadioInfo() {
	return radioInfo;
    }

    @Override
    public boolean isPaid(){
        return paid;
    }
}
