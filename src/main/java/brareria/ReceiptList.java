/*
 * Row model for the receipt list: string fields defaulting to "", filled through setters and read
 * by the list adapter. ReceiptListScreen takes getReceiptId from the tapped row to open the edit
 * form.
 */
package brareria;

public class ReceiptList {

	String Type = "", ImagePath = "";
	String Amount = "", ReceiptId = "", RouteId = "";
	ReceiptInfo instance;
	public ReceiptList() {
		
	}
	public String getReceiptId() {
		return ReceiptId;
	}
	public void setReceiptId(String receiptId) {
		ReceiptId = receiptId;
	}
	public String getRouteId() {
		return RouteId;
	}
	public void setRouteId(String routeId) {
		RouteId = routeId;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getImagePath() {
		return ImagePath;
	}
	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}
	

	
}
