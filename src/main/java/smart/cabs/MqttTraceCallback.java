/*
 * Sends Paho Android service trace calls to the Android log: debug traces at info level, errors at
 * error level, and exceptions at error level with their stack trace.
 */
package smart.cabs;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

// Writes the MQTT service's trace to the log
public class MqttTraceCallback implements MqttTraceHandler {

    public void traceDebug(String tag, String message) {
        Log.i(tag, message);
    }

    public void traceError(String tag, String message) {
        Log.e(tag, message);
    }

    public void traceException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
