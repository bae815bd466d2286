/*
 * Pages through the rows of a SQL query using a MySQL or Oracle strategy, chosen from the
 * connection when the object is built. getPage delegates to the strategy's fetchPage and records
 * the index as currentPage only when rows come back, so next and previous step from the last
 * non-empty page. Row and page totals are computed by wrapping the query in a COUNT(*) subquery;
 * they start at -1 until getPageNum fills them.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class DBPagingResult implements PagingResult
{

	public int getPageNum() throws Exception
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM (");
		sql.append(this.sql);
		sql.append(")_CNTX1");
		// 得到记录总数
		db.query(sql.toString(), new DBProcess()
		{

			@Override
			public void process(ResultSet rs) throws SQLException
			{
				if (rs.next())
				{
					rowCount = rs.getInt(1);
				}
			}
		});
		// Multiplying by 1.0 forces floating-point division before rounding up. For example, 30
		// rows with a page size of 14 gives ceil(2.14) = 3 pages.
		pageCount = (int) Math.ceil((rowCount * 1.0) / getPageSize());
		return pageCount;
	}

	public int getRowNum() throws Exception
	{
		// A value of -1 means the count has not been run yet; getPageNum sets rowCount as a side
		// effect.
		if (rowCount == -1)
			getPageNum();
		return rowCount;
	}

	public List<PagingEntry> getPreviousPage() throws Exception
	{
		// Before any page has been fetched, currentPage is -1, so previous asks for -2 and gets
		// null, while next asks for page 0.
		return getPage(currentPage - 1);
	}

	public List<PagingEntry> getNextPage() throws Exception
	{
		return getPage(currentPage + 1);
	}

	public List<PagingEntry> getPage(int pageIndex) throws Exception
	{
		if (pageIndex < 0)
			return null;
		return queryPage(pageIndex);
	}

	protected int getPageCount() throws Exception
	{
		if (pageCount == -1)
			getPageNum();
		return pageCount;
	}

	protected List<PagingEntry> queryPage(int pageIndex) throws Exception
	{
		// The strategy is null when sql was null or the connection is neither MySQL nor Oracle.
		if (strategy == null)
			throw new Exception("unknown DB type on paging querying");
		List<PagingEntry> pe = strategy.fetchPage(pageIndex, db);
		// An empty page gives null and leaves currentPage unchanged.
		if (pe.size() > 0)
		{
			currentPage = pageIndex;
			return pe;
		}
		return null;
	}

	protected int getPageSize()
	{
		return pageSize;
	}

	protected String getSql()
	{
		return sql;
	}

	DBPagingResult(String sql, DBConnection db)
	{
		this(sql, DEFAULT_PAGE_SIZE, db);
	}

	DBPagingResult(String sql, int pageSize, DBConnection db)
	{
		this.pageSize = pageSize;
		this.db = db;
		this.strategy = createStrategy(sql);
	}

	private PageStrategy createStrategy(String sql)
	{
		if (sql == null)
			return null;
		// sql is stored only when it is non-null, so getSql and getPageNum see null otherwise.
		this.sql = sql;
		if (db.isMySQL())
			return new MySqlPageStrategy(sql, this);
		else if (db.isOracle())
			return new OraclePageStrategy(sql, this);
		else
			return null;
	}

	protected int currentPage = -1;
	private int pageCount = -1;
	private int rowCount = -1;
	private int pageSize;
	private String sql;
	private DBConnection db;
	private PageStrategy strategy;
	public final static int DEFAULT_PAGE_SIZE = 14;
}
