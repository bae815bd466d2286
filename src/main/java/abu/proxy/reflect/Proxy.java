/*
 * Wraps an object in a JDK dynamic proxy. Each call runs an optional before callback with the
 * method name, then forwards the call to the target. It then runs an optional after callback with
 * the name and whatever before returned. Only interfaces declared directly by the target's class
 * are proxied.
 */
package abu.proxy.reflect;

import abu.callback.CallBack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Proxy {
	public static <T> T createProxy(T target){
		return createProxy(target, null, null);
	}

	public static <T> T createProxy(T target, CallBack before){
		return createProxy(target, before, null);
	}

	public static <T> T createProxy(final T target, final CallBack before, final CallBack after){
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// btime stays null when before is absent, so after then gets null as its second
				// argument.
				Object btime = null;
				if(before != null){
					btime = before.call(method.getName());
				}
				// Calls go to the original target. after is skipped if the call throws, and the
				// caller gets the target's own exception.
				Object obj;
				try{
					obj = method.invoke(target, args);
				}catch(InvocationTargetException e){
					throw e.getCause();
				}
				if(after != null){
					after.call(method.getName(), btime);
				}
				return obj;
			}
		};

		ClassLoader classLoader = Proxy.class.getClassLoader();
		Class[] clazz = target.getClass().getInterfaces();
		return (T) java.lang.reflect.Proxy.newProxyInstance(classLoader, clazz, handler);
	}
	
}
