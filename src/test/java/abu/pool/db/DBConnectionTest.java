/*
 * Runs DBConnection against a live database reached through Base.newBusDB. A table and a procedure
 * are made once, and the tests then cover parameterised statements, rollback of failing batches
 * and of an explicit transaction, output parameters, paging, MaxId and DBPool. All tests share
 * T_DB_TEST and no rows are deleted between them, so each test filters by its own names or NUM
 * values.
 */
package abu.pool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.caldabex.base.util.Base;
import com.caldabex.base.util.MaxId;

/**
 * Runs against the test MariaDB that test.sh starts (db.properties).
 */
public class DBConnectionTest {

	@BeforeClass
	public static void createTable() throws Exception {
		DBConnection db = Base.newBusDB();
		db.update("DROP TABLE IF EXISTS T_DB_TEST");
		db.update("CREATE TABLE T_DB_TEST (id BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(32), NUM INT)");
		db.update("DROP PROCEDURE IF EXISTS P_DB_TEST");
		db.update("CREATE PROCEDURE P_DB_TEST(IN a INT, OUT b INT) SET b = a * 2");
	}

	/**
	 * The callback is handed the result set and must advance it itself. NAME is read from every
	 * row.
	 */
	private static List<String> names(DBConnection db, String sql, DBParameter... params) throws Exception {
		final List<String> names = new ArrayList<String>();
		db.query(sql, params, rs -> {
			while (rs.next())
				names.add(rs.getString("NAME"));
		});
		return names;
	}

	@Test
	public void parameterisedInsertUpdateAndQuery() throws Exception {
		DBConnection db = Base.newBusDB();
		long id1 = db.insert("INSERT INTO T_DB_TEST (NAME,NUM) VALUES (?,?)",
				new DBParameter[] { new DBParameter(3, "q1"), new DBParameter(1, 5) });
		long id2 = db.insert("INSERT INTO T_DB_TEST (NAME,NUM) VALUES (?,?)",
				new DBParameter[] { new DBParameter(3, "q2"), new DBParameter(1, 6) });
		// The two inserts are expected to get consecutive auto-increment ids.
		assertEquals(id1 + 1, id2);
		// update returns the number of affected rows, one here.
		assertEquals(1, db.update("UPDATE T_DB_TEST SET NUM=? WHERE id=?",
				new DBParameter[] { new DBParameter(1, 50), new DBParameter(2, id1) }));
		assertEquals("[q1]", names(db, "SELECT NAME FROM T_DB_TEST WHERE NUM=? AND NAME LIKE ?",
				new DBParameter(1, 50), new DBParameter(3, "q%")).toString());
	}

	@Test
	public void failedBatchIsRolledBack() throws Exception {
		DBConnection db = Base.newBusDB();
		try {
			// The second statement fails on a missing table, and the first insert must not remain
			// afterwards.
			db.update(new String[] { "INSERT INTO T_DB_TEST (NAME,NUM) VALUES ('tx',1)",
					"INSERT INTO NO_SUCH_TABLE VALUES (1)" });
		} catch (Exception expected) {
		}
		assertEquals(0, names(db, "SELECT NAME FROM T_DB_TEST WHERE NAME=?", new DBParameter(3, "tx")).size());

		// update runs inside the transaction opened here, so rollback discards the tx2 row.
		db.open();
		db.beginTransaction();
		db.update("INSERT INTO T_DB_TEST (NAME,NUM) VALUES ('tx2',1)");
		db.rollback();
		db.close();
		assertEquals(0, names(db, "SELECT NAME FROM T_DB_TEST WHERE NAME=?", new DBParameter(3, "tx2")).size());

		try {
			// The second set binds a string with the type code used for ints elsewhere. The test
			// expects a ClassCastException, and the tx3 row from the first statement must be
			// rolled back.
			db.update(new String[] { "INSERT INTO T_DB_TEST (NAME,NUM) VALUES (?,1)", "INSERT INTO T_DB_TEST (NAME,NUM) VALUES ('tx3',?)" },
					new DBParameter[][] { { new DBParameter(3, "tx3") }, { new DBParameter(1, "not a number") } });
		} catch (ClassCastException expected) {
		}
		assertEquals(0, names(db, "SELECT NAME FROM T_DB_TEST WHERE NAME=?", new DBParameter(3, "tx3")).size());
		// After the failed batch the connection is expected to be closed again.
		assertTrue(db.isClosed());
	}

	@Test
	public void outputParameterAfterANullEntry() throws Exception {
		final List<String> out = new ArrayList<String>();
		// The output parameter is the third array entry, yet it is reported as index 2, so the
		// null entry takes no placeholder. With 21 in, the procedure gives 21 × 2 = 42, hence
		// "2=42".
		Base.newBusDB().callForUpdate("{call P_DB_TEST(?,?)}",
				new DBCallParameter[] { new DBCallParameter(1, 21), null, new DBCallParameter(1, null, 1) },
				(index, value) -> out.add(index + "=" + value));
		assertEquals("[2=42]", out.toString());
	}

	@Test
	public void pagingQuery() throws Exception {
		DBConnection db = Base.newBusDB();
		for (int i = 0; i < 5; i++)
			db.update("INSERT INTO T_DB_TEST (NAME,NUM) VALUES (?,?)",
					new DBParameter[] { new DBParameter(3, "p" + i), new DBParameter(1, 1000 + i) });
		// 5 matching rows at 2 per page give 3 pages: p0 and p1, then p2 and p3, then p4.
		PagingResult paging = db.pagingQuery("SELECT NAME, NUM FROM T_DB_TEST WHERE NUM >= 1000 ORDER BY NUM", 2);
		assertEquals(3, paging.getPageNum());
		assertEquals(5, paging.getRowNum());
		// From the start, getNextPage returns page 0.
		assertEquals("p0", paging.getNextPage().get(0).get("NAME"));
		List<PagingEntry> last = paging.getPage(2);
		assertEquals(1, last.size());
		assertEquals("p4", last.get(0).get("NAME"));
		// After getPage(2), getPreviousPage returns page 1, which starts at p2.
		assertEquals("p2", paging.getPreviousPage().get(0).get("NAME"));
		// Page 3 is past the last page and gives null.
		assertNull(paging.getPage(3));
	}

	@Test
	public void maxIdContinuesFromLargestId() throws Exception {
		DBConnection db = Base.newBusDB();
		long id = db.insert("INSERT INTO T_DB_TEST (NAME,NUM) VALUES ('m',0)");
		// MaxId continues from the largest id in the table, and each call adds one.
		MaxId maxId = new MaxId("T_DB_TEST");
		assertEquals(id + 1, maxId.getNextId());
		assertEquals(id + 2, maxId.getNextId());
	}

	@Test
	public void poolHandsOutAndTakesBack() throws Exception {
		// The pool has two slots, and each slot gets a fresh connection from Base.newBusDB.
		DBPool pool = new DBPool(2) {
			@Override
			public abu.pool.Connection createInstance() {
				return Base.newBusDB();
			}
		};
		DBConnection a = pool.get();
		DBConnection b = pool.get();
		assertNotSame(a, b);
		assertTrue(a.isFromPool());
		assertEquals(1, names(a, "SELECT 'x' AS NAME").size());
		pool.free(a);
		// A freed connection is handed out again on the next get instead of a new one.
		assertSame(a, pool.get());
		pool.clearPool();
	}
}
