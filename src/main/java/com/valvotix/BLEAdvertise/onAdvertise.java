package com.valvotix.BLEAdvertise;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.AdvertiseSettings;

/**
 * What GattService reports to the screen bound to it.
 */
public interface onAdvertise {

    void onAdvertiseSuccess(AdvertiseSettings settingsInEffect);

    void onAdvertiseFailure(int errorCode, String errorMessage);

    void onAdvertiseCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                        boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

    void onAdvertiseEvent(BluetoothDevice device);

    /** a BluetoothProfile state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting */
    void onNewState(int newState);

    void currentStatus(int status);
}
