/*
 * Holds the shared defaults and key names for the MQTT client: plain TCP port 1883 without SSL,
 * QoS 2, a 200 keep-alive and retained messages, along with string constants whose values repeat
 * their own names. ActionListener reads defaultQos when it re-subscribes or republishes.
 */
package smart.cabs;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ActivityConstants {
    /**
     * Has the same value as defaultQos.
     */
    public static final int defaultQos2 = 2;
    static final String defaultopicToPublish = "Kidhar/Dabba/Bolo";
    static final String defaultopicToSubscribe = "Suno";
    static final boolean defaultSsl = false;
    static final String TAG = "MQTT Android";
    static final int defaultPort = 1883;
    /**
     * QoS 2 is MQTT's exactly-once level and is used by the retry subscribe and publish calls.
     */
    public static final int defaultQos = 2;
    /**
     * QoS 0 is at-most-once delivery, with no acknowledgement.
     */
    public static final int defaultQosK = 0;
    static final boolean defaultRetained = true;
    /**
     * Null means no last-will message is set by default.
     */
    static final MqttMessage defaultLastWill = null;
    static final int defaultKeepAlive = 200;
    static final String ConnectionStatusProperty = "connectionStatus";
    /**
     * A new empty String instance rather than the interned "" literal, though equals still matches
     * "".
     */
    static final String empty = new String();
    static final String server = "server";
    static final String port = "port";
    static final String ssl = "ssl";
    static final String qos = "qos";
    static final String retained = "retained";
    static final String topic = "topic";
    static final String clientId = "clientId";
    static final String username = "username";
    static final String password = "password";
    static final String keepalive = "keepalive";
    static final String timeout = "timeout";
    static final String ssl_key = "ssl_key";
    static final String cleanSession = "cleanSession";

    static final String historyProperty = "history";
    static final String connections = "connections";
    static final String history = "history";
    static final String action = "action";
    static final String message = "message";
    static final String space = " ";
    /**
     * These four codes are distinct, from 0 to 3; lastWill shares the value 2 with the QoS
     * defaults only by coincidence.
     */
    static final int connect = 0;
    static final int advancedConnect = 1;
    static final int lastWill = 2;
    static final int showHistory = 3;
    static final int defaultTimeOut = 5;
}
