/*
 * Gives the JDK dynamic proxy an interface to implement for show.
 */
package abu.proxy.reflect;

public interface CounterTest{
	void show(String name, String value) throws Exception;
}
