/*
 * Stores the algorithm name that subclasses pass to JCA getInstance lookups.
 */
package app.crypto;

abstract class AlgorithmBase {
	protected String algorithm; // 使用的算法名称
}
