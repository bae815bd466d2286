/*
 * Demonstrates the subclass-based timing proxy: show prints the name followed by the value, then
 * the elapsed time is printed.
 */
package abu.proxy.cglib;

public class CounterTest {
	public void show(String name, String value) throws Exception{
		System.out.println(new StringBuilder(String.valueOf(name)).append(value));
	}
	
	public static void main(String[] args) throws Exception{
		CounterTest t = CounterProxy.getProxy(new CounterTest());
		t.show("我是谁？", "我是属七和弦");
	}
}
