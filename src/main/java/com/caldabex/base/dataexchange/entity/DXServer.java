/*
 * Describes this exchange node and its routes. The public constructor reads port, delay, interval,
 * base parameters and next hop from the DX items of ConfigLib, while the package constructor
 * builds a bare host and port entry for a next hop. exchange rereads that configuration but not
 * the routes. loadDXRoute rebuilds the route list from the route table and then each route's
 * operations over one connection.
 */
package com.caldabex.base.dataexchange.entity;

import abu.bdl.BDLScript;
import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据交换服务器(本节点)：端口、首次交换延迟、交换间隔、基本参数和下一跳取自configlib的DX项，
 * 交换规则取自T_DX_ROUTE及T_DX_OPERATION
 */
public class DXServer {
	/**
	 * host is not set here and stays null for the local node.
	 */
	public DXServer() {
		loadSetting();
	}

	/**
	 * Builds a next-hop entry without reading configuration, so its delay and interval stay 0, its
	 * base parameters empty and its route list empty.
	 */
	DXServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * 首次交换前的延迟(秒)
	 */
	public int getOpDelay() {
		return opDelay;
	}

	/**
	 * 交换间隔(秒)，0表示只交换一次
	 */
	public int getOpInterval() {
		return opInterval;
	}

	/**
	 * name=value,形式的参数列表，没有时为""
	 */
	public String getBaseParams() {
		return baseParams;
	}

	/**
	 * 下一跳，没有时为null
	 */
	public DXServer getNextHop() {
		return nextHop;
	}

	public List<DXRoute> getRouteList() {
		return routeList;
	}

	/**
	 * 交换前重新读取本节点的设置
	 */
	public void exchange() {
		// The reload runs first so that loadSetting reads the refreshed properties.
		ConfigLib.getInstance().reload();
		loadSetting();
	}

	/**
	 * 从数据库重新装入交换规则及其操作
	 */
	public void loadDXRoute() {
		// Routes collect in a local list and replace routeList only after every query succeeds, so
		// any failure keeps the previous list.
		final List<DXRoute> routes = new ArrayList<DXRoute>();
		final DBConnection db = Base.newBusDB();
		try {
			db.open();
			// Rows arrive in id order; only type db maps to a route class, and any other type is
			// printed and skipped.
			db.query("SELECT * FROM T_DX_ROUTE ORDER BY id", rs -> {
				while (rs.next()) {
					DXRoute route = createRoute(rs.getString("ROUTE_TYPE"));
					if (route == null) {
						System.out.println("Unknown route type [" + rs.getString("ROUTE_TYPE") + "]");
						continue;
					}
					route.id = rs.getLong("id");
					route.baseParams = rs.getString("BASE_PARAMS");
					route.fromBDL = parseSetting(rs.getString("FROM_SETTING"));
					route.toBDL = parseSetting(rs.getString("TO_SETTING"));
					routes.add(route);
				}
			});
			// Operations load route by route, in id order, on the same open connection, which the
			// finally block closes whether or not loading succeeds.
			for (final DXRoute route : routes) {
				db.query("SELECT * FROM T_DX_OPERATION WHERE ROUTE_id=? ORDER BY id",
						new DBParameter[] { new DBParameter(2, route.id) }, rs -> {
							while (rs.next()) {
								route.operations.add(readOperation(rs));
							}
						});
			}
			routeList = routes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	private DXRoute createRoute(String routeType) {
		if ("db".equals(routeType)) {
			return new DBRoute(this);
		}
		return null;
	}

	/**
	 * A setting that does not parse leaves the route without it.
	 */
	private static BDLScript parseSetting(String setting) {
		try {
			return new BDLScript(setting);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every column is read as a string, so a null column leaves its field null; only getBaseParams
	 * turns null into an empty string.
	 */
	private static DXOperation readOperation(ResultSet rs) throws Exception {
		DXOperation op = new DXOperation();
		op.fromOperateType = rs.getString("FROM_OPERATE_TYPE");
		op.fromOperate = rs.getString("FROM_OPERATE");
		op.fromParamter = rs.getString("FROM_PARAMETER");
		op.fromOkAction = rs.getString("FROM_OK_ACTION");
		op.fromNgAction = rs.getString("FROM_NG_ACTION");
		op.toOperateType = rs.getString("TO_OPERATE_TYPE");
		op.toOperate = rs.getString("TO_OPERATE");
		op.toParamter = rs.getString("TO_PARAMETER");
		op.toOkAction = rs.getString("TO_OK_ACTION");
		op.toNgAction = rs.getString("TO_NG_ACTION");
		op.baseParams = rs.getString("BASE_PARAMS");
		return op;
	}

	private void loadSetting() {
		// A missing or non-numeric item falls back to its default: port 20161, delay 0 and
		// interval 0.
		port = intItem("PORT", 20161);
		opDelay = intItem("OP_DELAY", 0);
		opInterval = intItem("OP_INTERVAL", 0);
		String params = ConfigLib.getInstance().getSystemItemValue("DX", "BASE_PARAMS");
		baseParams = params == null ? "" : params;
		String nextHost = ConfigLib.getInstance().getSystemItemValue("DX", "NEXT_HOP_HOST");
		// An absent or empty host means no next hop; the next hop's port also defaults to 20161.
		nextHop = nextHost == null || nextHost.isEmpty() ? null : new DXServer(nextHost, intItem("NEXT_HOP_PORT", 20161));
	}

	private static int intItem(String item, int defaultValue) {
		try {
			// A missing item gives null, and Integer.parseInt(null) throws NumberFormatException,
			// so it lands on the default just as text like 12a does.
			return Integer.parseInt(ConfigLib.getInstance().getSystemItemValue("DX", item));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private String host;
	private int port;
	private int opDelay;
	private int opInterval;
	private String baseParams = "";
	private DXServer nextHop;
	/**
	 * Starts empty and is only ever replaced by a built list, so getRouteList never returns null,
	 * even before loadDXRoute runs.
	 */
	private List<DXRoute> routeList = new ArrayList<DXRoute>();
}
