/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package smart.cabs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "smart.cabs.permission.C2D_MESSAGE";
    }
}
