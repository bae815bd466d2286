/*
 * Tests the expression evaluator through operate, which returns a ValueOperand holding a value and
 * a ValueType. assertValue checks both and uses the expression text as the failure message. The
 * cases cover precedence, integer versus double results, unary signs, joining strings with plus,
 * and operators that a string refuses.
 */
package abu.bdl.valueoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValueOperationTest {

	private final ValueOperation operation = new ValueOperation();

	private void assertValue(Object expected, ValueType type, String expr) throws Exception {
		ValueOperand vo = operation.operate(expr);
		assertEquals(expr, expected, vo.getValue());
		assertEquals(expr, type, vo.getType());
	}

	@Test
	public void precedenceAndTypes() throws Exception {
		assertValue(1000, ValueType.INT, "400 * 2 + 200");
		assertValue(14, ValueType.INT, "2 + 3 * 4");
		assertValue(2, ValueType.INT, "10 - 4 - 4");
		assertValue(3.75, ValueType.DOUBLE, "1.5 * 2.5");
		assertValue(3.5, ValueType.DOUBLE, "7 / 2.0");
		// Two INT operands give integer division, so 7 / 2 truncates to 3, while 7 / 2.0 above
		// gives DOUBLE 3.5.
		assertValue(3, ValueType.INT, "7 / 2");
		assertValue(1026, ValueType.INT, "2 ^ 10 + 2");
		// The expected 64 is (2 ^ 3) ^ 2 = 8 ^ 2, so ^ groups left to right; grouping from the
		// right would give 2 ^ 9 = 512.
		assertValue(64, ValueType.INT, "2 ^ 3 ^ 2");
	}

	@Test
	public void unaryOperators() throws Exception {
		assertValue(2, ValueType.INT, "-3 + 5");
		assertValue(-6, ValueType.INT, "2 * -3");
		assertValue(5, ValueType.INT, "2 - -3");
		assertValue(-1.5, ValueType.DOUBLE, "+ -1.5");
	}

	@Test
	public void stringsJoinWithPlus() throws Exception {
		assertValue("abcdef", ValueType.STRING, "abc+def");
		assertValue("a2.5", ValueType.STRING, "a+2.5");
		// Evaluation runs left to right: 1 + 2 becomes INT 3 first, then 3 + x joins as the string
		// 3x.
		assertValue("3x", ValueType.STRING, "1 + 2+x");
		assertValue("plain text", ValueType.STRING, "plain text");
		// A null expression yields a null operand, not an exception.
		assertNull(operation.operate(null));
	}

	@Test
	public void operatorsAStringCannotTakeAreRefused() {
		// Each of these must throw: minus, times and unary minus applied to a string, and a binary
		// operator with no left operand.
		for (String expr : new String[] { "abc - 1", "2 * abc", "-abc", "* 3" }) {
			try {
				operation.operate(expr);
				fail(expr);
			} catch (Exception expected) {
			}
		}
	}
}
