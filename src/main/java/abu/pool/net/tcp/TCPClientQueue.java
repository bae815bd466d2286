/*
 * Client connection that sends in the background and receives on its own thread. push queues
 * parameter sets. A send thread wakes on the queue, turns each set into bytes with wrapper and
 * writes them. A receive thread reads messages and drives them through parser's staged hooks. Both
 * threads run while the shared volatile running flag is true; open starts them and close stops
 * them. wrapper and parser are not assigned here and must be set before traffic flows.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

import java.net.SocketException;
import java.util.ArrayList;

/**
 * 队列形式的TCP客户端
 * 将发送的内容直接放入队列中，由线程将队列中的内容逐条发送出去
 * 
 * @see abu.pool.net.tcp.TCPClientConnection
 * */
public class TCPClientQueue extends TCPClientConnection {
	private Thread sendThread;
	private Thread recvThread;
	private volatile boolean running = true;
	
	private class PushItem{
		private Object[] params;
		
		public PushItem(Object... params){
			this.params = params;
		}
	}
	
	/**
	 * Guarded by its own monitor, which the send thread also uses to wait and be notified.
	 */
	private ArrayList<PushItem> queue;
	
	protected TCPWrapper wrapper;
	protected TCPParser parser;

	public TCPClientQueue(String host, int port) throws Exception {
		super(host, port);
		queue = new ArrayList<PushItem>();
	}

	public TCPClientQueue(String host, int port,int timeout) throws Exception {
		super(host, port, timeout);
		queue = new ArrayList<PushItem>();
	}

	public int open() throws Exception {
		super.open();
		// close 结束的线程在重新打开时再启动
		running = true;
		
		// A thread is replaced only if it is dead or was never started, so a reopen does not start
		// a second loop while the old one is still alive.
		if(sendThread == null || !sendThread.isAlive()){
			sendThread = new Thread(new SendLoop(this), "SendThread");
			sendThread.start();
		}
		
		if(recvThread == null || !recvThread.isAlive()){
			recvThread = new Thread(new RecvLoop(this), "RecvThread");
			recvThread.start();
		}
		
		return 0;
	}
	
	/**
	 * 将具体的参数放入队列中
	 * */
	public void push(Object... params){
		synchronized(queue){
			queue.add(new PushItem(params));
			queue.notifyAll();
		}
	}

	/**
	 * 发送线程
	 * 负责发送队列参数
	 * */
	private class SendLoop implements Runnable{
		private TCPClientQueue owner;
		
		public SendLoop(TCPClientQueue owner){
			this.owner = owner;
		}
		
		public void run(){			
			while(running){
				Message sendM = new Message();
				synchronized(TCPClientQueue.this.queue){
					// The loop re-checks after each wakeup. When close notifies with running
					// false, the thread falls through with an empty batch and exits.
					while(TCPClientQueue.this.queue.isEmpty() && running){
						try{
							TCPClientQueue.this.queue.wait();
						}
						catch(InterruptedException e){
							
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					
					// 无论发送成败都清空队列：已发出的不再重发，写失败时也不反复重试
					try{
						// The whole batch is written while the lock is held, so push callers block
						// until it is sent. One Message is shared by every item in the batch.
						for(PushItem item : TCPClientQueue.this.queue){
							byte[] data = wrapper.wrap(sendM, item.params);
							owner.write(data);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally{
						TCPClientQueue.this.queue.clear();
					}
				}
			}
		}
	}
	
	/**
	 * 接收线程
	 * 接收返回的数据，并且解析
	 * */
	private class RecvLoop implements Runnable{
		private TCPClientQueue owner;
		
		public RecvLoop(TCPClientQueue owner){
			this.owner = owner;
		}

		@Override
		public void run(){
			int receivedLen = 0;
			byte[] preData = null;
			int preDataLen = 0;
			int firstData = -1;
			int result = -1;
			
			while(running){
				Message recvM = new Message();
				try{
					// skip returns either a negative value or a byte it has already taken from the
					// stream; that byte is placed first in whichever buffer is filled next.
					firstData = parser.skip(owner);
					preDataLen = parser.getPreParseLen(recvM);
					if(preDataLen > 0){
						preData = new byte[preDataLen];
						if(firstData < 0){
							owner.fullRead(preData);
							receivedLen = preDataLen;
						}
						else{
							// Example: with preDataLen 4 and a returned byte, the byte goes into
							// preData[0] and only 3 more bytes are read.
							preData[0] = (byte)firstData;
							owner.fullRead(preData, 1, preDataLen - 1);
							receivedLen = preDataLen;
						}
						
						if(receivedLen <= 0)
							continue;
					}
					result = parser.preParse(preData, receivedLen, recvM);
					if(result != 0)
						continue;
					int dataLen = 0;
					byte[] data = new byte[0];
					dataLen = parser.getDataLen(preData, receivedLen, recvM);
					// A negative length skips the body read and all staged hooks; only postParse
					// runs, on the prefix bytes.
					if(dataLen < 0){
						parser.postParse(preData, receivedLen, recvM);
						continue;
					}
					else if(dataLen > 0) {
						data = new byte[dataLen];
						// When no prefix was read, the byte from skip still belongs at the start
						// of the body.
						if(preDataLen <= 0 && firstData >= 0){
							data[0] = (byte)firstData;
							owner.fullRead(data, 1, dataLen - 1);
						}
						else
							owner.fullRead(data);
						receivedLen = dataLen;
						if(receivedLen <= 0)
							continue;
					}
					
					// 各解析步骤返回负数表示失败，放弃本次报文
					int nResult = 0;
					nResult = parser.beforeParseHeader(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.parseHeader(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.afterParseHeader(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.beforeParseBody(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.parseBody(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.afterParseBody(data,receivedLen,recvM);
					if(nResult < 0)
						continue;
					
					nResult = parser.postParse(data,receivedLen,recvM);
				}
				catch(SocketException e){
					e.printStackTrace();
					// 连接已断开：长连接在读时已重连，否则停止接收
					if(!longLive)
						break;
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public int close() throws Exception {
		// 唤醒在空队列上等待的发送线程，使其结束
		synchronized(queue){
			// Set under the queue lock so the send thread cannot miss the wakeup between its empty
			// check and its wait.
			running = false;
			queue.notifyAll();
		}
		super.close();
		return 0;
	}
}
