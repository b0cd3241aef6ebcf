package com.belvavo.carinternetradio.storage;

public class PartnerStationManager {
	public static boolean cleanPartner(int partnerId) {
		// not implemented; always reports that nothing was cleaned
		return false;
	}
}
