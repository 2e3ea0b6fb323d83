/*
 * Holds one MQTT client built for a host, port and client id, together with its connect options, a
 * status that callers set and a list of action strings. The handle joins the server URI and the
 * client id, and Connections files each connection under it.
 */
package smart.cabs;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One MQTT connection: its client, its options, its status and the history of what happened on it.
 */
public class Connection {

    public enum ConnectionStatus {
        CONNECTED, DISCONNECTED, ERROR
    }

    private final String clientId;
    private final String host;
    private final MqttAndroidClient client;
    private MqttConnectOptions options;
    /**
     * Starts as DISCONNECTED and changes only through changeConnectionStatus; isConnected is true
     * only for CONNECTED, so ERROR reads as not connected.
     */
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private final List<String> history = new ArrayList<String>();

    Connection(String clientId, String host, int port, Context context, MqttConnectOptions options) {
        this.clientId = clientId;
        this.host = host;
        this.options = options;
        client = new MqttAndroidClient(context, "tcp://" + host + ":" + port, clientId);
    }

    String handle() {
        return client.getServerURI() + clientId;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public boolean isConnected() {
        return status == ConnectionStatus.CONNECTED;
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        status = connectionStatus;
    }

    public void addAction(String action) {
        history.add(action);
    }

    public String getId() {
        return clientId;
    }

    public String getHostName() {
        return host;
    }

    public MqttConnectOptions getConnectionOptions() {
        return options;
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        options = connectOptions;
    }
}
