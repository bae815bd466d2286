/*
 * Wraps one JDBC connection to run SQL queries, updates, inserts and stored procedure calls,
 * opening it either through a JNDI data source or through a driver class and URL. Every statement
 * method follows one path: connect if no connection is held, prepare the statement and bind
 * DBParameter or DBCallParameter values by their TYPE codes, execute, hand the ResultSet or out
 * values to a DBProcess or DBCallProcess callback, then close the statement. The shared autoClosed
 * flag decides whether the connection is also closed after each call; open() clears it and close()
 * sets it again. Statements failing with SQLState 08003 or 08S01 get up to three attempts in all,
 * and the array forms of update run all their statements in one transaction.
 */
package abu.pool.db;

import abu.pool.Connection;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 数据库连接
 *
 */
public class DBConnection extends Connection {
	public static byte DB_IS_MYSQL = 1;
	public static byte DB_IS_SQLSERVER = 2;
	public static byte DB_IS_ORACLE = 3;

	/**
	 * 把如下字符串转换为布尔值：Y T true
	 */
	public static boolean str2Bool(String arg) {
		// Null, and any text other than Y, T or true with case ignored, gives false, so "yes" or
		// "1" are false too.
		if (arg != null) {
			if (arg.equalsIgnoreCase("Y") || arg.equalsIgnoreCase("T")
					|| arg.equalsIgnoreCase("true"))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * With a non-empty jndiName, connect() looks the data source up by name and never uses driver
	 * or URL. The type is taken as given, not detected.
	 */
	public DBConnection(String jndiName, byte type) {
		this.jndiName = jndiName;
		this.dbType = type;
	}

	public DBConnection() {
		// Settings come from DBConfigFile, and the type is always MySQL whatever driver the file
		// names.
		DBConfigFile config = new DBConfigFile();
		this.driver = config.driver;
		this.url = config.url;
		this.username = config.username;
		this.password = config.password;
		this.dbType = DB_IS_MYSQL;
	}

	public DBConnection(String driver, String url, String user, String pass) {
		this.driver = driver;
		this.url = url;
		this.username = user;
		this.password = pass;

		// The type comes from a case-sensitive substring search of the driver class name, checked
		// in the order mysql, oracle, sqlserver. A name matching none falls back to MySQL, and a
		// null driver throws NullPointerException here.
		if (this.driver.lastIndexOf("mysql") >= 0) {
			this.dbType = DB_IS_MYSQL;
		} else if (this.driver.lastIndexOf("oracle") >= 0) {
			this.dbType = DB_IS_ORACLE;
		} else if (this.driver.lastIndexOf("sqlserver") >= 0) {
			this.dbType = DB_IS_SQLSERVER;
		} else {
			this.dbType = DB_IS_MYSQL;
		}
	}

	public boolean isMySQL() {
		if (this.dbType == DB_IS_MYSQL) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isOracle() {
		if (this.dbType == DB_IS_ORACLE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSQLServer() {
		if (this.dbType == DB_IS_SQLSERVER) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 开始事务
	 * @throws Exception
	 */
	public void beginTransaction() throws Exception{
		// Without a held connection this does nothing and opens none, so call open() first if
		// later statements are to run inside the transaction.
		if(this.connection==null){
			return;
		}

		this.connection.setAutoCommit(false);
	}

	/**
	 * 提交事务
	 * @throws Exception
	 */
	public void commit() throws Exception{
		if(this.connection==null){
			return;
		}

		this.connection.commit();
		// Auto-commit is turned back on so statements after the transaction commit one by one
		// again.
		this.connection.setAutoCommit(true);
	}

	/**
	 * 事务回滚
	 * @throws Exception
	 */
	public void rollback() throws Exception{
		if(this.connection==null){
			return;
		}

		this.connection.rollback();
		// As in commit, auto-commit is restored after the work is discarded.
		this.connection.setAutoCommit(true);
	}

	@Override
	public boolean isClosed()throws Exception{
		return this.connection == null || this.connection.isClosed();
	}

	@Override
	public int open() throws Exception {
		// Clearing autoClosed before connecting keeps this connection across later calls until
		// close(). connect() returns 0 on success and throws on failure.
		this.autoClosed = false;
		return this.connect();
	}

	@Override
	public int close() {
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			this.connection = null;
		}

		// With autoClosed set again, each later statement opens its own connection and closes it
		// when done.
		this.autoClosed = true;

		return 0;
	}

	/**
	 * 设置连接是否自动关闭，如果是自动关闭，那么进行一次数据库操作后都会关闭
	 * 此连接，而新的数据库操作又会重新打开连接
	 * @param isAutoClosed 连接是否自动关闭
	 */
	public void setAutoClosed(boolean isAutoClosed){
		this.autoClosed = isAutoClosed;
	}

	/**
	 * 连接是否自动关闭，如果是自动关闭，那么进行一次数据库操作后都会关闭
	 * 此连接，而新的数据库操作又会重新打开连接
	 *
	 * @return 连接是否自动关闭
	 */
	public boolean isAutoClosed(){
		return this.autoClosed;
	}

	/**
	 * Runs sql with no parameters and passes the open ResultSet to dbproc. The callback must read
	 * the rows inside process, because the finally block closes the result set and statement right
	 * after. A null sql returns at once.
	 */
	public void query(String sql, DBProcess dbproc) throws Exception {
		if (sql == null) {
			return;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// times counts attempts. Each connection failure raises it before the check: failures with
		// times 2 and 3 retry, and the third failure (times 4) rethrows, so there are at most
		// three executions.
		int times = 1;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				stmt = this.connection.prepareStatement(sql);
				rs = stmt.executeQuery();
				if (dbproc != null) {
					dbproc.process(rs);
				}
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						// The finally block runs before the loop goes round. When autoClosed is
						// set, it has already closed and cleared the connection, so the next pass
						// reconnects.
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e1) {

					}
					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e1) {

					}
					stmt = null;
				}

				// The connection is dropped only when autoClosed is set; after open() it stays for
				// the caller to close.
				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			// Reached only after a pass that neither threw nor continued, which ends the loop.
			break;
		}
	}

	/**
	 * Same retry and cleanup path as the plain query, with paramList bound to the placeholders in
	 * order before executing.
	 */
	public void query(String sql, DBParameter[] paramList, DBProcess dbproc)
			throws Exception {
		if (sql == null) {
			return;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		int times = 1;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				stmt = this.connection.prepareStatement(sql);
				this.bindParams(stmt, paramList);
				rs = stmt.executeQuery();
				if (dbproc != null) {
					dbproc.process(rs);
				}
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e1) {
					}

					rs = null;
				}

				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e1) {

					}
					stmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}
	}

	public long insert(String sql) throws Exception {
		return this.insert(sql, null);
	}


	/**
	 * Runs the statement through update with a DBPrimaryKey so generated keys are requested.
	 * Returns the first column of the first generated-key row, or pk.id as DBPrimaryKey left it
	 * when the driver returns no key.
	 */
	public long insert(String sql, DBParameter[] paramList) throws Exception {
		DBPrimaryKey pk = new DBPrimaryKey();
		this.update(sql, paramList, pk);
		return pk.id;
	}

	public int update(String sql) throws Exception {
		return this.update(sql, null, null);
	}

	public int update(String sql, DBParameter[] paramList) throws Exception {
		return this.update(sql, paramList, null);
	}

	/**
	 * Returns the row count from executeUpdate; a null sql returns 0 without connecting. A
	 * non-null pk switches the prepare call to ask for generated keys.
	 */
	public int update(String sql, DBParameter[] paramList, DBPrimaryKey pk)
			throws Exception {
		if (sql == null) {
			return 0;
		}

		PreparedStatement stmt = null;
		int result = 0;
		int times = 1;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				if (pk == null) {
					stmt = this.connection.prepareStatement(sql);
				} else {
					stmt = this.connection.prepareStatement(sql,
							PreparedStatement.RETURN_GENERATED_KEYS);
				}

				// A null or empty paramList binds nothing, so sql must then hold no placeholders.
				if (paramList != null && paramList.length > 0) {
					this.bindParams(stmt, paramList);
				}

				result = stmt.executeUpdate();

				if (pk != null) {
					ResultSet rs = null;
					try{
						rs = stmt.getGeneratedKeys();
						if (rs.next()) {
							pk.id = rs.getLong(1);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						if(rs!=null){
							rs.close();
						}

						rs = null;
					}
				}
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e1) {

					}
					stmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * Runs every non-null statement in one transaction on one connection and returns the summed
	 * row counts; for example, counts 1, 0 and 3 give 4. A null or empty array returns 0 without
	 * connecting.
	 */
	public int update(String[] sqls) throws Exception {
		if ((sqls == null) || (sqls.length == 0)) {
			return 0;
		}

		// open() clears autoClosed, so the inner update calls keep this connection between
		// statements instead of closing it.
		if (this.connection == null) {
			this.open();
		}

		String sql = null;
		int result = 0;

		this.connection.setAutoCommit(false);
		try {
			for (int i = 0; i < sqls.length; i++) {
				sql = sqls[i];
				if (sql == null) {
					continue;
				}

				result += this.update(sql);
			}

			this.connection.commit();
		} catch (Exception e) {
			try {
				this.connection.rollback();
			} catch (Exception ei) {

			}
			throw e;
		} finally {
			// The connection is always closed and cleared afterwards, even one that was already
			// open before the call, and auto-close is restored as close() does.
			this.connection.setAutoCommit(true);

			this.close();
		}

		return result;
	}

	/**
	 * paramList[i] is the parameter set for sqls[i], matched by position. A null paramList sends
	 * the batch, without parameters, through update(String[]).
	 */
	public int update(String[] sqls, DBParameter[][] paramList) throws Exception {
		if ((sqls == null) || (sqls.length == 0)) {
			return 0;
		}

		String sql = null;
		int result = 0;
		int i = 0;

		if (paramList == null) {
			result += this.update(sqls);
		} else {
			if (this.connection == null) {
				this.open();
			}
			
			this.connection.setAutoCommit(false);
			try {
				for (i = 0; i < sqls.length; i++) {
					sql = sqls[i];
					if (sql == null)
						continue;
					
					result += this.update(sql, paramList[i]);
				}

				this.connection.commit();
			} catch (Exception se) {
				try {
					this.connection.rollback();
				} catch (Exception ei) {

				}
				throw se;
			} finally {
				this.connection.setAutoCommit(true);

				// As in the batch without parameters, the connection is closed afterwards and
				// autoClosed is set again.
				this.close();
			}
		}

		return result;
	}

	/**
	 * Runs a stored procedure call and returns getUpdateCount(), which JDBC gives as -1 when the
	 * call produced a result set or no update count.
	 */
	public int callForUpdate(String sql) throws Exception {
		if (sql == null) {
			return 0;
		}

		CallableStatement cstmt = null;
		int result = 0;
		int times = 1;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				cstmt = this.connection.prepareCall(sql);
				cstmt.execute();
				result = cstmt.getUpdateCount();
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} finally {
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception e1) {

					}
					cstmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * bindCallParams sets inputs and registers outputs before execute, and readOutParams reads the
	 * outputs from the same statement afterwards. Both walk the same paramList, so their positions
	 * line up.
	 */
	public int callForUpdate(String sql, DBCallParameter[] paramList,
			DBCallProcess dbCallProc) throws Exception {
		if (sql == null) {
			return 0;
		}

		CallableStatement cstmt = null;
		int result = 0;
		int times = 1;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				cstmt = this.connection.prepareCall(sql);
				this.bindCallParams(cstmt, paramList);
				cstmt.execute();
				this.readOutParams(cstmt, paramList, dbCallProc);
				result = cstmt.getUpdateCount();
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} finally {
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception e1) {

					}
					cstmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * Executes a call that returns rows and passes them to dbProc. The returned value stays 0, so
	 * rows reach the caller only through the callback.
	 */
	public int callForQuery(String sql, DBProcess dbProc) throws Exception {
		if (sql == null) {
			return 0;
		}

		CallableStatement cstmt = null;
		int result = 0;
		int times = 1;
		ResultSet rs = null;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				cstmt = this.connection.prepareCall(sql);
				rs = cstmt.executeQuery();
				if (dbProc != null) {
					dbProc.process(rs);
				}
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} finally {
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception e1) {

					}
					cstmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * Like the call above, but paramList is bound through bindParams as plain inputs, so no out
	 * parameters are registered.
	 */
	public int callForQuery(String sql, DBParameter[] paramList, DBProcess dbProc)
			throws Exception {
		if (sql == null) {
			return 0;
		}

		CallableStatement cstmt = null;
		int result = 0;
		int times = 1;
		ResultSet rs = null;

		while (true) {
			try {
				if (this.connection == null) {
					this.connect();
				}

				cstmt = this.connection.prepareCall(sql);
				this.bindParams(cstmt, paramList);
				rs = cstmt.executeQuery();
				if (dbProc != null) {
					dbProc.process(rs);
				}
			} catch (SQLException se) {
				String sqlState = se.getSQLState();
				System.out.println("sqlState="+sqlState);

				// 如果是因为数据库连接异常导致，则重新执行语句，最多尝试三次
				if (sqlState != null
						&& (sqlState.equals("08003") || sqlState.equals("08S01"))) {
					if (++times <= 3) {
						System.out.println("数据库未连接或通信链路失败，尝试再次连接并重新执行语句");
						continue;
					} else {
						System.out.println("尝试连接3次失败...放弃");
						throw se;
					}
				} else {
					throw se;
				}
			} finally {
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception e1) {

					}
					cstmt = null;
				}

				if (this.connection != null && this.autoClosed) {
					try {
						this.connection.close();
					} catch (Exception e1) {

					}

					this.connection = null;
				}
			}
			break;
		}

		return result;
	}

	/**
	 * 分页语句查询
	 * @param sql 查询语句
	 */
	public PagingResult pagingQuery(String sql) throws Exception {
		// Hands sql and this connection to a DBPagingResult, which holds the paging logic.
		return new DBPagingResult(sql, this);
	}

	/**
	 * 分页语句查询
	 * @param sql 查询语句
	 * @param pageSize 每页记录数
	 */
	public PagingResult pagingQuery(String sql, int pageSize) throws Exception {
		return new DBPagingResult(sql, pageSize, this);
	}

	/**
	 * 只读分页语句查询
	 * @param sql 查询语句
	 */
	public PagingResult pagingQuery4ReadOnly(String sql) throws Exception {
		// The read-only variants build a CachedPagingResult instead of a DBPagingResult.
		return new CachedPagingResult(sql, this);
	}

	/**
	 * 只读分页语句查询
	 * @param sql 查询语句
	 * @param pageSize 每页记录数
	 */
	public PagingResult pagingQuery4ReadOnly(String sql, int pageSize) throws Exception {
		return new CachedPagingResult(sql, pageSize, this);
	}

	/**
	 * 把结果集的全部记录读入列表，每条记录为一个以列标签为键的Map
	 * @param rs
	 * @return 记录列表，其中的数据已经读出
	 * @throws Exception
	 */
	public static List<Map<String,Object>> getDbResult(ResultSet rs) throws Exception {
		// A null result set gives null, while one with no rows gives an empty list.
		if (rs == null) {
			return null;
		}

		List<Map<String,Object>> rsList = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = null;
		ResultSetMetaData rsMeta = null;
		String labelName = null;
		Object labelValue = null;

		// beforeFirst rewinds the cursor, so rows the caller already read are included. JDBC
		// throws SQLException here for a forward-only result set, so rs must be scrollable.
		rs.beforeFirst();
		while (rs.next()) {
			// 当前记录作为一个HashMap
			map = new HashMap<String,Object>();
			rsList.add(map);
			rsMeta = rs.getMetaData();

			// 逐列读取当前记录
			int colCount = rsMeta.getColumnCount();
			for (int i = 1; i <= colCount; ++i) {
				labelName = rsMeta.getColumnLabel(i);
				labelValue = rs.getObject(i);

				// Keys are column labels, so an alias is used in place of the column name. Two
				// columns with the same label keep only the later value.
				map.put(labelName, labelValue);
			}
		}

		return rsList;

	}

	/**
	 * Closes any held connection first, ignoring errors, then opens a new one. It uses JNDI when
	 * jndiName is non-empty; otherwise it loads the driver class and connects through
	 * DriverManager with url, username and password. Always returns 0, and failures surface as
	 * exceptions.
	 */
	private int connect() throws Exception {
		//先关闭已经打开的连接
		if(this.connection!=null){
			try {
				this.connection.close();
			} catch (Exception e) {
			}
		}

		//开启新的连接
		if(this.jndiName!=null && !this.jndiName.isEmpty()){
			Context ctx = new InitialContext();
			// The lookup name is jndiPrefix plus jndiName; for example, the name mydb looks up
			// java:comp/env/jdbc/mydb.
			DataSource ds = (DataSource) ctx.lookup(jndiPrefix+this.jndiName);
			this.connection = ds.getConnection();
		}else{
			Class.forName(this.driver);
			this.connection = DriverManager.getConnection(this.url, this.username,this.password);
		}


		return 0;
	}

	/**
	 * TYPE codes 1 to 7 bind int, long, String, Timestamp, Date, float and double. PARAM must hold
	 * the matching class or the cast throws ClassCastException, and a null PARAM for codes 1, 2, 6
	 * or 7 throws NullPointerException on unboxing.
	 */
	private void bindParams(PreparedStatement stmt, DBParameter[] paramList)
									throws Exception {
		if ((stmt == null) || (paramList == null)) {
			return;
		}

		DBParameter dbparam = null;
		// index moves on only when a value is bound, so null entries and unknown TYPE codes take
		// no placeholder. For example, [int, null, String] binds positions 1 and 2.
		int index = 1;

		for (int i = 0; i < paramList.length; ++i) {
			dbparam = paramList[i];
			if (dbparam == null)
				continue;

			switch (dbparam.TYPE) {
			case 1:
				stmt.setInt(index++, ((Integer) dbparam.PARAM).intValue());
				break;
			case 2:
				stmt.setLong(index++, ((Long) dbparam.PARAM).longValue());
				break;
			case 3:
				stmt.setString(index++, (String) dbparam.PARAM);
				break;
			case 4:
				stmt.setTimestamp(index++, (Timestamp) dbparam.PARAM);
				break;
			case 5:
				stmt.setDate(index++, (Date) dbparam.PARAM);
			break;
			case 6:
				stmt.setFloat(index++, ((Float) dbparam.PARAM).floatValue());
				break;
			case 7:
				stmt.setDouble(index++, ((Double) dbparam.PARAM).doubleValue());
				break;
			default:
			}
		}
	}

	/**
	 * Uses the same TYPE codes as bindParams. DIRECTION 0 binds PARAM as input, and DIRECTION 1
	 * registers an output of the matching java.sql.Types without setting any input value.
	 */
	private void bindCallParams(CallableStatement cstmt,
			DBCallParameter[] paramList) throws Exception {
		if ((cstmt == null) || (paramList == null)) {
			return;
		}

		DBCallParameter dbparam = null;
		int index = 1;

		for (int i = 0; i < paramList.length; ++i) {
			dbparam = paramList[i];
			if (dbparam == null)
				continue;

			switch (dbparam.TYPE) {
			case 1:
				// A known TYPE with a DIRECTION other than 0 or 1 takes no position, the same as a
				// null entry.
				if (dbparam.DIRECTION == 0){
					cstmt.setInt(index++, ((Integer) dbparam.PARAM).intValue());
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.INTEGER);
				}

				break;
			case 2:
				if (dbparam.DIRECTION == 0){
					cstmt.setLong(index++, ((Long) dbparam.PARAM).longValue());
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.BIGINT);
				}

				break;
			case 3:
				if (dbparam.DIRECTION == 0){
					cstmt.setString(index++, (String) dbparam.PARAM);
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.VARCHAR);
				}

				break;
			case 4:
				if (dbparam.DIRECTION == 0){
					cstmt.setTimestamp(index++, (Timestamp) dbparam.PARAM);
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.TIMESTAMP);
				}

				break;
			case 5:
				if (dbparam.DIRECTION == 0){
					cstmt.setDate(index++, (Date) dbparam.PARAM);
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.DATE);
				}

				break;
			case 6:
				if (dbparam.DIRECTION == 0){
					cstmt.setFloat(index++, ((Float) dbparam.PARAM).floatValue());
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.FLOAT);
				}

				break;
			case 7:
				if (dbparam.DIRECTION == 0){
					cstmt.setDouble(index++, ((Double) dbparam.PARAM).doubleValue());
				}else if (dbparam.DIRECTION == 1){
					cstmt.registerOutParameter(index++, Types.DOUBLE);
				}

				break;
			default:
			}
		}
	}

	/**
	 * After execution, reads back each DIRECTION 1 parameter and reports its position and value to
	 * dbCallProc. Nothing is read when dbCallProc is null.
	 */
	private void readOutParams(CallableStatement cstmt,DBCallParameter[] paramList,DBCallProcess dbCallProc) throws Exception {
		if ((cstmt == null) || (paramList == null) || (dbCallProc == null)) {
			return;
		}

		DBCallParameter dbparam = null;
		int index = 1;

		for (int i = 0; i < paramList.length; ++i) {
			dbparam = paramList[i];
			if (dbparam == null){
				continue;
			}

			switch (dbparam.TYPE) {
			case 1:
				if (dbparam.DIRECTION == 1){
					// JDBC numeric getters return 0 for an SQL NULL output, so the callback gets 0
					// for NULL in the numeric cases.
					int I =cstmt.getInt(index);
					dbCallProc.process(index, I);
				}

				break;
			case 2:
				if (dbparam.DIRECTION == 1){
					long L =cstmt.getLong(index);
					dbCallProc.process(index, L);
				}

				break;
			case 3:
				if (dbparam.DIRECTION == 1){
					String S =cstmt.getString(index);
					dbCallProc.process(index, S);
				}

				break;
			case 4:
				if (dbparam.DIRECTION == 1){
					Timestamp T =cstmt.getTimestamp(index);
					dbCallProc.process(index, T);
				}

				break;
			case 5:
				if (dbparam.DIRECTION == 1){
					Date DT =cstmt.getDate(index);
					dbCallProc.process(index, DT);
				}

				break;
			case 6:
				if (dbparam.DIRECTION == 1){
					float F =cstmt.getFloat(index);
					dbCallProc.process(index, F);
				}

				// Output positions are the ones bindCallParams bound, with null entries not
				// counted. For [in, null, out] the out value is read from position 2 and reported
				// to dbCallProc as index 2.
				break;
			case 7:
				if (dbparam.DIRECTION == 1){
					Double D =cstmt.getDouble(index);
					dbCallProc.process(index, D);
				}

				break;
			default:
			}

			// As in bindCallParams, only a known TYPE with DIRECTION 0 or 1 takes a position.
			if (dbparam.TYPE >= 1 && dbparam.TYPE <= 7 && (dbparam.DIRECTION == 0 || dbparam.DIRECTION == 1)) {
				index++;
			}
		}
	}

	/**
	 * Starts true, so until open() is called each statement method closes the connection after
	 * use.
	 */
	private boolean autoClosed = true;
	/**
	 * Null whenever no connection is held. connect() replaces it, and the statement methods clear
	 * it when they close it.
	 */
	private java.sql.Connection connection;
	private String  jndiName;
	private String  driver;
	private String  url;
	private String  username;
	private String  password;
	/**
	 * Set only by the constructors and read by isMySQL, isOracle and isSQLServer.
	 */
	private byte    dbType;

	private static String jndiPrefix = "java:comp/env/jdbc/";

	public static void main(String[] args) throws Exception {
		// Uses the config-file constructor, so autoClosed stays true and the call's connection is
		// closed when the call finishes.
		DBConnection dbConn = new DBConnection();
		dbConn.callForQuery("sss", new DBCallParameter[0],new DBProcess() {
			@Override
			public void process(ResultSet rs) {
			}
		});
	}

}
