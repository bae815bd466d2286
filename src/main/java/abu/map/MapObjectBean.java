package abu.map;

/**
 * 使用常用的Object作为值的字典Bean
 *
 */
public class MapObjectBean extends MapBean<Object> {
}
