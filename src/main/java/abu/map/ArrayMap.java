/*
 * A HashMap that keeps the latest value per key as usual and also records, in a side map, every
 * value passed through this put for that key, in order.
 */
package abu.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持List结构的Map
 *
 */
public class ArrayMap<K,V> extends HashMap<K,V> {
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value) {
		// For example, put("a",1) then put("a",2) makes get return 2 and getList return [1,2]. A
		// key never put returns null from getList.
		ArrayList<V> list=lists.get(key);
		if (list==null) {
			list=new ArrayList<V>();
			lists.put(key, list);
		}
		list.add(value);
		
		return super.put(key, value);
	}
	
	/**
	 * 得到列表值
	 * @param key
	 */
	public List<V> getList(Object key) {
		return lists.get(key);
	}
	
	private HashMap<K,ArrayList<V>> lists=new HashMap<K,ArrayList<V>>();
}
