/*
 * Looks up the system sensor service once, then attaches or detaches one listener across a fixed
 * list of sensor types. register and unregister must get the same listener object for the detach
 * to match.
 */
package com.welvarex.liveness.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers a listener for the sensors the engine takes, in LFWrapperSequentialInfo order.
 */
public class LFSensorManager {
    /**
     * Public so other code can read the order; register walks it front to back.
     */
    public static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_GRAVITY, Sensor.TYPE_MAGNETIC_FIELD};

    private final SensorManager sensorManager;

    public LFSensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sensors the device lacks are skipped.
     */
    public void register(SensorEventListener listener) {
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                // Every sensor found gets the same SENSOR_DELAY_GAME rate, so a device lacking all
                // four simply delivers no events.
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void unregister(SensorEventListener listener) {
        // The one-argument form detaches the listener from every sensor it was registered with, so
        // one call undoes the whole loop in register.
        sensorManager.unregisterListener(listener);
    }
}
