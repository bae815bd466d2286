/*
 * Wraps a HashMap from string keys to any objects: set replaces a key's value, and get returns
 * null for an absent key.
 */
package abu.map;

import java.util.HashMap;

/**
 * 使用Object作为值的字典Bean
 *
 */
public class Dictionary {
	public void set(String key,Object value) {
		store.put(key, value);
	}
	
	public Object get(String key) {
		return store.get(key);
	}

	private HashMap<String,Object> store=new HashMap<String,Object>();
	
}
