/*
 * A plain data holder for one roster entry: string, int and long fields with getters and setters,
 * plus a list of GuestData. Nothing is checked, converted or derived, so each getter returns
 * exactly what its setter last stored. Fields never set keep Java defaults: null for strings and
 * the list, 0 for the int fields and RID.
 */
package smart.cabs;

import java.util.List;

public class RosterData {

	/**
	 * All of these are Strings and stay null until set, so callers reading them must handle null.
	 */
	private String Date,Type,RouteType,Vendor,DrvLang,Vehicle,VehicleType,VehicleTag,DriverName,DriverMob,DriverTag,DropArea,SGUID;

	/**
	 * These values are kept as text even where a caller may need a number or a yes/no value. Any
	 * parsing, and handling of null or malformed text, is left to the code that reads them.
	 */
	private String AcceptTimerMins,ManualPick,Mode,ShiftRollover,Corporate,IsGaurdRoute,AutoStart,AutoAccept,
	ETA,SplInstruction,CorpLoc,Emp_Radius,Corp_Radius,HighSpeed,VeryHighSpeed,IsPickOTP;

	private String CRID;
	private String RNo;
	/**
	 * Each of these defaults to 0, so a value that was never set cannot be told apart from an
	 * explicit 0.
	 */
	private int D,M,Y,OID,RST,RS,SID;
	/**
	 * RID is the only long field here. Callers that work with ids as ints or strings must convert
	 * when they pass it in or read it back.
	 */
	private long RID;
	private int GuestCount;
	private int Waiting10minCount;

	public String getVeryHighSpeed() {
		return VeryHighSpeed;
	}

	public void setVeryHighSpeed(String veryHighSpeed) {
		VeryHighSpeed = veryHighSpeed;
	}

	public String getHighSpeed() {
		return HighSpeed;
	}

	public void setHighSpeed(String highSpeed) {
		HighSpeed = highSpeed;
	}

	public String getCRID() {
		return CRID;
	}

	public void setCRID(String cRID) {
		CRID = cRID;
	}

	/**
	 * WnMAutoMins and WnMTimerMins are declared further down. Java allows a method to use a field
	 * declared later in the class, so the position has no effect.
	 */
	public int getWnMAutoMins() {
		return WnMAutoMins;
	}

	public void setWnMAutoMins(int wnMAutoMins) {
		WnMAutoMins = wnMAutoMins;
	}

	public int getWnMTimerMins() {
		return WnMTimerMins;
	}

	public void setWnMTimerMins(int wnMTimerMins) {
		WnMTimerMins = wnMTimerMins;
	}

	private int WnMAutoMins;
	private int WnMTimerMins;

	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getRouteType() {
		return RouteType;
	}
	public void setRouteType(String routeType) {
		RouteType = routeType;
	}
	public int getD() {
		return D;
	}
	public void setD(int d) {
		D = d;
	}
	public int getM() {
		return M;
	}
	public void setM(int m) {
		M = m;
	}
	
	public void setIsPickOTP(String isPickOTP) {
		IsPickOTP = isPickOTP;
	}
	
	public String getIsPickOTP() {
		return IsPickOTP;
	}
	
	public int getY() {
		return Y;
	}
	public void setY(int y) {
		Y = y;
	}
	public int getOID() {
		return OID;
	}
	public void setOID(int oID) {
		OID = oID;
	}
	public int getRS() {
		return RS;
	}
	public void setRS(int rS) {
		RS = rS;
	}
	public int getRST() {
		return RST;
	}
	public void setRST(int rST) {
		RST = rST;
	}
	public long getRID() {
		return RID;
	}
	public void setRID(long rID) {
		RID = rID;
	}
	public int getSID() {
		return SID;
	}
	public void setSID(int sID) {
		SID = sID;
	}
	public String getRNo() {
		return RNo;
	}
	public void setRNo(String rNo) {
		RNo = rNo;
	}
	
	public String getEmp_Radius() {
		return Emp_Radius;
	}
	public void setEmp_Radius(String radius) {
		Emp_Radius = radius;
	}
	public String getCorp_Radius() {
		return Corp_Radius;
	}
	public void setCorp_Radius(String radius) {
		Corp_Radius = radius;
	}
	
	
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getCorporate() {
		return Corporate;
	}
	public void setCorporate(String corporate) {
		Corporate = corporate;
	}
	private String StartTime;
	
	
	
	
	
	private void setSGUID(String sguid) {
		SGUID = sguid;
	}
	public String getSGUID() {
		return SGUID;
	}
	public void setAcceptTimerMins(String acceptTimerMins) {
		AcceptTimerMins = acceptTimerMins;
	}
	public String getAcceptTimerMins() {
		return AcceptTimerMins;
	}
	
	
	public String getShiftRollover() {
		return ShiftRollover;
	}
	public void setShiftRollover(String shiftRollover) {
		ShiftRollover = shiftRollover;
	}
	public String getCorpLoc() {
		return CorpLoc;
	}
	public void setCorpLoc(String corpLoc) {
		CorpLoc = corpLoc;
	}
	public String getVendor() {
		return Vendor;
	}
	public void setVendor(String vendor) {
		Vendor = vendor;
	}
	public String getDrvLang() {
		return DrvLang;
	}
	public void setDrvLang(String drvLang) {
		DrvLang = drvLang;
	}
	public String getVehicle() {
		return Vehicle;
	}
	public void setVehicle(String vehicle) {
		Vehicle = vehicle;
	}
	
	public int getVehicleCapacity() {
		return VehicleCapacity;
	}
	public void setVehicleCapacity(int vehicleCapacity) {
		VehicleCapacity = vehicleCapacity;
	}
	/**
	 * Like the other int fields, VehicleCapacity reads 0 until setVehicleCapacity is called.
	 */
	private int VehicleCapacity;
	public String getVehicleType() {
		return VehicleType;
	}
	public void setVehicleType(String vehicleType) {
		VehicleType = vehicleType;
	}
	
	public String getVehicleTag() {
		return VehicleTag;
	}
	public void setVehicleTag(String vehicleTag) {
		VehicleTag = vehicleTag;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	public String getDriverMob() {
		return DriverMob;
	}
	public void setDriverMob(String driverMob) {
		DriverMob = driverMob;
	}
	public String getDriverTag() {
		return DriverTag;
	}
	public void setDriverTag(String driverTag) {
		DriverTag = driverTag;
	}
	public String getIsGaurdRoute() {
		return IsGaurdRoute;
	}
	public void setIsGaurdRoute(String isGaurdRoute) {
		IsGaurdRoute = isGaurdRoute;
	}
	

	

	
	public String getETA() {
		return ETA;
	}
	public void setETA(String eTA) {
		ETA = eTA;
	}
	
	
	public String getAutoAccept() {
		return AutoAccept;
	}
	public void setAutoAccept(String autoAccept) {
		AutoAccept = autoAccept;
	}
	
	
	public String getAutoStart() {
		return AutoStart;
	}
	public void setAutoStart(String autoStart) {
		AutoStart = autoStart;
	}
	public int getGuestCount() {
		return GuestCount;
	}
	public void setGuestCount(int guestCount) {
		GuestCount = guestCount;
	}
	
	public String getManualPick() {
		return ManualPick;
	}
	public void setManualPick(String manualPick) {
		ManualPick = manualPick;
	}
	public String getMode() {
		return Mode;
	}
	public void setMode(String mode) {
		Mode = mode;
	}
	
	
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	private String imgPath;
	public int getWaiting10minCount() {
		return Waiting10minCount;
	}
	/**
	 * The parameter name does not matter; the value is stored as the count with no range check, so
	 * negative numbers are kept as given.
	 */
	public void setWaiting10minCount(int age) {
		Waiting10minCount = age;
	}
	public String getDropArea() {
		return DropArea;
	}
	public void setDropArea(String dropArea) {
		DropArea = dropArea;
	}
	public String getSplInstruction() {
		return SplInstruction;
	}
	public void setSplInstruction(String splInstruction) {
		SplInstruction = splInstruction;
	}

	
	/**
	 * Returns the stored list reference itself, not a copy. Adding or removing guests through the
	 * result changes this object's list, and the result is null if setGuests was never called.
	 */
	public List<GuestData> getGuests() {
		return Guests;
	}
	/**
	 * Keeps the caller's list object rather than copying it, so later changes the caller makes to
	 * that list show up here. A null argument is accepted.
	 */
	public void setGuests(List<GuestData> guests) {
		Guests = guests;
	}
	
	private List<GuestData> Guests;
	
}
