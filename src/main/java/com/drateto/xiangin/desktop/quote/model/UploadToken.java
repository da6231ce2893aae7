package com.drateto.xiangin.desktop.quote.model;

/**
 * An upload token and the record the uploaded file is saved to: the table, the record id and
 * the field. The token goes with the upload, the other three with saveUploadResult.
 */
public class UploadToken {

	private String token;
	private String sourcetable;
	private String sourceid;
	private String sourcefield;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSourcetable() {
		return sourcetable;
	}
	public void setSourcetable(String sourcetable) {
		this.sourcetable = sourcetable;
	}
	public String getSourceid() {
		return sourceid;
	}
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	public String getSourcefield() {
		return sourcefield;
	}
	public void setSourcefield(String sourcefield) {
		this.sourcefield = sourcefield;
	}

}
