package smart.cabs;

// The last location fix: "lng,lat", accuracy, bearing and speed
public class LastLocationObject {

    public static String location, accuracy, bearing, speed;

    public static void SetLocation(String loc, String acc, String bea, String spd) {
        location = loc;
        accuracy = acc;
        bearing = bea;
        speed = spd;
    }
}
