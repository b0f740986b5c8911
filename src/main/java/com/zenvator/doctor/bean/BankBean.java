/*
 * Serializable holder for one bank entry: an int id plus four text fields, each read and written
 * through a plain getter and setter. No setter checks its input, so null or empty text is kept as
 * given.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 银行
 */
public class BankBean implements Serializable {
	private int id;
	private String type;
	private String value;
	private String view;
	/**
	 * The validity flag is kept as text rather than a boolean, so callers compare strings instead
	 * of testing a flag.
	 */
	private String isValid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
}
