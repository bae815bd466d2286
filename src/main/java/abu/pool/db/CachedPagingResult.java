/*
 * Keeps up to 100 fetched pages in memory on top of the parent's query-based paging, and evicts
 * the least recently used page. getPage looks in pageMap first. On a hit, the page moves to the
 * front of pageLru and becomes the current page. On a miss, queryPage runs and a non-empty result
 * is stored. Both cachePage and getCachedPage lock pageMap before pageLru, which keeps the lock
 * order consistent.
 */
package abu.pool.db;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class CachedPagingResult extends DBPagingResult
{
	public List<PagingEntry> getPage(int pageIndex) throws Exception
	{
		if (pageIndex < 0)
			return null;
		CachedPage page = getCachedPage(pageIndex);
		if (page != null)
			return page.entries;
		List<PagingEntry> pe = queryPage(pageIndex);
		// queryPage returns null for an empty page, so empty pages are never cached and are
		// queried again on every request.
		if (pe != null)
			cachePage(pageIndex, pe);
		return pe;
	}

	CachedPagingResult(String sql, DBConnection db)
	{
		super(sql, db);
	}

	CachedPagingResult(String sql, int pageSize, DBConnection db)
	{
		super(sql, pageSize, db);
	}

	private void cachePage(int pageIndex, List<PagingEntry> entries)
	{
		CachedPage page = new CachedPage(pageIndex, entries);
		synchronized (pageMap)
		{
			synchronized (pageLru)
			{
				// With 100 pages held, storing a 101st drops the tail of pageLru and removes it
				// from pageMap as well, so both stay at 100.
				if (pageLru.size() >= MAX_CACHED_PAGES)
				{
					CachedPage oldPage = pageLru.removeLast();
					pageMap.remove(oldPage.index);
				}
				pageLru.addFirst(page);
			}
			pageMap.put(pageIndex, page);
		}
	}

	private CachedPage getCachedPage(Integer pageIndex)
	{
		synchronized (pageMap)
		{
			CachedPage page = pageMap.get(pageIndex);
			if (page != null)
			{
				// A hit updates currentPage just as queryPage does on a miss, so next and previous
				// still step from the page last served.
				currentPage = pageIndex;
				synchronized (pageLru)
				{
					pageLru.remove(page);
					pageLru.addFirst(page);
				}
			}
			return page;
		}
	}

	private LinkedList<CachedPage> pageLru = new LinkedList<CachedPage>();
	private HashMap<Integer, CachedPage> pageMap = new HashMap<Integer, CachedPage>();
	public final static int MAX_CACHED_PAGES = 100;

	private class CachedPage
	{
		private CachedPage(int index, List<PagingEntry> entries)
		{
			this.index = index;
			this.entries = entries;
		}

		private int index;
		private List<PagingEntry> entries;
	}
}
