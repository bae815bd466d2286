package abu.pool.net.tcpnew;

public class TCPParser {
	public int skip(TCPClientConnection client) {
		return -1;
	};

	/**
	 * @return 提前解析长度。
	 */
	public int getPreParseLen() {
		return 0;
	}

	/**
	 * @param data    读到数据
	 * @param dataLen 数据长度
	 * @return 小于0表示失败
	 */
	public int preParse(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @param data    读到数据
	 * @param dataLen 数据长度
	 * @return 报头长度
	 */
	public int getHeadLen(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int beforeParseHeader(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int parseHeader(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int afterParseHeader(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 报体长度
	 */
	public int getBodyLen(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int beforeParseBody(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int parseBody(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int afterParseBody(byte[] data, int dataLen) {
		return 0;
	}

	/**
	 * @return 小于0表示失败
	 */
	public int postParse(byte[] data, int dataLen) {
		return 0;
	}
}
