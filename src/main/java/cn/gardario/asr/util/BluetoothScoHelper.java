/*
 * Starts and stops Bluetooth SCO audio routing, acting only while the headset profile reports a
 * connected device. isBluetoothAvailable is the gate that both other methods check first.
 */
package cn.gardario.asr.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

public class BluetoothScoHelper {
    public static boolean isBluetoothAvailable(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so that case yields false.
        return adapter != null
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Returns true once SCO is started, false with no headset connected or no AudioManager.
     */
    public static boolean startBluetoothSco(Context context) {
        if (isBluetoothAvailable(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The routing flag is set before SCO starts; stopping mirrors this by clearing the
                // flag first.
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                return true;
            }
        }
        return false;
    }

    public static boolean stopBluetoothSco(Context context) {
        if (isBluetoothAvailable(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }
        // Returns true in every case, including when no headset is connected and nothing was
        // stopped.
        return true;
    }
}
