/*
 * Wraps an object in a timing proxy whose before callback returns the start time in milliseconds
 * and whose after callback prints the elapsed time.
 */
package abu.proxy.cglib;

import abu.callback.CallBack;

public class CounterProxy {
	public static <T> T getProxy(T target){
		return Proxy.createProxy(target, new CallBack() {
				@Override
				public Object call(Object... arg) {
					return System.currentTimeMillis();
				}
				
			}, new CallBack() {
					@Override
					public Object call(Object... arg) {
						String method = (String) arg[0];
						long stime = (Long) arg[1];
						// A start of 1000 and an end of 1012 print 12.
						long time = System.currentTimeMillis() - stime;
						System.out.println(new StringBuilder("方法").append(method).append("调用共耗时 ").append(time).append("毫秒"));
						return null;
					}
				}
		);
	}
}
