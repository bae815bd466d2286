/*
 * A string-keyed map wrapper where set accepts only T values but get returns them as Object, so
 * callers must cast; toString shows the HashMap's entries.
 */
package abu.map;

import java.util.HashMap;

/**
 * 使用常用的泛型类型T作为值的字典Bean
 *
 */
public class MapBean<T> {
	public void set(String name,T value) {
		entries.put(name, value);
	}
	
	public Object get(String name) {
		return entries.get(name);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return entries.toString();
	}

	private HashMap<String,T> entries=new HashMap<String,T>();
	
}
