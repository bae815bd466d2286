/*
 * Single-method callback taking any number of arguments and returning any object, so a lambda can
 * implement it.
 */
package abu.callback;

/**
 * 回调接口
 */
@FunctionalInterface
public interface CallBack
{
	public Object call(Object... args) throws Exception;
}
