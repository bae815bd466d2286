/*
 * Checks both proxy kinds: the subclass proxy and the interface proxy. Each calls the before
 * callback with the method name, then the target, then the after callback with the method name and
 * the value that before returned. It also checks that an exception thrown by the target reaches
 * the caller as itself.
 */
package abu.proxy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import abu.callback.CallBack;
import abu.proxy.reflect.CounterTest;
import abu.proxy.reflect.CounterTestImpl;

public class ProxyTest {

	public static class Greeter {
		public String greet(String name) {
			return "hi " + name;
		}
	}

	private final List<String> calls = new ArrayList<String>();
	/**
	 * The 7L returned here reaches the after callback as args[1], which shows in "after greet 7".
	 */
	private final CallBack before = args -> {
		calls.add("before " + args[0]);
		return 7L;
	};
	private final CallBack after = args -> calls.add("after " + args[0] + " " + args[1]);

	@Test
	public void subclassProxyRunsCallbacks() {
		Greeter proxy = abu.proxy.cglib.Proxy.createProxy(new Greeter(), before, after);
		assertEquals("hi x", proxy.greet("x"));
		assertEquals("[before greet, after greet 7]", calls.toString());
		// For CounterProxy only the pass-through of the result is checked.
		assertEquals("hi y", abu.proxy.cglib.CounterProxy.getProxy(new Greeter()).greet("y"));
	}

	@Test
	public void interfaceProxyRunsCallbacks() throws Exception {
		CounterTest proxy = abu.proxy.reflect.Proxy.createProxy((CounterTest) new CounterTestImpl(), before, after);
		proxy.show("a", "b");
		assertEquals("[before show, after show 7]", calls.toString());
		abu.proxy.reflect.CounterProxy.getProxy((CounterTest) new CounterTestImpl()).show("c", "d");
		// Made without callbacks, and the target throws its own exception.
		Callable<String> failing = abu.proxy.reflect.Proxy.createProxy((Callable<String>) () -> {
			throw new IllegalStateException("own");
		});
		try {
			failing.call();
			throw new AssertionError("no exception");
		} catch (IllegalStateException expected) {
			assertEquals("own", expected.getMessage());
		}
	}
}
