/*
 * Both hooks see the raw request bytes, and only after also receives the response bytes.
 */
package abu.callback;

/**
 * 拦截器：处理请求前调用before，处理请求后调用after，返回值传给下一个拦截器
 */
public interface Interceptor
{
	public Object before(byte[] request, Object result);

	public Object after(byte[] request, byte[] response, Object result);
}
