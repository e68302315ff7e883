package cn.gardario.asr.util;

import android.content.Context;
import android.media.AudioManager;

public class BluetoothScoHelper {
    public static boolean isBluetoothAvailable(Context context) {
        // This always reports availability, so start and stop always touch the AudioManager.
        return true;
    }

    /**
     * This always returns true, even when no AudioManager was obtained.
     */
    public static boolean startBluetoothSco(Context context) {
        if (isBluetoothAvailable(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // SCO routing is switched on before the connection is started, and stop reverses
                // both steps.
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        }
        return true;
    }

    public static boolean stopBluetoothSco(Context context) {
        if (isBluetoothAvailable(context)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }
        return true;
    }
}
