/*
 * Plain mutable holder for the header values of a message, read and written through getters and
 * setters that do no validation. Every field is zero until set, and source is the only long-typed
 * value. Request and Response set the frame flag to 0xFB when they create their head.
 */
package com.caldabex.base.commnew.message;

public class Head {
    private int frameFlag;
    private int version;
    private int seqno;
    private long source;
    private int type;
    private int length;
	public int getFrameFlag() {
		return frameFlag;
	}
	public void setFrameFlag(int frameFlag) {
		this.frameFlag = frameFlag;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getSeqno() {
		return seqno;
	}
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}
	public long getSource() {
		return source;
	}
	public void setSource(long source) {
		this.source = source;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
    
}
