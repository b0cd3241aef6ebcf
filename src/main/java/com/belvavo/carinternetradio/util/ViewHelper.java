/*
 * Keeps a separate stack of command adapters for each integer mode, all held in one static map
 * shared by every caller, and turns a tree of outlines into a flat list of commands. pushAdapter
 * adds to the top of a mode's stack, getAdapter peeks at the top, popAdapter discards the top and
 * returns the new top, and clear drops the whole stack for a mode. toFlatStructure walks the
 * outlines depth first and filters out audio entries by reliability and bitrate.
 */
package com.belvavo.carinternetradio.util;

import com.belvavo.carinternetradio.BrowseStationsActivity.CommandAdapter;
import com.belvavo.carinternetradio.browse.command.BogusCommand;
import com.belvavo.carinternetradio.browse.command.Command;
import com.belvavo.carinternetradio.browse.command.GenreQueryForStationsCommand;
import com.belvavo.carinternetradio.browse.command.OutlineCommand;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.QueryOutline;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.constant.OutlineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewHelper {
	
	private static Map<Integer, LinkedList<CommandAdapter>> adapters = new HashMap<Integer, LinkedList<CommandAdapter>>();

	public static void pushAdapter(int mode, CommandAdapter cAdapter) {
		LinkedList<CommandAdapter> list = adapters.get(mode);
		if (list == null) {
			list = new LinkedList<CommandAdapter>();
			adapters.put(mode, list);
		}
		list.addLast(cAdapter);
	}

	public static CommandAdapter popAdapter(int mode) {
		CommandAdapter cAdapter = null;
		LinkedList<CommandAdapter> list = adapters.get(mode);
		if (list != null && !list.isEmpty()) {
			list.removeLast();
			// Returns the adapter now on top, not the one removed. Popping the last adapter gives
			// null, as does popping an empty stack or an unknown mode.
			cAdapter = (list.isEmpty() ? null : list.getLast());
		}
		return cAdapter;
	}

	public static CommandAdapter getAdapter(int mode) {
		CommandAdapter cAdapter = null;
		LinkedList<CommandAdapter> list = adapters.get(mode);
		if (list != null && !list.isEmpty()) {
			cAdapter = list.getLast();
		}
		return cAdapter;
	}

	public static void clear(int mode) {
		adapters.remove(mode);
	}
	
	
	
	public static List<Command> toFlatStructure(final String uid, final List<Outline> outlines, final int reliability, final int bitrate, final boolean isBogus, final boolean paid) {
		final List<Command> commands = new ArrayList<Command>();

		for (Outline outline : outlines) {
			// filter audio outlines
			if (outline.getType() == OutlineType.AUDIO) {
				final AudioOutline audioOutline = (AudioOutline) outline;
				if (filterAudio(audioOutline, reliability, bitrate)) {
					// skip to next outline if it was filtered
					continue;
				}
			}
			
			// add the outline or bogus command
			if (isBogus) {
				// just add a bogus command that we can check for later
				commands.add(new BogusCommand(outline.getText(), null));
			} else {
				if(outline instanceof QueryOutline) {
					QueryOutline out = (QueryOutline) outline;
					commands.add(new GenreQueryForStationsCommand(out, paid));
				} else {
					commands.add(new OutlineCommand(uid, outline, paid));
				}
			}
			// recursively add any children
			if((outline.getType() == OutlineType.TEXT) && (((TextOutline) outline).getOutlines() != null)){
				// Children are added right after their parent, so the list comes out in
				// depth-first pre-order, and the same filters and flags apply at every level.
				commands.addAll(toFlatStructure(uid, ((TextOutline) outline).getOutlines(), reliability, bitrate, isBogus, paid));
			}
		}
		return commands;
	}
	
	public static boolean filterAudio(final AudioOutline outline, final int reliability, final int bitrate) {
		// Drops an outline when both its value and the limit are positive and either its
		// reliability is below the minimum or its bitrate is at or above the bitrate limit; a zero
		// on either side turns that check off. For example, reliability 80 with limit 90 is
		// dropped, bitrate 128 with limit 128 is dropped, and bitrate 64 is kept.
		return (((outline.getReliability() > 0) && (reliability > 0) && (outline.getReliability() < reliability)) || ((outline.getBitrate() > 0) && (bitrate > 0) && (outline.getBitrate() >= bitrate)));
	}
	
    public static void sout(String str) {
        System.out.println(str);
    }
}
