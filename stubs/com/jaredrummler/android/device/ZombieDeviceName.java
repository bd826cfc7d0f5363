/*
 * The app's name for the device-name lookup; it hands on to the android-device-names library.
 */
package com.jaredrummler.android.device;

public class ZombieDeviceName {

    public static String getDeviceName() {
        return DeviceName.getDeviceName();
    }
}
