package smart.cabs;

// The running roster's distance as last added
public class LastDistance {

    private static float distance;

    public static float getDistance() {
        return distance;
    }

    public static void setDistance(float dist) {
        distance = dist;
    }
}
