/*
 * Expects the Setting singleton's initialize to throw with the settings the tests run under.
 */
package com.caldabex.base.license;

import static org.junit.Assert.fail;

import org.junit.Test;

public class SettingTest {

	@Test
	public void initializeRefusesWithShippedSettings() {
		try {
			Setting.getSetting().initialize();
			fail("licence accepted");
		} catch (Exception expected) {
		}
	}
}
