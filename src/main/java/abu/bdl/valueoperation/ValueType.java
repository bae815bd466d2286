/*
 * Enumerates three value kinds, text, integer and floating point, for the valueoperation package.
 */
package abu.bdl.valueoperation;

public enum ValueType {
	STRING, INT, DOUBLE
}
