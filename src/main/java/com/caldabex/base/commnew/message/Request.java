/*
 * A Message created with a new Head whose frame flag is 0xFB; the body stays null.
 */
package com.caldabex.base.commnew.message;

public class Request extends Message {
	public Request(){
		this.head = new Head();
		this.head.setFrameFlag(0xFB);
	}
}
