package com.belvavo.carinternetradio.radioservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RadioService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
