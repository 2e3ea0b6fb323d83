/*
 * Holds one receipt's route id, receipt id, type, amount and image path, as returned by the data
 * manager's getReceiptData. It also keeps a lazily created shared instance in a static field.
 */
package brareria;

public class ReceiptInfo {
	
	private String RouteId = "", ReceiptId = "", Type = "",
			Amount = "", ImagePath = "";
	
	
	public static ReceiptInfo instance;
	 

	/**
	 * The route id comes first and the receipt id second, unlike the field order above.
	 */
	public ReceiptInfo(String routeId, String receiptId, String type,
			String amount, String imagePath) {
		super();
		ReceiptId = receiptId;
		RouteId = routeId;
		Type = type;
		Amount = amount;
		ImagePath = imagePath;
	}

	/**
	 * Every field starts as "".
	 */
	public ReceiptInfo() {
	}

	public String getRouteId() {
		return RouteId;
	}

	public void setRouteId(String id) {
		RouteId = id;
	}

	public String getReceiptId() {
		return ReceiptId;
	}

	public void setReceiptId(String id) {
		ReceiptId = id;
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

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 * Because the method is not static, it needs an existing object to be called on; setInstance
	 * replaces the shared object for every caller.
	 */
	public ReceiptInfo getInstance() {
		if (instance == null) {
			instance = new ReceiptInfo();
		}
		
		
		return instance;
	}

	public void setInstance(ReceiptInfo instance) {
		ReceiptInfo.instance = instance;
	}

}
