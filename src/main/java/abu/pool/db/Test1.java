/*
 * Runs one query over a connection opened directly rather than through the pool, and prints the
 * rows through a callback; open must precede query, and close follows it.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Test1
{
	public static void main(String[] args) throws Exception
	{
		new Test1().test();
	}

	public void test() throws Exception
	{
		String manner = "这个是使用方式一";
		DBConnection db = new DBConnection("com.mysql.jdbc.Driver", "jdbc:mysql://192.168.0.125:3306/stldb?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false", "root", "");
		db.open();
		// The anonymous DBProcess receives the ResultSet and hands it to printResults along with
		// the label.
		db.query("SELECT * FROM t_point", new DBProcess()
		{
			@Override
			public void process(ResultSet rs) throws SQLException
			{
				printResults(rs, manner);
			}
		});

		db.close();
	}

	private void printResults(ResultSet rs, String manner) throws SQLException
	{
		System.out.println(manner);
		// The loop ends after the last row, or at once if the query returned none.
		while (rs.next())
		{
			System.out.println("id=" + rs.getLong("id"));
			System.out.println("CATEGORY_ID=" + rs.getString("HOSTNAME"));
		}
	}
}
