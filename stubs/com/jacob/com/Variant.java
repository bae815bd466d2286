/*
 * Stand-in for JACOB's Variant (the Java-COM bridge, which only runs against its Windows DLL):
 * a value handed to or returned from a COM object, with the members the picture converters use.
 */
package com.jacob.com;

public class Variant {
	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public Object toJavaObject() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
