/*
 * Keeps broker connection settings in one SQLite table keyed by client id, so a later insert for
 * the same id overwrites that row instead of adding one. Writers open the writable database on
 * demand, while readers query it and close each cursor before returning. restoreConnections turns
 * every row into a Connection with persistent-session options. getHandle builds the URI-plus-id
 * string from the first row only.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored broker record: host, client id, port, timeout, keepalive, user and password, one row
 * per client id. Connections builds its connections from it.
 */
public class Persistence extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "connections.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_CONNECTIONS = "connections";
    static final String COLUMN_HOST = "host";
    static final String COLUMN_CLIENT_ID = "clientID";
    static final String COLUMN_PORT = "port";
    static final String COLUMN_TIME_OUT = "timeout";
    static final String COLUMN_KEEP_ALIVE = "keepalive";
    static final String COLUMN_USER_NAME = "username";
    static final String COLUMN_PASSWORD = "password";

    // Opens nothing: the database is opened on first use
    public Persistence(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // clientID is the primary key, which is what lets insert's CONFLICT_REPLACE swap out an
        // existing client's row rather than fail.
        db.execSQL("CREATE TABLE " + TABLE_CONNECTIONS + " (" + COLUMN_CLIENT_ID + " TEXT PRIMARY KEY, "
                + COLUMN_HOST + " TEXT, " + COLUMN_PORT + " INTEGER, " + COLUMN_TIME_OUT + " INTEGER, "
                + COLUMN_KEEP_ALIVE + " INTEGER, " + COLUMN_USER_NAME + " TEXT, " + COLUMN_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored record and recreates an empty table, so nothing is
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTIONS);
        onCreate(db);
    }

    // Stores the client's record, replacing the one stored before for that client
    public void insert(String host, String clientId, int port, int timeout, int keepalive, String user, String pass) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_HOST, host);
        values.put(COLUMN_CLIENT_ID, clientId);
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_TIME_OUT, timeout);
        values.put(COLUMN_KEEP_ALIVE, keepalive);
        values.put(COLUMN_USER_NAME, user);
        values.put(COLUMN_PASSWORD, pass);
        // CONFLICT_REPLACE removes the row with the same clientID before inserting, so two calls
        // for one id leave one row holding the latest values.
        getWritableDatabase().insertWithOnConflict(TABLE_CONNECTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> getClient() {
        List<String> clients = new ArrayList<String>();
        // Gives the client id of every row in query order; an empty table gives an empty list
        // rather than null.
        Cursor c = getReadableDatabase().query(TABLE_CONNECTIONS, new String[]{COLUMN_CLIENT_ID}, null, null, null, null, null);
        while (c.moveToNext()) {
            clients.add(c.getString(0));
        }
        c.close();
        return clients;
    }

    public void createclient(String existingClientId, String newClientId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLIENT_ID, newClientId);
        // Renames a client by rewriting its primary key; when no row has existingClientId, nothing
        // changes.
        getWritableDatabase().update(TABLE_CONNECTIONS, values, COLUMN_CLIENT_ID + " = ?", new String[]{existingClientId});
    }

    // The handle of the first stored client: its server URI followed by its client id
    public List<String> getHandle() {
        List<String> handles = new ArrayList<String>();
        // The limit "1" reads at most one row, so with several clients stored only the first one
        // returned yields a handle.
        Cursor c = getReadableDatabase().query(TABLE_CONNECTIONS, null, null, null, null, null, null, "1");
        if (c.moveToFirst()) {
            handles.add("tcp://" + c.getString(c.getColumnIndex(COLUMN_HOST)) + ":"
                    + c.getInt(c.getColumnIndex(COLUMN_PORT)) + c.getString(c.getColumnIndex(COLUMN_CLIENT_ID)));
        }
        c.close();
        return handles;
    }

    // Every stored record, as the connection each one describes
    List<Connection> restoreConnections(Context context) {
        List<Connection> list = new ArrayList<Connection>();
        Cursor c = getReadableDatabase().query(TABLE_CONNECTIONS, null, null, null, null, null, null);
        while (c.moveToNext()) {
            MqttConnectOptions opts = new MqttConnectOptions();
            // With clean session off, the broker keeps this client's subscriptions and queued
            // messages across reconnects.
            opts.setCleanSession(false);
            opts.setConnectionTimeout(c.getInt(c.getColumnIndex(COLUMN_TIME_OUT)));
            opts.setKeepAliveInterval(c.getInt(c.getColumnIndex(COLUMN_KEEP_ALIVE)));
            opts.setUserName(c.getString(c.getColumnIndex(COLUMN_USER_NAME)));
            opts.setPassword(c.getString(c.getColumnIndex(COLUMN_PASSWORD)).toCharArray());
            // Each row becomes a newly built Connection, so two calls give two separate sets of
            // objects for the same records.
            list.add(new Connection(c.getString(c.getColumnIndex(COLUMN_CLIENT_ID)), c.getString(c.getColumnIndex(COLUMN_HOST)),
                    c.getInt(c.getColumnIndex(COLUMN_PORT)), context, opts));
        }
        c.close();
        return list;
    }
}
