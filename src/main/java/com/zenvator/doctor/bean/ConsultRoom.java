/*
 * Holds one room record as four String properties with plain accessors and a log-friendly
 * toString; it is Serializable so it can be passed whole, and no value is validated or converted.
 */
package com.zenvator.doctor.bean;

import java.io.Serializable;

/**
 * 科室信息
 */
public class ConsultRoom implements Serializable {
	private static final long serialVersionUID = -773852005813013735L;
	private String id;
	private String roomname;
	private String parId;
	private String roomPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getParId() {
		return parId;
	}

	public void setParId(String parId) {
		this.parId = parId;
	}

	public String getRoomPic() {
		return roomPic;
	}

	public void setRoomPic(String roomPic) {
		this.roomPic = roomPic;
	}

	@Override
	public String toString() {
		// Output is labelled RoomBean, so search logs for that text; unset fields appear as null
		// inside the quotes.
		return "RoomBean{" +
				"id='" + id + '\'' +
				", roomname='" + roomname + '\'' +
				", parId='" + parId + '\'' +
				", roomPic='" + roomPic + '\'' +
				'}';
	}
}
