/*
 * A gate for one waiting thread: await blocks until signal, abort or the timeout, and returns true
 * only when signal ended the wait.
 */
package abu.pool.lock;

/**
 * <p>java中的一个同步阻塞类</p>
 * 
 */
public class SyncObject {

	/**
	 * 是否正在等待
	 */
	protected volatile boolean waiting;

	/**
	 * 是否被通知
	 */
	private volatile boolean signalled;

	/**
	 * 阻塞
	 * 
	 * @return 如果被通知，返回true；否则false
	 */
	public boolean await() {
		return await(0L);
	}

	/**
	 * wait的默认实现方法，在时间过去或有人调用signal/abort()时唤醒线程。
	 * 
	 * @return 如果被通知，返回true；否则false
	 */
	public boolean await(long timeout) {
		// Both flags are reset before locking, so a signal sent before this point is lost; signal
		// must follow the call to await.
		waiting = true;
		signalled = false;

		synchronized (this) {
			while (waiting) {
				try {
					// The timeout is in seconds and is converted to milliseconds here; 0 waits
					// with no limit.
					wait(timeout * 1000);
					// Any wake-up ends the wait, including a timeout; only an interruption loops
					// back to wait again.
					break;
				}
				// 如果是被异常通知的，继续wait
				catch (InterruptedException e) {
				}
				catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return (signalled);
	}

	/**
	 * 通知线程
	 */
	public void signal() {
		synchronized (this) {
			waiting = false;
			signalled = true;
			notifyAll();
		}
	}

	/**
	 * 中断wait
	 */
	public void abort() {
		synchronized (this) {
			waiting = false;
			signalled = false;
			notifyAll();
		}
	}

}
