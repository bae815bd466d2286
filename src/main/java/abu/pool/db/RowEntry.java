/*
 * Holds one result row as a label-to-value map; every accessor locks the entry, but getAll hands
 * back the map's live values view.
 */
package abu.pool.db;

import java.util.Collection;
import java.util.HashMap;

class RowEntry implements PagingEntry
{
	public synchronized Object get(String name)
	{
		return map.get(name);
	}

	public synchronized void set(String name, Object value)
	{
		map.put(name, value);
	}

	public synchronized Collection<Object> getAll()
	{
		return map.values();
	}

	private HashMap<String, Object> map = new HashMap<String, Object>();
}
