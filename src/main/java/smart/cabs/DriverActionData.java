/*
 * Plain holder for one driver action: the LatLng position, time, action and reason, all kept as
 * strings with no checks or conversion.
 */
package smart.cabs;

public class DriverActionData {
  
	private String LatLng;
	private String Time;
	private String Action;
	private String Reason;
	
	public String getLatLng() {
		return LatLng;
	}
	public void setLatLng(String tag) {
		this.LatLng = tag;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getAction() {
		return Action;
	}
	public void setAction(String time) {
		Action = time;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String time) {
		Reason = time;
	}
}
