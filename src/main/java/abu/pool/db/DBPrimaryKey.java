/*
 * A standalone demo that opens a MySQL connection, inserts one customer row and prints the id that
 * insert returns.
 */
package abu.pool.db;

public class DBPrimaryKey
{

	public Long id;

	public static void main(String[] args) throws Exception
	{
		DBConnection db = new DBConnection("com.mysql.jdbc.Driver", "jdbc:mysql://localhost:3306/mybatis", "root", "your-password");
		long id = db.insert("insert into t_customer(username,jobs,phone) values ('bb','saler','12345678')");
		System.out.println("id=" + id);
	}

}
