/*
 * Describes one wire format: a fixed 16-byte head, plus per-fid tables that map a function id to a
 * name and to the parser, process and wrapper that handle its body. The request and response head
 * tables are read by index, and an index outside the table yields null. Both fid maps start empty,
 * and nothing in this class fills them, so every fid lookup returns null until entries are added.
 * transCheck accepts any call.
 */
package com.caldabex.base.comm.server.message;

import com.caldabex.base.comm.message.MessageElement;
import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.comm.server.transgroup.TransParser;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.comm.server.transgroup.TransWrapper;

import java.util.HashMap;

public class DefaultMessageFormat implements MessageFormat{
	public static final byte VENDOR_ID=105; // 'i'
	public static final byte VERSION=1;
	public static final int HEAD_LEN=16;
	
	/**
	 * Defaults to BODY_FORMAT_JSON; only the getter and setter in this class touch it.
	 */
	protected int bodyFormat = BODY_FORMAT_JSON;
	
	public DefaultMessageFormat(){
	}
	public DefaultMessageFormat(int bodyFormat){
		this.bodyFormat = bodyFormat;
	}
	public int getBodyFormat(){
		return bodyFormat;
	}
	public void setBodyFormat(int n){
		bodyFormat = n;
	}
	@Override
	public int getHeadLen() {
		return HEAD_LEN;
	}
	@Override
	public byte getVendorID() {
		return VENDOR_ID;
	}
	@Override
	public byte getVersion() {
		return VERSION;
	}
	
	protected final HashMap<Integer, String> fidNames = new HashMap<Integer, String>();
	@Override
	public String getFidInfo(int fid) {
		return fidNames.get(fid);
	}
	

	/**
	 * Each element's first argument matches its array position; byte 1 + byte 1 + short 2 + int 4
	 * + int 4 + int 4 adds up to HEAD_LEN, 16.
	 */
	protected MessageElement[] reqHeadElements = {
		new MessageElement(0, "vendorid", MessageElement.BYTE),
		new MessageElement(1, "version", MessageElement.BYTE),
		new MessageElement(2, "sequenceno", MessageElement.SHORT),
		new MessageElement(3, "token", MessageElement.INT),
		new MessageElement(4, "fid", MessageElement.INT),
		new MessageElement(5, FIELDNAME_BODYLEN, MessageElement.INT),
	};
	@Override
	public MessageElement getReqHeadElement(int index) {
		// With six elements, valid indexes are 0 to 5, so index 6 or -1 returns null rather than
		// throwing.
		if(index>=reqHeadElements.length || index<0)
			return null;
		return reqHeadElements[index];
	}

	/**
	 * Same layout as the request head except slot 3, a STRING with length argument 4 in place of
	 * the int token, so the head still totals 16 bytes.
	 */
	protected MessageElement[] resHeadElements = {
		new MessageElement(0, "vendorid", MessageElement.BYTE),
		new MessageElement(1, "version", MessageElement.BYTE),
		new MessageElement(2, "sequenceno", MessageElement.SHORT),
		new MessageElement(3, "resultcode", MessageElement.STRING, 4, CODE_UNKNOWN_ERROR),
		new MessageElement(4, "fid", MessageElement.INT),
		new MessageElement(5, FIELDNAME_BODYLEN, MessageElement.INT),
	};
	@Override
	public MessageElement getResHeadElement(int index) {
		if(index>=resHeadElements.length || index<0)
			return null;
		return resHeadElements[index];
	}

	@Override
	public boolean transCheck(Object... params) {
		return true;
	}
	
	@Override
	public TransParser getBodyParser(int fid) {
		// The three body getters share transGroups keyed by fid; an unregistered fid gives null,
		// which callers must check.
		TransGroup t = transGroups.get(fid);
		if(t != null)
			return t.getParser();
		return null;
	}
	@Override
	public TransProcess getTransProcess(int fid) {
		TransGroup t = transGroups.get(fid);
		if(t != null)
			return t.getProcess();
		return null;
	}
	@Override
	public TransWrapper getBodyWrapper(int fid) {
		TransGroup t = transGroups.get(fid);
		if(t != null)
			return t.getWrapper();
		return null;
	}
	
	protected final HashMap<Integer, TransGroup> transGroups = new HashMap<Integer, TransGroup>();
	
}
