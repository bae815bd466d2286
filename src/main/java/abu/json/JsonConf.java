/*
 * Builds the single shared json-lib configuration that JsonBean passes to each conversion. The
 * constructor registers two value processors, so java.sql.Date values come out as "yyyy-MM-dd"
 * text and Timestamp values as "yyyy-MM-dd HH:mm:ss" text. It also drops bean properties named
 * handler and hibernateLazyInitializer and sets lenient cycle detection.
 */
package abu.json;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * Json应用配置(时间类型数据格式化输出，Bean屏蔽属性配置)
 */

public class JsonConf extends JsonConfig {

    /**
     * Must stay declared above config: static fields initialize in textual order, so otherwise the
     * constructor would register null processors.
     */
    private static DateValueProcessor dateProcessor = new DateValueProcessor();

    private static TimestampValueProcessor timestampProcessor = new TimestampValueProcessor();
    
    private JsonConf() {
        registerJsonValueProcessor(Date.class, dateProcessor);
        registerJsonValueProcessor(Timestamp.class, timestampProcessor);
        
        setExcludes(new String[]{"handler", "hibernateLazyInitializer"});
        // With LENIENT, a bean that refers back to itself is serialized without a cycle exception
        // being thrown.
        setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
    }

    /**
     * 全局Json配置(单实例-饿汉式)
     */
    public static JsonConf config = new JsonConf();

    /**
     * Date格式化处理
     */
    private static class DateValueProcessor implements JsonValueProcessor {

        /** 日期格式 */
        private String datePattern = "yyyy-MM-dd";

        @Override
        public Object processArrayValue(Object value, JsonConfig jsonConfig) {
            return formatValue(value);
        }

        @Override
        public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
            return formatValue(value);
        }

        /**
         * 值格式化处理
         * @param value Object
         * @return json output object demo: '2015-01-22'
         */
        private Object formatValue(Object value) {
            if (value instanceof Date) {
                // A new formatter per call keeps callers of the shared config from sharing one
                // SimpleDateFormat's mutable state.
                SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
                return sdf.format(value);
            }  else {
                // A null value becomes "" rather than JSON null, and any other type falls back to
                // its toString().
                return value == null ? "" : value.toString();
            }
        }

    }

    /**
     * TimeStamp格式化处理
     */
    private static class TimestampValueProcessor implements JsonValueProcessor {

        /** 时间(日期)格式 */
        private String timestampPattern = "yyyy-MM-dd HH:mm:ss";

        @Override
        public Object processArrayValue(Object value, JsonConfig jsonConfig) {
            return formatValue(value);
        }

        @Override
        public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
            return formatValue(value);
        }

        /**
         * 值格式化处理
         * @param value Object
         * @return json output object demo: 2015-01-22 20:25:55
         */
        private Object formatValue(Object value) {
            if (value instanceof Timestamp) {
                // For example, a Timestamp at 20:25:55 on 2015-01-22 is formatted as "2015-01-22
                // 20:25:55", dropping fractional seconds.
                SimpleDateFormat sdf = new SimpleDateFormat(timestampPattern, Locale.CHINA);
                return sdf.format(value);
            } else {
                return value == null ? "" : value.toString();
            }
        }

    }
}
