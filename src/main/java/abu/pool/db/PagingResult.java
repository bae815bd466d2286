/*
 * Paged query result offering page and row totals, a page fetched by index, and next and previous
 * page calls; every call may throw.
 */
package abu.pool.db;

import java.util.List;

/**
 * 分页查询结果
 */
public interface PagingResult
{
	public int getPageNum() throws Exception;

	public int getRowNum() throws Exception;

	public List<PagingEntry> getPage(int pageIndex) throws Exception;

	public List<PagingEntry> getNextPage() throws Exception;

	public List<PagingEntry> getPreviousPage() throws Exception;
}
