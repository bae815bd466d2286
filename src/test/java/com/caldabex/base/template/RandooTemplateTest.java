/*
 * Stores a template row named like the file, three parameters with defaults, and two attributes of
 * BOX, then writes the template text. It instantiates the template twice, once with defaults and
 * once with caller values. With W=10 and H=20 the expression gives 200; setting W to 5 gives 5 ×
 * 20 = 100, and setting NAME to Bob replaces World.
 */
package com.caldabex.base.template;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;

public class RandooTemplateTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Long values go in with parameter type 2 and all others with 3; the returned value is used as
	 * the new row's id in child rows.
	 */
	private static long insert(DBConnection db, String sql, Object... values) throws Exception {
		DBParameter[] params = new DBParameter[values.length];
		for (int i = 0; i < values.length; i++)
			params[i] = values[i] instanceof Long ? new DBParameter(2, values[i]) : new DBParameter(3, values[i]);
		return db.insert(sql, params);
	}

	@Test
	public void defaultsFromTablesAndValuesFromCaller() throws Exception {
		DBConnection db = Base.newBusDB();
		long tid = insert(db, "INSERT INTO T_TEMPLATE (NAME,REMARK) VALUES (?,?)", "box.ftl", "test");
		insert(db, "INSERT INTO T_TEMPLATE_PARAM (TEMPLATE_id,PARAM_NAME,PARAM_TYPE,DEFAULT_VALUE) VALUES (?,?,1,?)",
				tid, "NAME", "World");
		insert(db, "INSERT INTO T_TEMPLATE_PARAM (TEMPLATE_id,PARAM_NAME,PARAM_TYPE,DEFAULT_VALUE) VALUES (?,?,1,?)",
				tid, "GREETING", "Hi");
		long pid = insert(db, "INSERT INTO T_TEMPLATE_PARAM (TEMPLATE_id,PARAM_NAME,PARAM_TYPE,DEFAULT_VALUE) VALUES (?,?,1,?)",
				tid, "BOX", "box");
		insert(db, "INSERT INTO T_TEMPLATE_PARAM_ATTR (TPLPARAM_id,ATTR_NAME,DEFAULT_VALUE) VALUES (?,?,?)", pid, "W", "10");
		insert(db, "INSERT INTO T_TEMPLATE_PARAM_ATTR (TPLPARAM_id,ATTR_NAME,DEFAULT_VALUE) VALUES (?,?,?)", pid, "H", "20");
		// As the expected strings show, ${_BOX} yields BOX's own value and @{...} computes over
		// the attributes.
		Files.write(new File(dir.getRoot(), "box.ftl").toPath(),
				"${GREETING} ${NAME} ${_BOX} @{${BOX.W} * ${BOX.H}}".getBytes(StandardCharsets.UTF_8));

		String path = dir.getRoot().getPath() + File.separator + "box.ftl";
		assertEquals("Hi World box 200", new RandooTemplate(path).instantiate());

		RandooTemplate template = new RandooTemplate(path);
		template.setParamValue("NAME", "Bob");
		template.setAttrValue("BOX", "W", "5");
		assertEquals("Hi Bob box 100", template.instantiate());
	}
}
