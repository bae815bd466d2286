/*
 * Holds one value of an expression, its type, and the index entries that point at it. When
 * evaluators build a result, appendRefsFrom or replaceRefsFrom repoint the old operand's entries
 * to the new one, so they follow the result.
 */
package abu.bdl.valueoperation;

import java.util.ArrayList;

public class ValueOperand {
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public ValueType getType() {
		return type;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	/**
	 * Trimmed text such as "3.5" or ".5" becomes DOUBLE and " 42 " becomes INT 42. Anything else
	 * stays STRING and keeps the untrimmed text.
	 */
	ValueOperand(String text) {
		String trimmed = text.trim();
		if (trimmed.matches("\\d*\\.{1}\\d*")) {
			type = ValueType.DOUBLE;
			value = Double.parseDouble(trimmed);
		} else if (trimmed.matches("\\d+")) {
			type = ValueType.INT;
			value = Integer.parseInt(trimmed);
		} else {
			type = ValueType.STRING;
			value = text;
		}
	}

	ValueOperand(ValueType type, Object value) {
		this.type = type;
		this.value = value;
	}

	void addRef(ValueOperandIndex voi) {
		if (voi == null) {
			return;
		}
		refs.add(voi);
	}

	void appendRefsFrom(ValueOperand old) {
		for (ValueOperandIndex voi : old.refs) {
			voi.setOperand(this);
			refs.add(voi);
		}
	}

	void replaceRefsFrom(ValueOperand old) {
		refs.clear();
		for (ValueOperandIndex voi : old.refs) {
			voi.setOperand(this);
			refs.add(voi);
		}
	}

	private ValueType type = ValueType.STRING;
	private Object value;
	private ArrayList<ValueOperandIndex> refs = new ArrayList<>();
}
