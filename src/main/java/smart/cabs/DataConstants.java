package smart.cabs;

/**
 * Holds the database file name, path and schema version. The private constructor blocks
 * instantiation.
 */
public class DataConstants {
	public static final String DATABASE_NAME = "ServiceProvider_Smart.db";

	public static final String DATABASE_PATH = "/sdcard";

	// DO NOT FORGET to update the database version if you make any changes to
	// the database schema.
	public static final int DATABASE_VERSION = 2;
	
	
	
	private DataConstants() { }
}
