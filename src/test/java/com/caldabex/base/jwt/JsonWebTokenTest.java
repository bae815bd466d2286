/*
 * Builds a token for a payload and reads it back. getInstance must return null for a forged
 * payload placed between the original header and signature. It must also return null for a token
 * without its third part.
 */
package com.caldabex.base.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.crypto.Base64Util;

public class JsonWebTokenTest {

	@Test
	public void tokenRoundTripAndTamperedPayloadRefused() throws Exception {
		MyPayload payload = new MyPayload();
		payload.setUserId("u42");
		String token = new JsonWebToken(payload).toString();

		JsonWebToken back = JsonWebToken.getInstance(token, MyPayload.class);
		assertEquals("u42", ((MyPayload) back.getPayload()).getUserId());

		// Splits at the dots into header, payload and signature.
		String[] parts = token.split("\\.");
		String forged = Base64Util.urlEncode("{\"userId\":\"admin\"}".getBytes("UTF-8"));
		assertNull(JsonWebToken.getInstance(parts[0] + "." + forged + "." + parts[2], MyPayload.class));
		assertNull(JsonWebToken.getInstance(parts[0] + "." + parts[1], MyPayload.class));
	}
}
