/*
 * Turns sensor events into a four-value quaternion for the AR component. Each valid result is
 * stored in the component's gyroscopeQuaternion, which onFrameAvailable passes to the renderer.
 * Events are ignored until the component has loaded at least one effect.
 */
package com.renvozo.library.camera.component.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

import java.util.concurrent.atomic.AtomicReference;

class GyroscopeListener implements SensorEventListener {
    final AugmentedRealityComponent component;

    GyroscopeListener(AugmentedRealityComponent component) {
        this.component = component;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Skips all work while no effect is loaded, and skips events that carry no values.
        if (values != null && this.component.hasEffects.get()) {
            float[] quaternion = new float[4];
            try {
                SensorManager.getQuaternionFromVector(quaternion, values);
            } catch (Exception e) {
                // A sample that the conversion rejects is dropped, and the previous quaternion is
                // kept.
                return;
            }
            // Reorder (w, x, y, z) to (x, y, z, w)
            float q0 = quaternion[0];
            quaternion[0] = quaternion[1];
            quaternion[1] = quaternion[2];
            quaternion[2] = quaternion[3];
            quaternion[3] = q0;
            AtomicReference atomicReference;
            // A quaternion the renderer rejects is stored as null, so onFrameAvailable stops
            // sending it until a valid sample arrives.
            if (MakeupRealTimeRenderer.isQuaternionCorrect(quaternion)) {
                atomicReference = this.component.gyroscopeQuaternion;
            } else {
                atomicReference = this.component.gyroscopeQuaternion;
                quaternion = null;
            }
            atomicReference.set(quaternion);
        }
    }
}
