/*
 * Base for the app's activities. It binds RadioService on creation and holds its AIDL interface
 * while connected. Until the connection callback runs, that interface is null, so every use checks
 * it first. On resume the service is asked to refresh its media button registration. Media keys
 * are forwarded to the service as down and up events unless it reports receiving them by
 * broadcast. The binding is released on destroy unless a subclass overrides
 * unbindServiceOnDestroy.
 */
package com.belvavo.carinternetradio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Window;

import com.belvavo.carinternetradio.radioservice.IRadioServiceInterface;
import com.belvavo.carinternetradio.radioservice.RadioService;

public class BaseActivity extends Activity {
	
	/**
	 * Set and cleared only by the connection callbacks, so it is null before binding completes and
	 * after the service disconnects.
	 */
	protected IRadioServiceInterface mServiceInterface = null;
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mServiceInterface = IRadioServiceInterface.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mServiceInterface = null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this runs before
		// subclasses call setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			bindService(new Intent(this, RadioService.class),
					mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Re register the media button receiver
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Binding is asynchronous, so this refresh is skipped when the connection is not yet
		// established.
		if (mServiceInterface != null) {
			try {
				mServiceInterface.updateMediaButtonBroadcastRegister();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (unbindServiceOnDestroy()) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	/**
	 * Subclasses return false to keep the service bound when the activity is destroyed.
	 */
	protected boolean unbindServiceOnDestroy() {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: 
		case KeyEvent.KEYCODE_MEDIA_STOP: 
		case KeyEvent.KEYCODE_MEDIA_NEXT: 
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS: 
		case KeyEvent.KEYCODE_MEDIA_REWIND: 
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: 
			// When the service is unbound, reports broadcast handling, or the remote call fails,
			// the key falls through to the default handling below.
			if (mServiceInterface != null ) {
				try {
					if (!mServiceInterface.isMediaButtonBroadcast()) {
						mServiceInterface.mediaButtonDown(keyCode);
						return true; // event was used
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: 
		case KeyEvent.KEYCODE_MEDIA_STOP: 
		case KeyEvent.KEYCODE_MEDIA_NEXT: 
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS: 
		case KeyEvent.KEYCODE_MEDIA_REWIND: 
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: 
			// Mirrors onKeyDown so the service receives matching down and up events for the same
			// key.
			if (mServiceInterface != null ) {
				try {
					if (!mServiceInterface.isMediaButtonBroadcast()) {
						mServiceInterface.mediaButtonUp(keyCode);
						
						return true; // event was used
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
