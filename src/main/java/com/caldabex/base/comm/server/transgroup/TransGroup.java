/*
 * Bundles a parser, a processor and a wrapper so one transaction's three steps can be fetched
 * together. The one-argument constructor pairs the given processor with DefaultTransParser and
 * DefaultTransWrapper.
 */
package com.caldabex.base.comm.server.transgroup;

public class TransGroup {

	private TransParser parser;
	
	private TransProcess process;
	
	private TransWrapper wrapper;
	
	public TransGroup(TransProcess process){
		this(new DefaultTransParser(), process, new DefaultTransWrapper());
	}
	
	public TransGroup(TransParser parser, TransProcess process, TransWrapper wrapper){
		this.parser=parser;
		this.process=process;
		this.wrapper=wrapper;
	}

	public TransParser getParser() {
		return parser;
	}

	public TransProcess getProcess() {
		return process;
	}

	public TransWrapper getWrapper() {
		return wrapper;
	}

	
}
