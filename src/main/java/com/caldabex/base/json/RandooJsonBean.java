/*
 * Property bag bean whose values keep insertion order in a LinkedHashMap; toJson hands that whole
 * map to the inherited serializer.
 */
package com.caldabex.base.json;

import abu.json.JsonBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 属性包形式的JSON Bean：属性按名称保存设置时的Java对象，其JSON即为全部属性
 */
public class RandooJsonBean extends JsonBean {

	public Object get(String name) {
		return properties.get(name);
	}

	public void set(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * 创建一个同类型的空Bean
	 */
	public RandooJsonBean createBean() {
		try {
			// A subclass without an accessible no-argument constructor gets a plain RandooJsonBean
			// instead of its own type.
			return getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return new RandooJsonBean();
		}
	}

	@Override
	public String toJson() {
		return toJson(properties);
	}

	private Map<String, Object> properties = new LinkedHashMap<String, Object>();
}
