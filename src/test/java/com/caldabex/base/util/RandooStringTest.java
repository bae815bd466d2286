package com.caldabex.base.util;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class RandooStringTest {

	/** A value holding '}' before a later "${" is scanned from that "${" on. */
	@Test
	public void braceBeforeAPlaceholderInAValue() {
		assertNotNull(RandooString.toPlaneString("<${a}>-[${b}]", "a=x,b=}${a}"));
	}
}
