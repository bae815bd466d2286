/*
 * Stand-in for JACOB's ActiveXComponent (the Java-COM bridge, which only runs against its Windows
 * DLL): creates the COM object of a ProgID. Microsoft Excel, Acrobat and PDFMaker are not rebuilt;
 * ComHosts holds plain stand-ins for the members that the picture converters call.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {
	private final Dispatch object;

	public ActiveXComponent(String progId) {
		object = ComHosts.create(progId);
	}

	public Dispatch getObject() {
		return object;
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(object, name, value);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(object, name);
	}

	public Variant invoke(String name, Variant... args) {
		return Dispatch.call(object, name, (Object[]) args);
	}
}
