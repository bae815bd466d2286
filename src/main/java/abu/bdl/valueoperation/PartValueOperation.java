package abu.bdl.valueoperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates one expression. An operator that starts the text or follows another operator is
 * unary, any other is binary. Operators run one pass per precedence level, in the pass's
 * associativity order, and each result takes over the indexes of its operands.
 */
public class PartValueOperation {
	public PartValueOperation() {
	}

	/**
	 * Null text gives null. Text without operators gives its single operand.
	 */
	public ValueOperand evaluate(String expr) throws Exception {
		if (expr == null) {
			return null;
		}

		List<ValueOperandIndex> operands = new ArrayList<ValueOperandIndex>();
		List<ValueOperator> operators = new ArrayList<ValueOperator>();
		List<ValueOperator> unaries = new ArrayList<ValueOperator>();
		ValueOperator binary = null;
		StringBuilder text = new StringBuilder();

		for (int i = 0; i < expr.length(); i++) {
			String symbol = matchOperator(expr, i);
			if (symbol == null) {
				text.append(expr.charAt(i));
				continue;
			}
			i += symbol.length() - 1;

			if (text.toString().trim().isEmpty()) {
				if (!ValueOperator.hasUnaryForm(symbol)) {
					throw new Exception("PartValueOperation:evaluate:操作符" + symbol + "缺少左操作数");
				}
				ValueOperator op = new ValueOperator(symbol, ValueOperator.DIMENSION_UNARY);
				unaries.add(op);
				operators.add(op);
			} else {
				ValueOperandIndex voi = addOperand(text.toString(), operands, unaries, binary);
				binary = new ValueOperator(symbol, ValueOperator.DIMENSION_BINARY);
				binary.addOperand(voi);
				operators.add(binary);
			}
			text.setLength(0);
		}
		addOperand(text.toString(), operands, unaries, binary);

		for (int pass = 1; pass < ValueOperator.getPassCount(); pass++) {
			boolean leftFirst = ValueOperator.getPassAssociativity(pass) == ValueOperator.ASSOCIATIVITY_LEFT;
			for (int i = 0; i < operators.size(); i++) {
				ValueOperator op = operators.get(leftFirst ? i : operators.size() - 1 - i);
				if (op.getPrecedence() == pass) {
					op.evaluate();
				}
			}
		}

		return operands.get(0).getOperand();
	}

	/**
	 * The longest operator symbol starting at index, or null.
	 */
	private String matchOperator(String expr, int index) {
		String symbol = null;
		for (int end = index + 1; end <= expr.length(); end++) {
			String candidate = expr.substring(index, end);
			int kind = ValueOperator.matchKind(candidate);
			if (kind == ValueOperator.MATCH_NONE) {
				break;
			}
			if (kind == ValueOperator.MATCH_EXACT) {
				symbol = candidate;
			}
		}
		return symbol;
	}

	/**
	 * Makes the operand of one position, which the waiting unary operators and the right side of
	 * the last binary operator take.
	 */
	private ValueOperandIndex addOperand(String text, List<ValueOperandIndex> operands,
			List<ValueOperator> unaries, ValueOperator binary) {
		ValueOperand vo = new ValueOperand(text);
		ValueOperandIndex voi = new ValueOperandIndex();
		voi.setOperand(vo);
		vo.addRef(voi);
		operands.add(voi);
		for (ValueOperator op : unaries) {
			op.addOperand(voi);
		}
		unaries.clear();
		if (binary != null) {
			binary.addOperand(voi);
		}
		return voi;
	}
}
