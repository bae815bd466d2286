/*
 * Pairs a Head with a Body; the fields are protected so subclasses can assign the head directly,
 * and both stay null until set.
 */
package com.caldabex.base.commnew.message;

public class Message {
	protected Head head;
	protected Body body;
	public Head getHead() {
		return head;
	}
	public void setHead(Head head) {
		this.head = head;
	}
	public Body getBody() {
		return body;
	}
	public void setBody(Body body) {
		this.body = body;
	}
	
	
}
