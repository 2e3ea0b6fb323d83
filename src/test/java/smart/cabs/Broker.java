package smart.cabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;

// The MQTT broker in process, the host's binding of Paho's MqttService, and a plain client that
// plays the server: it publishes to the app and records what the app sends
final class Broker {
    private static Server server;
    private static MqttClient client;
    static final List<String> received = new CopyOnWriteArrayList<>();

    static void start(Application app) throws Exception {
        if (server == null) {
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", "1883");
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            server = new Server();
            server.startServer(new MemoryConfig(props));
            client = new MqttClient("tcp://127.0.0.1:1883", "TestServer", new MemoryPersistence());
        }
        connect();
        received.clear();
        device = new FindIMEI().getimei(app);
        cab = "";
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    // The broker may drop this client when the apps of earlier tests flood it: it comes back
    private static void connect() throws Exception {
        if (!client.isConnected()) {
            client.connect();
            client.subscribe("ER/#", 1, (topic, message) -> received.add(topic + " " + message));
        }
    }

    static void publish(String topic, String payload) throws Exception {
        connect();
        client.publish(topic, new MqttMessage(payload.getBytes()));
    }

    // This test's device and cab: apps of earlier tests in this JVM may still publish
    static String device = "", cab = "";

    static boolean ours(String message, String topicPart) {
        return message.split(" ", 2)[0].contains(topicPart)
                && (message.contains(device) || !cab.isEmpty() && message.contains(cab));
    }

    // What this test's app published on a topic containing this text, once it arrives
    static String sent(String topicPart) throws InterruptedException {
        Host.until(() -> received.stream().anyMatch(m -> ours(m, topicPart)));
        return received.stream().filter(m -> ours(m, topicPart)).findFirst().get();
    }
}
