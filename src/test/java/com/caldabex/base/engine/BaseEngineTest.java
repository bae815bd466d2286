/*
 * Tests BaseEngine's static operations, which read input from the "in" section of a Message and
 * write results under "out". The QR pictures are decoded back from the written file through
 * RQRCode.
 */
package com.caldabex.base.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import abu.pool.net.message.Message;

import com.caldabex.base.qrcode.RQRCode;

public class BaseEngineTest {

	private static Message in(String name, String value) {
		Message message = new Message();
		message.set("in", name, value);
		return message;
	}

	/** Reads the picture back as a scanner would. */
	private static String scannedData(Message made) {
		File file = new File((String) made.get("out", "qrcodeFile"));
		return new RQRCode(file.getParent(), file.getName()).decodeQRCode();
	}

	@Test
	public void getCurrent() {
		Message message = new Message();
		BaseEngine.getCurrent(message);
		assertNotNull(message.get("out", "now"));
		assertTrue((Integer) message.get("out", "currentWeek") > 0);
	}

	@Test
	public void waitReturnsOnceScannedAndCodeIsSingleUse() throws Exception {
		final Message made = in("content", "login?user=7");
		BaseEngine.makeQRCode(made);
		assertTrue(new File((String) made.get("out", "qrcodeFile")).exists());

		final Object[] scaned = new Object[1];
		Thread waiter = new Thread(() -> {
			try {
				Message wait = in("sessionId", (String) made.get("out", "sessionId"));
				BaseEngine.qrcodeWait(wait);
				scaned[0] = wait.get("out", "scaned");
			} catch (Exception e) {
				scaned[0] = e;
			}
		});
		waiter.start();
		// Waits up to 250 × 20 ms = 5 s for the waiter to block in a timed wait. If the waiter
		// failed instead, the assert message shows its exception.
		for (int i = 0; waiter.getState() != Thread.State.TIMED_WAITING; i++) {
			assertTrue("the waiter is not waiting: " + scaned[0], i < 250);
			Thread.sleep(20);
		}
		String data = scannedData(made);
		Message scan = in("data", data);
		// Scanning the decoded data returns the original content and should wake the waiter, which
		// must then report scaned as true.
		BaseEngine.qrcodeScan(scan);
		assertEquals("login?user=7", scan.get("out", "content"));
		waiter.join(10000);
		assertEquals(Boolean.TRUE, scaned[0]);

		try {
			// Scanning the same data a second time must throw, so each code works only once.
			BaseEngine.qrcodeScan(in("data", data));
			fail("second scan");
		} catch (Exception expected) {
		}
	}

	@Test
	public void emptyContentIsRefused() {
		try {
			BaseEngine.makeQRCode(in("content", ""));
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void urlCodeDecodesToTheUrl() throws Exception {
		Message made = in("url", "http://localhost/a?b=1");
		BaseEngine.makeQRURL(made);
		assertEquals("http://localhost/a?b=1", scannedData(made));
	}
}
