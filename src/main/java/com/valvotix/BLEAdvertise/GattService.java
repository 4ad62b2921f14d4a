package com.valvotix.BLEAdvertise;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import java.util.UUID;

import timber.log.Timber;

/**
 * BLE peripheral for the presentation remotes: a GATT server with a write characteristic (remote to
 * phone) and a notify characteristic rx_characteristic (phone to remote), advertised while it runs.
 * A remote that connects is kept in paired_devices and announced with the BLE_DATA broadcast.
 */
public class GattService extends Service {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fe40-cc7a-482a-984a-7f2ed5b3e58f");
    public static final UUID TX_UUID = UUID.fromString("0000fe41-8e22-4541-9d4c-21edae82ed19");
    public static final UUID RX_UUID = UUID.fromString("0000fe42-8e22-4541-9d4c-21edae82ed19");

    public static BluetoothGattServer server;
    public static BluetoothGattCharacteristic rx_characteristic;
    public static boolean start;

    private static BluetoothLeAdvertiser advertiser;
    private static final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (listener != null)
                listener.onAdvertiseSuccess(settingsInEffect);
        }

        @Override
        public void onStartFailure(int errorCode) {
            Timber.e("advertising failed: %d", errorCode);
            if (listener != null)
                listener.onAdvertiseFailure(errorCode, "Advertising failed: " + errorCode);
        }
    };

    private static onAdvertise listener;
    private BluetoothDevice bleDevice;
    private boolean deviceConnected;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public GattService getService(onAdvertise onAdvertise) {
            listener = onAdvertise;
            return GattService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Timber.e("Bluetooth is off");
            stopSelf();
            return;
        }
        server = manager.openGattServer(this, gattServerCallback);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx_characteristic = new BluetoothGattCharacteristic(RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(rx_characteristic);
        server.addService(service);

        advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser != null) {
            advertiser.startAdvertising(new AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setConnectable(true)
                            .setTimeout(0)
                            .build(),
                    new AdvertiseData.Builder()
                            .setIncludeDeviceName(true)
                            .addServiceUuid(new ParcelUuid(SERVICE_UUID))
                            .build(),
                    advertiseCallback);
        }
        start = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        listener = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopAdvertising();
        if (server != null) {
            server.close();
            server = null;
        }
        super.onDestroy();
    }

    public void stopAdvertising() {
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }
        start = false;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public BluetoothDevice getBledevice() {
        return bleDevice;
    }

    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (listener != null)
                listener.onNewState(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bleDevice = device;
                deviceConnected = true;
                ConstantClassCrossPlatForm crossPlatForm = new ConstantClassCrossPlatForm(GattService.this);
                String name = device.getName() != null ? device.getName() : device.getAddress();
                if (!crossPlatForm.checkDeviceListAlreadyExist(name))
                    crossPlatForm.insertDeviceData(name, String.valueOf(device.getType()), "Connected");
                sendBroadcast(new Intent("BLE_DATA").putExtra("data", "Connected"));
                if (listener != null)
                    listener.onAdvertiseEvent(device);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                deviceConnected = false;
                sendBroadcast(new Intent("BLE_DATA").putExtra("data", "Disconnected"));
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (listener != null)
                listener.onAdvertiseCharacteristicWrite(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            if (responseNeeded)
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
        }
    };
}
