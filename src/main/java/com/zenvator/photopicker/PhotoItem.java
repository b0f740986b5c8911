/*
 * A picture record in which path is the key the picker uses both to load the picture and to match
 * it against selected paths; id and sortCode are kept beside it.
 */
package com.zenvator.photopicker;

import java.io.Serializable;

/**
 * 图片
 */
public class PhotoItem implements Serializable {
	private String id;
	private int sortCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSortCode(int sortCode) {
		this.sortCode = sortCode;
	}

	public String path;
	public String name;
	public long time;

	public PhotoItem() {
	}

	public PhotoItem(String path, String name, long time) {
		this.path = path;
		this.name = name;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
