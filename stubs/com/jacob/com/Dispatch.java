/*
 * Stand-in for JACOB's Dispatch (the Java-COM bridge, which only runs against its Windows DLL):
 * the static calls the picture converters make on a COM object. The objects themselves are the
 * stand-in hosts that com.jacob.activeX.ActiveXComponent creates by ProgID.
 */
package com.jacob.com;

public class Dispatch {
	public static final int Method = 1;
	public static final int Get = 2;

	/** Non-zero while the object is alive. */
	public long m_pDispatch = 1;

	/** A method of the object; a host overrides the three hooks it serves. */
	protected Variant doCall(String name, Object[] args) {
		throw new IllegalArgumentException(getClass().getSimpleName() + " has no method " + name);
	}

	protected Variant doGet(String name) {
		throw new IllegalArgumentException(getClass().getSimpleName() + " has no property " + name);
	}

	protected void doPut(String name, Object value) {
		throw new IllegalArgumentException(getClass().getSimpleName() + " has no property " + name);
	}

	public static Variant call(Dispatch dispatch, String name, Object... args) {
		return dispatch.doCall(name, args);
	}

	/** A property get without arguments reads the property; anything else calls the member. */
	public static Variant invoke(Dispatch dispatch, String name, int flags, Object[] args, int[] errors) {
		if (flags == Get && args.length == 0) {
			return dispatch.doGet(name);
		}
		return dispatch.doCall(name, args);
	}

	public static Variant get(Dispatch dispatch, String name) {
		return dispatch.doGet(name);
	}

	public static void put(Dispatch dispatch, String name, Object value) {
		dispatch.doPut(name, value);
	}

	/** The Java value of an argument, unwrapping a Variant. */
	protected static Object arg(Object[] args, int index) {
		Object value = args[index];
		return value instanceof Variant ? ((Variant) value).toJavaObject() : value;
	}
}
