/*
 * Holds MQTT broker settings in static fields, defaulting to port 1883, timeout 5, keep-alive 50
 * and no SSL. The seven-argument constructor overwrites these shared values for the whole process.
 */
package smart.cabs;

public class ConnectionInfo {

	static  String HOST = "mqtt.example";
	static  String USER = "YOUR_MQTT_USER";
	static  String PASS = "YOUR_MQTT_PASSWORD";
	static  int   PORT = 1883;
	static  String Handle;
	static  int timeout = 5;
	static  int keepalive = 50;
	static  boolean sslConnection = false;
	public ConnectionInfo() {
		
	}
	public ConnectionInfo(String host,int port,String user,String pass,int timeout, int KeepAlive,boolean ssl) {
		this.HOST=host;
		this.PORT=port;
		this.USER=user;
		this.PASS=pass;
		this.timeout=timeout;
		this.keepalive=KeepAlive;
		this.sslConnection=ssl;
	}
	public static String getHost(){
		return HOST;
	}
	
	public static String getUser() {
		return USER;
	}
	public static String getPASS() {
		return PASS;
	}
	public static int getPort() {
		return PORT;
	}
	public static int getTimeout() {
		return timeout;
	}
	public static int getKeepAlive() {
		return keepalive;
	}
	public static boolean getSSL(){
		return sslConnection;
	}
	public static String getHandle(){
		String ports = String.valueOf(PORT);
		Handle = "tcp://"+HOST+":"+ports;
		return Handle;
	}

}
