/*
 * Contract for the processing step of a transaction, taking any arguments and returning an int.
 */
package com.caldabex.base.comm.server.transgroup;

public interface TransProcess {
	public int process(Object ... args);
}
