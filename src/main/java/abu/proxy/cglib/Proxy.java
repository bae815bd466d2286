/*
 * Builds a runtime subclass of the target's class that surrounds each intercepted method call with
 * optional before and after callbacks; the value returned by before is passed to after as its
 * second argument.
 */
package abu.proxy.cglib;

import abu.callback.CallBack;

import java.lang.reflect.Method;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

public final class Proxy {
	public static <T> T createProxy(T target){
		return createProxy(target, null, null);
	}
	
	public static <T> T createProxy(T target, CallBack before){
		return createProxy(target, before, null);
	}
	
	public static <T> T createProxy(final T target, final CallBack before, final CallBack after){
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(target.getClass());
		MethodInterceptor interceptor = new MethodInterceptor() {
			public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
				Object btime = null;
				if(before != null){
					btime = before.call(method.getName());
				}
				// invokeSuper runs the superclass code on the proxy instance itself, so the target
				// supplies only its class and its field values are not used.
				Object obj = methodProxy.invokeSuper(proxy, args);
				if(after != null){
					after.call(method.getName(), btime);
				}
				return obj;
			}
		};
		enhancer.setCallback(interceptor);
		return (T) enhancer.create();
	}
	
}
