/*
 * Provides one shared instance and a static helper that sets up an MQTT client for a stored
 * connection. GetMqttClient reads user, password, timeout and keep-alive from the static con,
 * builds connection options, attaches callbacks to the client taken from the Connections registry
 * and starts an asynchronous connect. It then registers resources and resets the callback on every
 * registered connection before returning the client.
 */
package smart.cabs;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class SingletonMqtt {

    private static SingletonMqtt instance = null;
    private static MqttAndroidClient client;
    private static String username;
    private static String pass;
    private static int time;
    private static int keep;
    private static ConnectionInfo con;
    private static MqttConnectOptions conOpt;
    private static ActionListener callback;
    private SingletonMqtt(Context mCtx)
    {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is not
     * kept by the constructor.
     */
    public static synchronized SingletonMqtt getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new SingletonMqtt(context);
        }
        return instance;
    }
    public static MqttAndroidClient GetMqttClient(Context mCtx_,String handle){
        username = con.getUser();
        pass = con.getPASS();
        time = con.getTimeout();
        keep = con.getKeepAlive();
        conOpt = new MqttConnectOptions();
        String[] actionArgs_ = new String[1];
        actionArgs_[0] = Connections.getInstance(mCtx_).getConnection(handle).getId();
        ActionListener callback = new ActionListener(mCtx_, ActionListener.Action.CONNECT, handle,actionArgs_);
        client  = Connections.getInstance(mCtx_).getConnection(handle).getClient();

        client.setCallback(new MqttCallbackHandler(mCtx_, handle));

        client.setTraceCallback(new MqttTraceCallback());

        // With clean session off, the broker keeps this client's subscriptions and queued messages
        // across reconnects.
        conOpt.setCleanSession(false);
        conOpt.setConnectionTimeout(time);
        conOpt.setKeepAliveInterval(keep);
        conOpt.setUserName(username);
        conOpt.setPassword(pass.toCharArray());
        Connections.getInstance(mCtx_).getConnection(handle).addConnectionOptions(conOpt);
        try
        {
            // Connect errors thrown here are swallowed; the client is still returned.
            client.connect(conOpt, null, callback);

        }
        catch(Exception e)
        {

        }
        // Covers every registered connection, this one included, so the callback set above is
        // replaced by one keyed by server URI plus client id.
        for(Connection c : Connections.getInstance(mCtx_).getConnections().values()){
            c.getClient().registerResources(mCtx_);
            c.getClient().setCallback(new MqttCallbackHandler(mCtx_,c.getClient().getServerURI()+c.getClient().getClientId()));
        }
        return client;
    }



}
