package abu.json;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import abu.xml.XmlContent;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 简单的Object(以Java Bean为主)对象与JSON字符串转换类
 */
public class JsonBean {

    /**
     * 对象转换为JSON数组字符串
     * @param obj 对象
     * @return 返回经JSON转换字符串
     */
    public static String toJsonArray(Object obj) {
        // Every conversion uses the shared JsonConf.config, so its date formats, excluded
        // properties and cycle handling apply everywhere.
        JSONArray jsonArr = JSONArray.fromObject(obj, JsonConf.config);
        return jsonArr.toString();
    }

    /**
     * JSON数组字符串转换为对象数组
     * @param jsonStr 字符串
     * @return 返回Object对象数组
     */
    public static Object toBeanArray(String jsonStr) {
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        return JSONArray.toArray(jsonArr);
    }

    /**
     * JSON数组字符串转换为对象数组
     * @param elemClass 目标类型
     * @return 返回指定类型对象为元素的数组
     */
    public static Object toBeanArray(String jsonStr, Class<?> elemClass) {
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        return JSONArray.toArray(jsonArr, elemClass);
    }

    /**
     * JSON数组字符串转换为对象数组
     * @param elemClass 目标类型
     * @param classMap 列表元素映射Class类型
     * @return 返回指定类型对象为元素的数组
     */
    public static Object toBeanArray(String jsonStr, Class<?> elemClass, Map<?, ?> classMap) {
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        // classMap maps property names to the classes used for their nested elements.
        return JSONArray.toArray(jsonArr, elemClass, classMap);
    }

    /**
     * JSON数组字符串转换为对象集合
     * @return 返回对象集合
     */
    public static Collection<?> toBeanCollection(String jsonStr) {
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        return JSONArray.toCollection(jsonArr);
    }

    /**
     * JSON数组字符串转换为对象集合
     * @param elemClass 目标类型
     * @return 返回指定类型为元素的对象集合
     */
    public static Collection<?> toBeanCollection(String jsonStr, Class<?> elemClass) {
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        return JSONArray.toCollection(jsonArr, elemClass);
    }

    /**
     * 转换JSON数组字符串为对象列表
     * @return 返回以指定对象类型为元素的列表
     */
    public static List<?> toBeanList(String jsonStr, Object obj) {
        // Each element becomes a new instance of obj's class; obj itself only supplies the type.
        JSONArray jsonArr = JSONArray.fromObject(jsonStr, JsonConf.config);
        return JSONArray.toList(jsonArr, obj, JsonConf.config);
    }

    /**
     * 将JSON转换为XML字符串
     * @return 返回XML字符串
     */
    public static String toXml(String json) {
        // Null gives "". The input must otherwise hold a non-blank character, because charAt(0) is
        // read after trimming.
        if (json == null) return "";
        
        StringBuilder sb = new StringBuilder();
        
        // A leading '[' selects array parsing; anything else is parsed as an object.
        if (json.trim().charAt(0) == '[') {
            JSONArray ja = JSONArray.fromObject(json, JsonConf.config);
            appendArrayXml(ja, sb);
        } else {
            JSONObject jo = JSONObject.fromObject(json, JsonConf.config);
            appendObjectXml(jo, sb);
        }
        
        return sb.toString();
    }
    
    /**
     * Arrays get no wrapping element. Scalars are written followed by a space and nested values
     * inline, so [1,2] gives "1 2 ".
     */
    private static void appendArrayXml(JSONArray ja, StringBuilder sb) {
        Object o = null;
        
        for (int i = 0; i < ja.size(); i++) {
            o = ja.get(i);
            
            if (o instanceof JSONArray) {
                appendArrayXml((JSONArray) o, sb);
            } else if (o instanceof JSONObject) {
                appendObjectXml((JSONObject) o, sb);
            } else {
                sb.append(XmlContent.escape(String.valueOf(o))).append(" ");
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private static void appendObjectXml(JSONObject jo, StringBuilder sb) {
        sb.append("<E>");
        
        for (Object o: jo.keySet()) {
            Object v = jo.get(o);
            String name = elementName(String.valueOf(o));
            
            sb.append("<").append(name).append(">");
            
            if (v instanceof JSONArray) {
                appendArrayXml((JSONArray) v, sb);
            } else if (v instanceof JSONObject) {
                appendObjectXml((JSONObject) v, sb);
            } else {
                sb.append(XmlContent.escape(String.valueOf(v)));
            }
            
            sb.append("</").append(name).append(">");
        }
        
        sb.append("</E>");
    }

    /**
     * A key as an XML element name: each character a name cannot hold becomes '_', and a key that
     * does not start with a letter or '_' gets a leading '_', so "1 a" gives "_1_a".
     */
    private static String elementName(String key) {
        String name = key.replaceAll("[^\\p{L}\\p{N}_.-]", "_");
        return name.matches("[\\p{L}_].*") ? name : "_" + name;
    }

    /**
     * Subclasses print as their JSON form.
     */
    @Override
    public String toString() {
        return toJson();
    }

    /**
     * 对象转JSON字符串
     * @return json string
     */
    public String toJson() {
        // Converts this instance through its getters, so it only yields fields on subclasses that
        // expose properties.
        JSONObject jsonObj = JSONObject.fromObject(this, JsonConf.config);
        return jsonObj.toString();
    }
    
    public static void printJson(Object o) {
        System.out.println(toJson(o));
    }

    /**
     * 对象转JSON字符串
     * @return json string
     */
    public static String toJson(Object obj) {
        JSONObject jsonObj = JSONObject.fromObject(obj, JsonConf.config);
        return jsonObj.toString();
    }

    /**
     * JSON字符串转对象(使用原对象)
     * @param jsonStr JSON字符串
     */
    public Object toBean(String jsonStr) {
        JSONObject jsonObj = JSONObject.fromObject(jsonStr, JsonConf.config);
        // Only the runtime class of this instance is used. The result is a separate object, and
        // this one is left unchanged.
        return JSONObject.toBean(jsonObj, getClass());
    }

    /**
     * JSON字符串转对象(使用原对象)
     * @param jsonStr JSON字符串
     * @param classMap 映射类型
     * @return 返回经JSON转换后的对象
     */
    public Object toBean(String jsonStr, Map<?, ?> classMap) {
        JSONObject jsonObj = JSONObject.fromObject(jsonStr, JsonConf.config);
        return JSONObject.toBean(jsonObj, getClass(), classMap);
    }

    /**
     * JSON字符串转对象(使用指定对象类型)
     * @param jsonStr JSON字符串
     * @param beanClass 对象类型
     * @return 返回经JSON转换后的对象
     */
    public static Object toBean(String jsonStr, Class<?> beanClass) {
        JSONObject jsonObj = JSONObject.fromObject(jsonStr, JsonConf.config);
        return JSONObject.toBean(jsonObj, beanClass);
    }

    /**
     * JSON字符串转对象
     * @param jsonStr JSON字符串
     * @param beanClass 对象类型
     * @param classMap 映射类型
     * @return 返回经JSON转换后的对象
     */
    public static Object toBean(String jsonStr, Class<?> beanClass, Map<?, ?> classMap) {
        JSONObject jsonObj = JSONObject.fromObject(jsonStr, JsonConf.config);
        return JSONObject.toBean(jsonObj, beanClass, classMap);
    }

}
