/*
 * Read access to body values looked up by a single key string.
 */
package com.caldabex.base.commnew.message;

public interface Body {
	public Object get(String keys);
}
