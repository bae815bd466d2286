package abu.pool.service;

public interface Action {
	/**
	 * 执行动作：返回1后，后续只有MagicAction会执行；返回3则中断执行
	 * @param preAction 上一个执行的动作
	 */
	public int execute(Action preAction, Object... args) throws Exception;
}
