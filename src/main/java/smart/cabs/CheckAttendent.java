/*
 * Holds an attendant's details in static fields, so every instance and all the static getters
 * share one set of values. The six-argument constructor overwrites that set for everyone;
 * Designation changes only through its setter. getInstance creates a no-argument instance on first
 * call, which sets nothing.
 */
package smart.cabs;

public class CheckAttendent {
	public static String Mobile_No;
	public static String Password;
	public static String Name;
	public static String Pic_Address;
	public static String vichledriven;
	public static String Designation;
	public static String serverId;
	public static CheckAttendent instance = null;

	/**
	 * Writes through this to static fields, so constructing a second object replaces the values
	 * the first one reports.
	 */
	public CheckAttendent(String name,String mobile_no,String password,String pic_address,String ServerID, String VichleDriven) {
		this.Name = name;
		this.Mobile_No = mobile_no;
		this.Password = password;
		this.Pic_Address = pic_address;
		this.vichledriven = VichleDriven;
		this.serverId = ServerID;
	}
	public CheckAttendent(){

	}
	public static String getServerId() {
		return serverId;
	}
	public static String getDesignation() {
		return Designation;
	}
	public static void setDesignation(String designation) {
		Designation = designation;
	}
	public static String getName() {
		return Name;
	}
	public void setName(String name) {
		CheckAttendent.Name = name;
	}
	public static String getMobile_No() {
		return Mobile_No;
	}
	public static void setMobile_No(String mobile_No) {
		Mobile_No = mobile_No;
	}
	public static String getPassword() {
		return Password;
	}
	public static void setPassword(String password) {
		Password = password;
	}
	public static String getPic_Address() {
		return Pic_Address;
	}
	public static void setPic_Address(String pic_Address) {
		Pic_Address = pic_Address;
	}
	public static String getVichleDriven() {
		return vichledriven;
	}
	public void setVichleDriven(String vichleDriven) {
		CheckAttendent.vichledriven = vichleDriven;
	}

	/**
	 * Returns the stored instance, creating an empty one when none is set; setInstance(null) makes
	 * the next call create a new one.
	 */
	public static CheckAttendent getInstance() {
		if(instance == null) {
			instance = new CheckAttendent();
		}
		return instance;
	}

	public static void setInstance(CheckAttendent instance) {
		CheckAttendent.instance = instance;
	}
}
