package abu.xml;

/**
 * an xml attribute: key and value.
 */
public class XmlAttribute {
	private String key;
	private String value;

	public XmlAttribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
