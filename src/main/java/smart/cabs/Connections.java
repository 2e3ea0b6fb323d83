package smart.cabs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's MQTT connections by handle (server URI followed by client id), built from the record
 * that Persistence keeps.
 */
public class Connections {

    private static Connections instance = null;
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private final Context context;

    private Connections(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Connections getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Connections(context);
        }
        if (instance.connections.isEmpty()) {
            for (Connection c : new Persistence(instance.context).restoreConnections(instance.context)) {
                instance.connections.put(c.handle(), c);
            }
        }
        return instance;
    }

    public Connection getConnection(String handle) {
        return connections.get(handle);
    }

    public Map<String, Connection> getConnections() {
        return connections;
    }
}
