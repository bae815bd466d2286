/*
 * One template parameter with a type, a default value, a current value and a remark, linked back
 * to its template. It owns an attribute list that ETemplate searches directly.
 */
package com.caldabex.base.template.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * T_TEMPLATE_PARAM的一行
 */
public class ETemplateParam {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTemplate(ETemplate template) {
		this.template = template;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void addAttr(ETemplateParamAttr attr) {
		attrs.add(attr);
	}

	private long id;
	/**
	 * Back reference set only by setTemplate; ETemplate.addParam does not set it, so a loader must
	 * make both calls to link the two.
	 */
	private ETemplate template;
	private String paramName;
	private int paramType;
	private String defaultValue;
	private String paramValue;
	private String remark;
	/**
	 * Package-private with no getter, so ETemplate reads it directly; addAttr only appends, so
	 * duplicate names are allowed.
	 */
	List<ETemplateParamAttr> attrs = new ArrayList<ETemplateParamAttr>();
}
