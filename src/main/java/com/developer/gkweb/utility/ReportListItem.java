/*
 * Holds one delivery report row as four strings (time, mobile number, status, message text), set
 * once by the constructor and read only through getters.
 */
package com.developer.gkweb.utility;

public class ReportListItem {

	private String dateTime;
	private String mobileNumber;
	private String status;
	private String message;

	public ReportListItem(String dateTime, String mobileNumber, String status,
			String message) {
		this.dateTime = dateTime;
		this.mobileNumber = mobileNumber;
		this.status = status;
		this.message = message;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
