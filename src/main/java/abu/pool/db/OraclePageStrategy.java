/*
 * Pages through a query with Oracle ROWNUM: the inner select numbers every row as RN, and the
 * outer select keeps an inclusive RN range.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class OraclePageStrategy extends PageStrategy
{
	public OraclePageStrategy(String querySql, DBPagingResult pagingResult)
	{
		paging = pagingResult;
		sql = new StringBuilder().append("SELECT * FROM (").append("SELECT _AAA.*,ROWNUM AS RN FROM (SELECT * FROM (").append(querySql).append(")").append("_AAA))").append("_BBB ").append("WHERE _BBB.RN BETWEEN ? AND ?").toString();
	}

	public List<PagingEntry> fetchPage(int pageIndex, DBConnection db) throws Exception
	{
		// ROWNUM starts at 1 and BETWEEN is inclusive, hence the +1 and -1. With size 14, page 0
		// covers 1 to 14 and page 2 covers 29 to 42.
		int startNum = pageIndex * paging.getPageSize() + 1;
		int endNum = startNum + paging.getPageSize() - 1;
		final List<PagingEntry> entries = new ArrayList<PagingEntry>();
		db.query(sql, new DBParameter[] { new DBParameter(1, startNum), new DBParameter(1, endNum) }, new DBProcess()
		{
			public void process(ResultSet rs) throws SQLException
			{
				fillEntries(rs, entries);
			}
		});
		return entries;
	}

	private DBPagingResult paging;
}
