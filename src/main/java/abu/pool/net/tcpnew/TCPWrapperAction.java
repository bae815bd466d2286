/*
 * Writes one response built by a TCPWrapper to the connection in args[1]. It returns 2 whenever it
 * completes; a SocketException from the write is rethrown, while wrapper errors or a null result
 * skip the write.
 */
package abu.pool.net.tcpnew;

import abu.pool.service.Action;
import abu.pool.service.MagicAction;

import java.net.SocketException;

public class TCPWrapperAction implements MagicAction {

	protected TCPWrapper wrapper;

	@Override
	public int execute(Action action, Object... args) throws Exception {
		TCPClientConnection client = (TCPClientConnection) args[1];

		if (wrapper == null) {
			System.out.println("TCPWrapperAction : execute : No wrapper is defined!");
			return 2;
		}

		byte[] response = null;
		try {
			// Called with no arguments; the action's args are not passed on.
			response = wrapper.wrap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (response == null) {
			return 2;
		}

		try {
			client.write(response);
		} catch (SocketException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Non-socket write errors are printed only, and the action still returns 2.
			e.printStackTrace();
		}

		return 2;
	}

}
