package jaldaRen.android.BaseE12.Ble;

public class Constants {

    /** true while the presentation player talks to a watch rather than to a BLE remote */
    public static boolean isConnectedWithWear;
}
