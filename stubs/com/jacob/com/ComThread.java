/*
 * Stand-in for JACOB's ComThread (the Java-COM bridge, which only runs against its Windows DLL):
 * the stand-in hosts need no COM apartment, so both calls do nothing.
 */
package com.jacob.com;

public class ComThread {
	public static void InitSTA(boolean createMainSTA) {
	}

	public static void Release() {
	}
}
