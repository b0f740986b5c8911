/*
 * Holds a card's fields as plain strings behind getters and setters, with no validation or
 * defaults, so every unset field reads as null. Being Serializable, it can be passed whole in an
 * Intent or Bundle extra. With no serialVersionUID declared, Java derives one from the class's
 * shape.
 */
package com.zenvator.im.bean;

import java.io.Serializable;

/**
 * 名片(推荐的医生)
 */
public class CardBean implements Serializable {
	/**
	 * All fields start null and change only through their setters, which store the given reference
	 * as it is.
	 */
	private String uid;
	private String type;
	private String name;
	private String title;
	private String troom;
	private String hospital;
	private String goodAt;
	private String avator;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTroom() {
		return troom;
	}

	public void setTroom(String troom) {
		this.troom = troom;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}
}
