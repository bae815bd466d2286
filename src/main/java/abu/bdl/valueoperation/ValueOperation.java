/*
 * Entry point: operate passes the expression text to a new PartValueOperation and returns its
 * result, and main prints one sample.
 */
package abu.bdl.valueoperation;

public class ValueOperation {
	public ValueOperand operate(String valueExpression) throws Exception {
		PartValueOperation pvo = new PartValueOperation();
		return pvo.evaluate(valueExpression);
	}

	public static void main(String[] args) throws Exception {
		ValueOperation von = new ValueOperation();
		System.out.println(von.operate("400 * 2 + 200"));
	}
}
