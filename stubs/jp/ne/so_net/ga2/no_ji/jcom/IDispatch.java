/*
 * Stand-in for JCom's IDispatch (a Java-COM bridge that no registry serves): creates the COM
 * object of a ProgID through the JACOB stand-in and calls its methods there.
 */
package jp.ne.so_net.ga2.no_ji.jcom;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

public class IDispatch {
	private final Dispatch object;

	public IDispatch(ReleaseManager rm, String progId) {
		object = new ActiveXComponent(progId).getObject();
	}

	public Object method(String name, Object[] args) {
		return Dispatch.call(object, name, args).toJavaObject();
	}
}
