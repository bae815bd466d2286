/*
 * Stand-in for JCom's ReleaseManager (a Java-COM bridge that no registry serves): the stand-in
 * COM objects hold nothing to release.
 */
package jp.ne.so_net.ga2.no_ji.jcom;

public class ReleaseManager {
	public void release() {
	}
}
