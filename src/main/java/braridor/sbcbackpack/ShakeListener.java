/*
 * Turns accelerometer-style sensor events into a single shake callback. A reading counts as a
 * direction change when the sum of its three axis values differs from the last kept reading's sum
 * by more than 30. Three such changes, each less than 200 ms after the previous one and all within
 * 400 ms of the first, call onShake once. The timing, the count and the last reading live in
 * fields between events. A gap of 200 ms or more, or a completed shake, resets them all to zero.
 */
package braridor.sbcbackpack;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeListener implements SensorEventListener {

    private final static int MIN_FORCE = 30;
    private final static int MIN_DIRECTION_CHANGE = 3;
    private final static int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
    private final static int MAX_TOTAL_DURATION_OF_SHAKE = 400;

    private long mFirstDirectionChangeTime = 0;
    private long mLastDirectionChangeTime;
    private int mDirectionChangeCount = 0;

    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;

    private OnShakeListener mShakeListener;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        public void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        // Only the change in the sum of the axes is compared, not each axis separately. For
        // example, a last reading of (0,0,0) and a new one of (12,10,9) give 31, which counts,
        // while opposite-signed axis changes can cancel out.
        float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

        if (totalMovement > MIN_FORCE) {
            long now = System.currentTimeMillis();

            // A zero start time means no shake is in progress. The first strong event starts the
            // clock, so its gap is 0 and it counts as change one.
            if (mFirstDirectionChangeTime == 0) {
                mFirstDirectionChangeTime = now;
                mLastDirectionChangeTime = now;
            }

            long lastChangeWasAgo = now - mLastDirectionChangeTime;

            if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
                mLastDirectionChangeTime = now;
                mDirectionChangeCount ++;

                lastX = x;
                lastY = y;
                lastZ = z;

                // For example, changes at 0, 120 and 250 ms give a count of 3 and a total of 250
                // ms, which is under 400, so the callback fires.
                if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

                    long totalDuration = now - mFirstDirectionChangeTime;

                    if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {

                        // A listener must be registered with setOnShakeListener before qualifying
                        // events arrive.
                        mShakeListener.onShake();
                        resetShakeParameters();

                    }
                }

            } else {
                // A reset also zeroes the stored reading, so the next event is compared against
                // (0,0,0).
                resetShakeParameters();
            }
        }
    }

    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;

        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }
}
