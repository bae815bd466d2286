/*
 * One attribute of a template parameter, with a name, a default value, a current value, a remark
 * and a back reference to its parameter.
 */
package com.caldabex.base.template.entity;

/**
 * T_TEMPLATE_PARAM_ATTR的一行
 */
public class ETemplateParamAttr {
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * ETemplateParam.addAttr does not set this reference, so a loader has to call both to link the
	 * attribute and its parameter.
	 */
	public void setTplParam(ETemplateParam tplParam) {
		this.tplParam = tplParam;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	private long id;
	private ETemplateParam tplParam;
	private String attrName;
	private String defaultValue;
	private String attrValue;
	private String remark;
}
