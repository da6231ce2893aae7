/*
 * Declares get/set pairs for a user's id, code, name and IP, plus a fixed key string.
 */
package com.drateto.ymf.webx.context;

public interface IOnlineUser {

	String KEY_ONLINE = "online_user";
	
	String getId();

	void setId(String id);
	
	String getCode();

	void setCode(String code);

	String getName();

	void setName(String name);

	String getIp();
	
	void setIp(String ip);
	
}
