/*
 * App-wide constants: a zoom level and timeout bounds of 15000 and 30000 ms.
 */
package smart.cabs;

public class Configure {
	
	public static final float zoomLevel = 3.5f;
	public static final int sMinTimeout = 15 * 1000;  //15 sec
	public static final int sMaxTimeout = 30 * 1000;  //30 sec
}
