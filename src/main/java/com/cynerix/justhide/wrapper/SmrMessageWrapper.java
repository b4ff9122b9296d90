package com.cynerix.justhide.wrapper;

import android.graphics.Bitmap;

/**
 * One row of a list: a thread on the main screen, or a message on the conversation screen.
 */
public class SmrMessageWrapper {

	int id;
	String contactName, contactNumber, smrCount, contactId, smrMessage, smrTime, smrType;
	Bitmap smrImage;

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public Bitmap getSmrImage() {
		return smrImage;
	}

	public void setSmrImage(Bitmap smrImage) {
		this.smrImage = smrImage;
	}

	public String getSmrCount() {
		return smrCount;
	}

	public void setSmrCount(String smrCount) {
		this.smrCount = smrCount;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getSmrMessage() {
		return smrMessage;
	}

	public void setSmrMessage(String smrMessage) {
		this.smrMessage = smrMessage;
	}

	public String getSmrTime() {
		return smrTime;
	}

	public void setSmrTime(String smrTime) {
		this.smrTime = smrTime;
	}

	/** "2" is a sent message; any other value a received one. */
	public String getSmrType() {
		return smrType;
	}

	public void setSmrType(String smrType) {
		this.smrType = smrType;
	}
}
