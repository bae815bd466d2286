/*
 * Comparison and logical operators; KeyValuePair assigns only the comparisons.
 */
package abu.bdl;

/**
 * 自定义操作符
 */
enum Operator{
    GT,
    GE,
    LT,
    LE,
    EQ,
    NE,
    AND,
    OR;
}
