/*
 * Template holding an ordered list of parameters, each with its own attributes. Lookups scan
 * linearly and return the first name that matches.
 */
package com.caldabex.base.template.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * T_TEMPLATE的一行
 */
public class ETemplate {
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void addParam(ETemplateParam param) {
		params.add(param);
	}

	public List<ETemplateParam> getParamList() {
		// Returns the live list, so changes made by callers show up in later lookups.
		return params;
	}

	/**
	 * 没有该参数时返回null
	 */
	public ETemplateParam getParam(String paramName) {
		for (ETemplateParam param : params) {
			// equals is called on the stored name, so every parameter name must be non-null before
			// a lookup.
			if (param.getParamName().equals(paramName)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * 没有该参数或属性时返回null
	 */
	public ETemplateParamAttr getParamAttr(String paramName, String attrName) {
		ETemplateParam param = getParam(paramName);
		if (param == null) {
			return null;
		}
		// Reads the parameter's package-private attrs list directly; when names repeat, the first
		// attribute with that name wins.
		for (ETemplateParamAttr attr : param.attrs) {
			if (attr.getAttrName().equals(attrName)) {
				return attr;
			}
		}
		return null;
	}

	private long id;
	private String name;
	private String remark;
	private List<ETemplateParam> params = new ArrayList<ETemplateParam>();
}
