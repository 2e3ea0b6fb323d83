/*
 * Holds one alert's id, status, ticket status, time and its by-GCM, by-SMS and by-list flags for
 * CheckMessageDao. Every field is static, so each constructor writes into state shared by the
 * whole process and the last write wins. The DAO reads these statics rather than any instance.
 * Each constructor sets only its own subset and leaves the rest as earlier calls set them.
 */
package smart.cabs;

public class CheckMessage {
	public static String alertid;
	public static String alert_status;
	public static int  alert_byGcm;
	public static int alert_bySms;
	public static int alert_bylist;
	public static String tkt_status;
	public static String alerttime;
	public CheckMessage(String alertid,String status,int bygcm,int bysms,int bylist){
		this.alertid=alertid;
		this.alert_status=status;
		this.alert_bySms=bysms;
		this.alert_byGcm=bygcm;
		this.alert_bylist=bylist;
	}
	public CheckMessage(String alertime)
	{
		this.alerttime=alertime;
	}

	public CheckMessage(int alert_byGcm, int alert_bySms, int alert_bylist, String alertid) {
		this.alert_bySms=alert_bySms;
		this.alert_byGcm=alert_byGcm;
		this.alert_bylist=alert_bylist;
		this.alertid=alertid;

	}

	/**
	 * Unlike the five-argument constructor, ticket status comes second and alert status third.
	 */
	public CheckMessage(String alertid,String tkt, String alert_status,int alert_byGcm, int alert_bySms,int alert_bylist) {
		this.alert_bySms = alert_bySms;
		this.alert_byGcm = alert_byGcm;
		this.alertid=alertid;
		this.tkt_status=tkt;
		this.alert_status=alert_status;
		this.alert_bylist=alert_bylist;
	} 
	public CheckMessage(String alertid,String alert_status)
	{
		this.alertid=alertid;
		this.alert_status=alert_status;
		
	}
	/**
	 * Changes no shared field, so building one, as the DAO does, keeps the values already set.
	 */
	public CheckMessage(){

	}
	public static String getAlerttime() {
		return alerttime;
	}
	public static void setAlerttime(String alerttime) {
		CheckMessage.alerttime = alerttime;
	}
	public static int getAlert_bylist() {
		return alert_bylist;
	}
	public static void setAlert_bylist(int alert_bylist) {
		CheckMessage.alert_bylist = alert_bylist;
	}
	public static int getAlert_byGcm() {
		return alert_byGcm;
	}
	public static void setAlert_byGcm(int alert_byGcm) {
		CheckMessage.alert_byGcm = alert_byGcm;
	}
	public static int getAlert_bySms() {
		return alert_bySms;
	}
	public static void setAlert_bySms(int alert_bySms) {
		CheckMessage.alert_bySms = alert_bySms;
	}
	public static String getAlertid() {
		return alertid;
	}
	public static void setAlertid(String alertid) {
		CheckMessage.alertid = alertid;
	}
	public static String getAlert_status() {
		return alert_status;
	}
	public static void setAlert_status(String alert_status) {
		CheckMessage.alert_status = alert_status;
	}
	public static String getTkt_status() {
		return tkt_status;
	} 
	public static void setTkt_status(String tkt_status) {
		CheckMessage.tkt_status = tkt_status;
	}
}
