/*
 * Runs the data-exchange engine singleton against a next-hop Randoo server started here on port
 * 18832. That server's FID_DATA_EXCHANGE handler only records each call in nextHopCalls. A route
 * row is inserted before DXEngine.getDX() is first called, so the engine starts with at least one
 * route. All tests share the engine, the database rows and the queue, so route counts are compared
 * with their earlier value rather than with fixed numbers.
 */
package com.caldabex.base.dataexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import abu.pool.net.message.Message;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.comm.server.RandooServer;
import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.DXEngine;
import com.caldabex.base.dataexchange.server.qevent.DXNoticeEvent;
import com.caldabex.base.util.Base;

/**
 * The DX node of configlib.properties (port 18831, exchange every 2 seconds from the start) and
 * its next hop, a Randoo server on the test's side at 18832 that records FID 1.
 */
public class DXEngineTest {

	/**
	 * Filled from the next hop's server thread and read with a timed poll.
	 */
	private static final BlockingQueue<Integer> nextHopCalls = new LinkedBlockingQueue<Integer>();

	private static void addRoute() throws Exception {
		Base.newBusDB().update("INSERT INTO T_DX_ROUTE (ROUTE_TYPE,FROM_SETTING,TO_SETTING) VALUES ('db','','')");
	}

	@BeforeClass
	public static void startNextHop() throws Exception {
		RandooServer nextHop = new RandooServer(null, 18832);
		nextHop.setMessageFormat(new DefaultMessageFormat() {
			{
				transGroups.put(DXMessageDef.FID_DATA_EXCHANGE, new TransGroup(null, args -> {
					nextHopCalls.add(DXMessageDef.FID_DATA_EXCHANGE);
					return 0;
				}, null));
			}
		});
		nextHop.initialize();
		addRoute();
		DXEngine.getDX();
		Thread.sleep(500);
	}

	private static int routes() {
		return DXEngine.getDX().getDXServer().getRouteList().size();
	}

	/** The first route gets an operation without database settings, so its exchange throws. */
	@Test
	public void requestIsAnsweredExchangedAndPassedOn() throws Exception {
		nextHopCalls.clear();
		Base.newBusDB().update("INSERT INTO T_DX_OPERATION (ROUTE_id) SELECT MIN(id) FROM T_DX_ROUTE");
		try {
			// The dialogue carries no body arguments. The engine must still answer "0000" and pass
			// the request to the next hop within 10 s.
			Message reply = new RandooClient("127.0.0.1", 18831).dialogue(DXMessageDef.FID_DATA_EXCHANGE, (short) 1);
			assertEquals("0000", reply.get("head", "resultcode"));
			assertNotNull(nextHopCalls.poll(10, TimeUnit.SECONDS));
		} finally {
			Base.newBusDB().update("DELETE FROM T_DX_OPERATION");
		}
		assertTrue(routes() >= 1);
	}

	@Test
	public void timedExchangeReloadsRoutes() throws Exception {
		int before = routes();
		addRoute();
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 200 ms for up to 10 s until a timed exchange reloads the routes, then
		// requires exactly one more route than before.
		while (routes() <= before && System.currentTimeMillis() < deadline)
			Thread.sleep(200);
		assertEquals(before + 1, routes());
	}

	/** The configured next hop has no next hop of its own. */
	@Test
	public void withoutNextHopTheNoticeSaysSo() {
		DXServer alone = DXEngine.getDX().getDXServer().getNextHop();
		assertNull(alone.getNextHop());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured with autoflush and restored in finally, so a failing notice
		// cannot leave output redirected.
		System.setOut(new PrintStream(printed, true));
		try {
			new DXNoticeEvent(alone).notice();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("no next hop"));
	}
}
