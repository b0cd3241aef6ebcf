package com.belvavo.carinternetradio.radioservice;

import android.bluetooth.BluetoothDevice;
import android.location.Location;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;

interface IRadioServiceInterface {
    int getCurrentState();
    void requestStationInfo();
    void notifyStatus();
    void startRadioPlayback(String guideId, String url, boolean startPlayback);
    void startRadioPlaybackWithInfo(in RadioInfo info, boolean startPlayback);
    void startCurrentRadioPlayback();
    void stopRadioPlayback(boolean flag);
    void configureBluetooth(in BluetoothDevice device);
    boolean bluetoothA2dpON();
    Location getCurrentLocation();
    boolean isMediaButtonBroadcast();
    void mediaButtonDown(int keyCode);
    void mediaButtonUp(int keyCode);
    void updateMediaButtonBroadcastRegister();
    void tagCurrentInfo();
    void playNextSimilar();
}
