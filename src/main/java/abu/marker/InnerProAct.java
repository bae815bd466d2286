/*
 * Holder pairing a task name with its content; both fields are set only by the constructor and
 * have no setters.
 */
package abu.marker;

/**
 * Marker.main的示例数据：一项任务
 */
public class InnerProAct {
	public InnerProAct(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	private String name;
	private String content;
}
