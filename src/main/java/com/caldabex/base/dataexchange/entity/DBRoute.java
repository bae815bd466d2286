/*
 * Carries data between two databases, the "from" side read from fromBDL and the "to" side from
 * toBDL, following the route's list of operations. exchange() opens both connections, starts a
 * transaction on each, and runs every operation according to its from and to types. A from-side
 * "query" calls the to-side operation once per result row. A from-side "update" runs first and is
 * then followed by the to-side operation. Any other from type runs only the to-side operation.
 * Each database commits only if every operation finishes without an exception; otherwise both roll
 * back.
 */
package com.caldabex.base.dataexchange.entity;

import app.crypto.Base64Util;
import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import com.caldabex.base.crypto.Randoo3DES;
import com.caldabex.base.util.RandooString;

import java.sql.ResultSet;
import java.util.Iterator;

/**
 * 通过DB进行数据交换的数据交换规则
 */
class DBRoute extends DXRoute {
	/**
	 * 构造函数，构造传入的数据交换服务器的基本信息
	 * @param dxServer：当前的数据交换服务器
	 */
	public DBRoute(DXServer dxServer) {
		super(dxServer);
		// Marks this rule as database-based exchange.
		this.routeType = "db";
	}
	/**
	 * 实现数据交换规则到数据的交换(DB)
	 */
	@Override
	public void exchange() {
		// With no operations, no connection is opened and the last operation time is left
		// unchanged.
		if(operations.isEmpty()) return;
		Randoo3DES des = new Randoo3DES();
		//初始化from方的DB
		String dbdriver = fromBDL.get("dbdriver");
		String url = fromBDL.get("dburl");
		String dbuser = fromBDL.get("dbuser");
		String pass = fromBDL.get("dbpass");
		// A plain dbpass wins. Only when it is absent is dbenpass Base64-decoded and decrypted
		// with Randoo3DES. If neither key is present, the password is empty.
		if(pass == null) {
			String epass = fromBDL.get("dbenpass");
			if(epass == null) pass = "";
			else pass = new String(des.decrypt(Base64Util.decode(epass)));
		}
		
		// Exceptions thrown while reading or decrypting settings happen before the try block
		// below, so they leave exchange() without rollback handling.
		DBConnection fromdb = new DBConnection(dbdriver , url , dbuser , pass);
	
		//初始化to方的DB
		dbdriver = toBDL.get("dbdriver");
		url = toBDL.get("dburl");
		dbuser = toBDL.get("dbuser");
		pass = toBDL.get("dbpass");
		if(pass == null) {
			String epass = toBDL.get("dbenpass");
			if(epass == null) pass = "";
			else pass = new String(des.decrypt(Base64Util.decode(epass))); 
		}
		
		DBConnection todb = new DBConnection(dbdriver , url , dbuser , pass);
		
		try {
			fromdb.open();
			todb.open();
			// Both transactions begin before any operation runs, so each database's changes for
			// the whole run are committed or rolled back together.
			fromdb.beginTransaction();
			todb.beginTransaction();
			
			// Parameters form one comma-joined string: server base params first, then route base
			// params.
			String baseParams = dxServer.getBaseParams() + getBaseParams();
			String fop_type,fop,fparam,fok,fng;
			String top_type,top,tparam,tok,tng;
			String fbaseParams = null;
			Iterator<DXOperation> iterator = operations.iterator();
			while(iterator.hasNext()){
				DXOperation op = iterator.next();
				fop_type = op.getFromOperateType();
				fop = op.getFromOperate();
				fparam = op.getFromParamter();
				fok = op.getFromOkAction();
				fng = op.getFromNgAction();
				
				top_type = op.getToOperateType();
				top = op.getToOperate();
				tparam = op.getToParamter();
				tok = op.getToOkAction();
				tng = op.getToNgAction();
				
				// Rebuilt for each operation, so the fparam appended below never carries into the
				// next operation.
				fbaseParams = baseParams + op.getBaseParams();
				if("query".equals(fop_type)){
					transferQuery(fbaseParams, fromdb, fop, fparam, fok, fng, todb, top_type, top, tparam, tok, tng);
				}else if("update".equals(fop_type)){
					executeUpdate(fbaseParams, fromdb, fop, fparam, fok, fng);
					if("query".equals(top_type)){
						// For example, base "a=1,", op params "b=2," and fparam "c=3" give
						// "a=1,b=2,c=3,". executeUpdate then appends tparam to that string.
						fbaseParams += fparam + ",";
						forwardQuery(fbaseParams, todb, top, tparam, tok, tng);
					}else if("update".equals(top_type)){
						fbaseParams += fparam + ",";
						executeUpdate(fbaseParams, todb, top, tparam, tok, tng);
					}
				}else{
					// Any other from type, including null, never touches the from database.
					if("query".equals(top_type)){
						fbaseParams += fparam + ",";
						forwardQuery(fbaseParams, todb, top, tparam, tok, tng);
					}else if("update".equals(top_type)){
						fbaseParams += fparam + ",";
						executeUpdate(fbaseParams, todb, top, tparam, tok, tng);
					}
				}
			}
			
			// Reached only after every operation completed without throwing. The from side commits
			// before the to side.
			this.updateLastOPTime();
			fromdb.commit();
			todb.commit();
		} catch (Exception e) {
			// The failure is printed and not rethrown, so exchange() returns normally after
			// rolling back.
			e.printStackTrace();
			try { fromdb.rollback(); } catch(Exception ese) {}
			try { todb.rollback(); } catch(Exception ese) {}
		} finally {
			// Each close ignores its own failure, so the other connection is still closed.
			try { fromdb.close(); } catch(Exception ese) {}
			try { todb.close(); } catch(Exception ese) {}			
		}
	}
	/**
	 * Query at fromdb and insert or update at todb
	 * @param baseParams
	 * @param fromdb
	 * @param fop
	 * @param fparam
	 * @param fok
	 * @param fng
	 * @param todb
	 * @param top_type
	 * @param top
	 * @param tparam
	 * @param tok
	 * @param tng
	 * @throws Exception
	 */
	private void transferQuery(final String baseParams, DBConnection fromdb, String fop, final String fparam, final String fok, final String fng, 
			final DBConnection todb, final String top_type, final String top, final String tparam, final String tok, final String tng ) throws Exception{
		// A blank from-side SQL does nothing for this operation, including no to-side work.
		if(fop == null || fop.trim().isEmpty()) return;
		String query_sql = RandooString.toPlaneString(fop, baseParams + fparam);
		try {
			//insert and update
			fromdb.query(query_sql, new DBProcess() {
				@Override
				public void process(ResultSet rs) throws Exception {
					String queryParam = null;
					while(rs.next()){
						// Row values from makeDBRSParam sit between the base params and fparam.
						// The to-side call then appends tparam.
						queryParam = baseParams + RandooString.makeDBRSParam(rs) + fparam + ",";
						if("query".equals(top_type)){
							// To-side work runs inside the row callback, while the from-side
							// result set is still open.
							forwardQuery(queryParam, todb, top, tparam, tok, tng);
						}else if("update".equals(top_type)){
							executeUpdate(queryParam, todb, top, tparam, tok, tng);
						}
					}
				}
			});
		} catch (Exception e) {
			// Prints the failing SQL, then rethrows so exchange() rolls back both sides.
			System.out.println("Failures occur while executing SQL");
			System.out.println("FAILED_OP[" + query_sql + "]");
			throw e;
		}
		
	}
	/**
	 * execute update on db
	 * @param baseParams
	 * @param db
	 * @param op
	 * @param param
	 * @param ok
	 * @param ng
	 * @throws Exception
	 */
	private void executeUpdate(String baseParams, DBConnection db, String op, String param, String ok, String ng)throws Exception{
		// A blank operation is skipped and counts as success.
		if(op == null || op.trim().isEmpty()) return;
		String update_sql = RandooString.toPlaneString(op, baseParams + param);
		try {
			db.update(update_sql);
		} catch (Exception e) {
			System.out.println("Failures occur while executing SQL");
			System.out.println("FAILED_OP[" + update_sql + "]");
			throw e;
		}
	}
	/**
	 * Handles a query on the to side; performs no operation.
	 * @param baseParams
	 * @param todb
	 * @param top
	 * @param tparam
	 * @param tok
	 * @param tng
	 * @throws Exception
	 */
	private void forwardQuery(String baseParams, DBConnection todb, String top, String tparam, String tok, String tng)
	throws Exception{
	}
	
}
