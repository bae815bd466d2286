/*
 * Prints the name followed by the value; main calls show through a timing proxy typed by the
 * interface, not the class.
 */
package abu.proxy.reflect;

public class CounterTestImpl implements CounterTest{
	@Override
	public void show(String name, String value) throws Exception{
		System.out.println(new StringBuilder(String.valueOf(name)).append(value));
	}
	
	public static void main(String[] args) throws Exception{
		CounterTest t = CounterProxy.getProxy(new CounterTestImpl());
		t.show("我是谁？", "我是属七和弦");
	}
}
