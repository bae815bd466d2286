/*
 * Holds a message as named sections, each mapping item names to values. set creates a section the
 * first time it is used. get returns null for a missing section or item. toString writes one line
 * per item across all sections, and clear empties every section before dropping them. Output order
 * follows HashMap iteration, so it is not fixed.
 */
package abu.pool.net.message;

import java.util.HashMap;

/**
 * 
 * 报文类
 * 
 *
 */
public class Message
{

	/**
	 * 设置报文中的一个数据项.
	 *
	 * @param section     对应分区的编号, 如果分区不存在, 会自动创建分区
	 * @param name        数据项的名称
	 * @param value       对应的数据项的值
	 */
	public void set(String section, String name, Object value)
	{
		HashMap<String, Object> segment = sections.get(section);
		// A missing section is created and registered before the item is stored, so later calls
		// for the same section reuse it.
		if (segment == null)
		{
			segment = new HashMap<String, Object>();
			sections.put(section, segment);
		}
		segment.put(name, value);
	}

	/**
	 * 得到报文中的指定分区中的一个数据项的值.
	 *
	 * @param section     对应分区的编号
	 * @param name        对应数据项的名称
	 * @return            对应数据项的值
	 */
	public Object get(String section, String name)
	{
		HashMap<String, Object> segment = sections.get(section);
		if (segment == null)
			return null;
		return segment.get(name);
	}

	/**
	 * 将当前的报文转化成符合格式的字符串.
	 *
	 * @return        转换后的报文内容
	 */
	@Override
	public String toString()
	{
		String msg = "";
		HashMap<String, Object> segment = null;
		Object value = null;
		for (String sectionName : sections.keySet())
		{
			segment = sections.get(sectionName);
			for (String key : segment.keySet())
			{
				value = segment.get(key);
				msg += "segname=" + sectionName + ",key=" + key + value + "\n";
			}
		}
		return msg;
	}

	/**
	 * 清空报文中的所有数据项.
	 */
	public void clear()
	{
		for (HashMap<String, Object> segment : sections.values())
			segment.clear();
		sections.clear();
	}

	private HashMap<String, HashMap<String, Object>> sections = new HashMap<String, HashMap<String, Object>>();
}
