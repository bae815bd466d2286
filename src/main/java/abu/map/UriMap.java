/*
 * Parses the query part of a URI, meaning the text after the first '?' or the whole string if
 * there is none. Pairs are split on '&' and then on '=' and stored in this map, all in the
 * constructor.
 */
package abu.map;

import java.util.HashMap;

/**
 * URI Map, 保存了URI中的参数信息
 *
 */
public class UriMap extends HashMap<String,String> {
	private static final long serialVersionUID = 1L;

	/**
	 * 解析URI，格式如：...?action=doRequest
	 * @param uri
	 */
	public UriMap(String uri) {
		if (uri==null||uri.isEmpty()){
			return;
		}
		
		String param=uri;
		int index=uri.indexOf('?');
		if (index>=0) {
			param=uri.substring(index+1);
		}
		String[] segList=param.split("&"); 
		String[] paramList=null;
		String key=null;
		String value=null;
		for (String seg:segList) {
			if (seg==null) {
				continue;
			}
			
			paramList=seg.split("=");
			// Only segments with exactly one '=' and text after it are kept. For example,
			// "a=1&b&c=2=3&d=" yields only a→1. Values are not URL-decoded.
			if (paramList.length==2) {
				key=paramList[0].trim();
				value=paramList[1].trim();
				if (key.isEmpty()&&value.isEmpty()) {
					continue;
				}
				
				// When a key repeats, the later segment's value replaces the earlier one.
				put(key,value);
			}
		}
	}

	
}
