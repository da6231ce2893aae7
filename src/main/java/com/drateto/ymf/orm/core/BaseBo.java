package com.drateto.ymf.orm.core;

import java.io.Serializable;

/**
 * Base of the business objects: a string id.
 */
public class BaseBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
