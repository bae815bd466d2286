/*
 * Plain bean mirroring one state row, with a getter and a setter per field and no logic of its
 * own.
 */
package com.caldabex.base.workflow;

/**
 * 状态定义，对应T_STATE的一行
 */
public class State {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getOpRole() {
		return opRole;
	}

	public void setOpRole(String opRole) {
		this.opRole = opRole;
	}

	public String getOpRule() {
		return opRule;
	}

	public void setOpRule(String opRule) {
		this.opRule = opRule;
	}

	public int getIsSubSm() {
		return isSubSm;
	}

	public void setIsSubSm(int isSubSm) {
		this.isSubSm = isSubSm;
	}

	public long getSubSmId() {
		return subSmId;
	}

	public void setSubSmId(long subSmId) {
		this.subSmId = subSmId;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	/**
	 * Primitive fields default to 0 until set, so an unset id, subSmId or objectId reads as 0
	 * rather than null.
	 */
	private long id;
	private String name;
	private String des;
	private String opRole;
	private String opRule;
	/**
	 * Held as an int, and this class gives its values no meaning of its own.
	 */
	private int isSubSm;
	private long subSmId;
	private long objectId;
}
