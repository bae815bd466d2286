/*
 * Builds an outgoing byte message from arbitrary arguments; TCPWrapperAction calls it with none.
 */
package abu.pool.net.tcpnew;

public interface TCPWrapper {
	public byte[] wrap(Object... args) throws Exception;
}
