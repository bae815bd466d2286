/*
 * Checks that Setting.initialize refuses the shipped configuration with exactly the message
 * "Setting path is not configured!".
 */
package com.caldabex.base.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SettingTest {

	/** configlib.properties ships no DEV.SETTING_PATH. */
	@Test
	public void initializeRefusesWithShippedSettings() {
		try {
			Setting.getSetting().initialize();
			fail("licence accepted");
		} catch (Exception expected) {
			assertEquals("Setting path is not configured!", expected.getMessage());
		}
	}
}
