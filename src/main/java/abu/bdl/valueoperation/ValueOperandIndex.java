package abu.bdl.valueoperation;

/**
 * Points at the current operand of one operand position. When an operator combines operands, the
 * result takes over their indexes, so each position then reads the combined value.
 */
public class ValueOperandIndex {
	public ValueOperand getOperand() {
		return operand;
	}

	public void setOperand(ValueOperand operand) {
		this.operand = operand;
	}

	private ValueOperand operand;
}
