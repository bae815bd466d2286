package com.caldabex.base.jwt;

import abu.json.JsonBean;

import java.util.HashMap;

/**
 * 数据载体
 * @category JWT
 * @name 数据载体
 */
public abstract class Payload extends JsonBean {
	/**
	 * 根据键名设置值
	 * @param key
	 * @param value
	 */
	public void set(String key, Object value) {
		claims.put(key, value);
	}
	
	/**
	 * 根据键名获取值
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return claims.get(key);
	}
	/**
	 * Claims live in this map; setting an existing key replaces its value.
	 */
	private HashMap<String,Object> claims = new HashMap<String,Object>();
}
