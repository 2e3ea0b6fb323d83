/*
 * Keeps one map of Connection objects per application context, keyed by each connection's handle.
 * getInstance creates the holder on first use and refills it from Persistence whenever its map is
 * empty, so an empty map is restored again on the next call.
 */
package smart.cabs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The application's MQTT connections by handle (server URI followed by client id), built from the
 * record that Persistence keeps.
 */
public class Connections {

    /**
     * Weak keys let an application context that is no longer referenced drop its holder.
     */
    private static final Map<Context, Connections> instances = new WeakHashMap<Context, Connections>();
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private final Context context;

    private Connections(Context context) {
        this.context = context;
    }

    public static synchronized Connections getInstance(Context context) {
        // Keying on the application context gives every activity of the app the same holder.
        Context app = context.getApplicationContext();
        Connections instance = instances.get(app);
        if (instance == null) {
            instance = new Connections(app);
            instances.put(app, instance);
        }
        if (instance.connections.isEmpty()) {
            Persistence persistence = new Persistence(app);
            for (Connection c : persistence.restoreConnections(app)) {
                instance.connections.put(c.handle(), c);
            }
            persistence.close();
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
