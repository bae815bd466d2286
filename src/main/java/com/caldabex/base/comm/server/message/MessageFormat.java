/*
 * Contract for a message format: header size, vendor and version bytes, header element tables
 * looked up by position, and lookups keyed by fid for the body parser, process and wrapper, plus
 * shared result codes and body format codes.
 */
package com.caldabex.base.comm.server.message;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.transgroup.TransParser;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

public interface MessageFormat{
	public static final String CODE_SUCCESS = "0000";
	public static final String CODE_UNREG = "E001";
	public static final String CODE_UNSIGNED = "E002";
	public static final String CODE_CHECK_FAILED = "E003";
	public static final String CODE_UNKNOWN_ERROR = "E999";
	
	public static final int BODY_FORMAT_BIN = 0;
	public static final int BODY_FORMAT_JSON = 1;
	public static final int BODY_FORMAT_TLV = 2;
	
	/**
	 * Both header tables in DefaultMessageFormat use this constant as the name of the element at
	 * position 5.
	 */
	public static final String FIELDNAME_BODYLEN = "bodylen";
	
	public int getBodyFormat();
	public int getHeadLen();
	public byte getVendorID();
	public byte getVersion();
	
	public MessageElement getReqHeadElement(int index);
	public MessageElement getResHeadElement(int index);
	
	public String getFidInfo(int fid);
	/**
	 * Takes untyped varargs; DefaultMessageFormat returns true for any arguments.
	 */
	public boolean transCheck(Object... args);
	public TransParser getBodyParser(int fid);
	public TransProcess getTransProcess(int fid);
	public TransWrapper getBodyWrapper(int fid);
	
}
