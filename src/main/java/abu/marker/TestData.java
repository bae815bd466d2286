/*
 * Sample record with a project name, a student name and a task list; the names are public fields
 * set directly, and the list has accessors.
 */
package abu.marker;

import java.util.List;

/**
 * Marker.main的示例数据
 */
public class TestData {
	public String proName;
	public String stuName;

	public String getProName() {
		return proName;
	}

	public String getStuName() {
		return stuName;
	}

	public List<InnerProAct> getActList() {
		return actList;
	}

	public void setActList(List<InnerProAct> actList) {
		this.actList = actList;
	}

	private List<InnerProAct> actList;
}
