/*
 * Loads a named template's parameter and attribute definitions from three database tables and
 * wraps a Template engine that renders them. The constructor resolves the directory and file name,
 * builds the engine, then runs loadTemplate to fill paramValues with defaults. Callers then
 * override values with setParamValue or setAttrValue and call instantiate, which hands the whole
 * map to the engine. Each parameter sits under its name and under "_" plus its name. A parameter
 * with attribute rows has its plain-name entry replaced by a map of attribute names to values.
 */
package com.caldabex.base.template;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.template.Template;

import com.caldabex.base.template.entity.ETemplate;
import com.caldabex.base.template.entity.ETemplateParam;
import com.caldabex.base.template.entity.ETemplateParamAttr;
import abu.pool.db.DBConfigFile;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class RandooTemplate {
	public RandooTemplate(String templatePath) {
		// With '\\' as the separator, "C:\\tmp\\test" splits into directory "C:\\tmp" and name
		// "test". Where the separator is '/', the same string has no separator and is taken as a
		// bare name.
		int index = templatePath.lastIndexOf(File.separatorChar);
		
		if (index < 0) {
			//	just template file name is given.
			//	to find template.dir from config file.
			templateDir = ConfigLib.getInstance().getSystemItemValue("BASE", "TEMPLATE_DIR");
			
			if (templateDir == null) {
				//	the template.dir cannot be found in config file.
				//	that means templates are in the same directory of application.
				templateDir = ".";
			}
			
			templateName = templatePath;
		} else {
			//	full path is given.
			templateDir = templatePath.substring(0, index);
			templateName = templatePath.substring(index + 1);
		}
		
		engine = new Template(templateDir, templateName);

		try {
			// Load errors are only printed, so the object is still built, possibly with no
			// template or with a partly filled value map.
			loadTemplate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String instantiate() throws Exception {
		return engine.instantiate(paramValues);
	}
	
	/**
	 * Writes both keys, replacing any attribute map held under the plain name. After that,
	 * setAttrValue no longer changes the map entry for this parameter.
	 */
	public void setParamValue(String name, Object value) {
		ETemplateParam param = template.getParam(name);
		
		if (param != null) {
			 param.setParamValue(value.toString());
		}
		
		paramValues.put(name, value);
		paramValues.put("_" + name, value);
	}
	
	/**
	 * The value map is only changed when the parameter's plain-name entry is still an attribute
	 * map. Otherwise only the attribute entity, if found, is updated.
	 */
	public void setAttrValue(String paramName, String attrName, Object value) {
		ETemplateParamAttr attr = template.getParamAttr(paramName, attrName);
		
		if (attr != null) {
			attr.setAttrValue(value.toString());
		}
		
		Object paramValue = paramValues.get(paramName);
		
		if (paramValue == null || !(paramValue instanceof Map<?, ?>)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> attrMap = (Map<String, Object>)paramValue;
		
		attrMap.put(attrName, value);
	}
	
	/**
	 * Returns the live map, so changes made by the caller reach instantiate.
	 */
	public Map<String, Object> getParamMap() {
		return paramValues;
	}

	/**
	 * The queries must run in this order because each one is keyed by ids read in the previous
	 * step. The attribute step also overwrites plain-name entries seeded by the parameter step.
	 */
	private void loadTemplate() throws Exception {
		DBConfigFile dbConf = new DBConfigFile();
		DBConnection db = new DBConnection(dbConf.driver, dbConf.url, dbConf.username, dbConf.password);
		
		db.open();
		
		try {
			//	load template
			db.query("SELECT * FROM T_TEMPLATE WHERE NAME=?", new DBParameter[] {
					new DBParameter(3, templateName)},
					new DBProcess() {
						public void process(ResultSet rs) throws Exception {
							// Only the first row with a matching name is used.
							if (rs.next()) {
								template = new ETemplate();
								
								template.setId(rs.getLong("id"));
								template.setName(rs.getString("NAME"));
								template.setRemark(rs.getString("REMARK"));
							}
						}
					});
			
			if (template == null) {
				// The finally block still closes the connection on this early return.
				return;
			}
			
			db.query("SELECT * FROM T_TEMPLATE_PARAM WHERE TEMPLATE_id=?", new DBParameter[] {
					new DBParameter(2, template.getId())},
					new DBProcess() {
						public void process(ResultSet rs) throws Exception {
							ETemplateParam param = null;
							
							while (rs.next()) {
								template.addParam(param = new ETemplateParam());

								param.setId(rs.getLong("id"));
								param.setTemplate(template);
								param.setParamName(rs.getString("PARAM_NAME"));
								param.setParamType(rs.getInt("PARAM_TYPE"));
								param.setDefaultValue(rs.getString("DEFAULT_VALUE"));
								param.setParamValue(param.getDefaultValue());
								param.setRemark(rs.getString("REMARK"));
								// Both keys start at the default value, so instantiate works
								// before any value is set.
								paramValues.put(param.getParamName(), param.getDefaultValue());
								paramValues.put("_" + param.getParamName(), param.getDefaultValue());
							}
						}
					});

			for (final ETemplateParam param : template.getParamList()) {
				db.query("SELECT * FROM T_TEMPLATE_PARAM_ATTR WHERE TPLPARAM_id=?", new DBParameter[] {
						new DBParameter(2, param.getId())},
						new DBProcess() {
							public void process(ResultSet rs) throws Exception {
								ETemplateParamAttr attr = null;
								Map<String, Object> attrMap = new HashMap<String, Object>();
								
								// The attribute map is stored only when at least one row exists,
								// so parameters without attributes keep their string default.
								if (rs.next()) {
									paramValues.put(param.getParamName(), attrMap);
									
									do {
										param.addAttr(attr = new ETemplateParamAttr());
										
										attr.setId(rs.getLong("id"));
										attr.setTplParam(param);
										attr.setAttrName(rs.getString("ATTR_NAME"));
										attr.setDefaultValue(rs.getString("DEFAULT_VALUE"));
										attr.setAttrValue(attr.getDefaultValue());
										attr.setRemark(rs.getString("REMARK"));
										attrMap.put(attr.getAttrName(), attr.getDefaultValue());
									} while (rs.next());
								}
							}
						});
			}
		} catch (Exception e) {
			// The error is printed and not rethrown, leaving whatever was loaded before the
			// failure.
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	private Map<String, Object> paramValues = new HashMap<String, Object>();
	private ETemplate template;
	private Template engine;
	private String templateDir;
	private String templateName;
}
