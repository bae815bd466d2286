/*
 * Payload subclass that gives typed access to two claims: a "userId" string and an "expire" date,
 * which setExpire sets to the current time.
 */
package com.caldabex.base.jwt;

import java.util.Date;

/**
 * 数据载体
 * 
 * @category JWT
 * @name 数据载体
 */
public class MyPayload extends Payload {
	public void setUserId(String userId){
		set("userId", userId);
	}
	
	public String getUserId(){
		return (String)get("userId");
	}
	
	public void setExpire(){
		set("expire",new Date());
	}
	
	public Date getExpire(){
		return (Date)get("expire");
	}
}
