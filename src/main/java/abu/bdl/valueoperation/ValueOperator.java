/*
 * Describes one operator of an expression and computes its result from up to three operands. A
 * static pass table gives each entry a precedence, associativity and dimension, and a symbol map
 * lists the entries each symbol may use. The constructor picks the entry whose dimension matches,
 * so "-" becomes unary at precedence 1 or binary at precedence 4. Operands are then added in
 * left-to-right order, and evaluate looks up an evaluator by the symbol joined with the dimension.
 * Each evaluator reads its operands through their index objects and returns a ValueOperand, moving
 * the inputs' index entries onto any new result.
 */
package abu.bdl.valueoperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ValueOperator {
	/**
	 * Dimension values are joined onto the symbol to form evaluator keys, so unary plus is stored
	 * as "+1" and binary minus as "-2". These are plain static fields, not compile-time constants,
	 * and static initialisers run top to bottom. They must stay above the static blocks that read
	 * them, or those blocks would see 0.
	 */
	public static int DIMENSION_UNARY = 1;
	public static int DIMENSION_BINARY = 2;
	public static int DIMENSION_TERNARY = 4;
	public static int DIMENSION_NA = 0;

	public int getPrecedence() {
		return precedence;
	}

	public int getAssociativity() {
		return associativity;
	}

	public int getDimension() {
		return dimension;
	}

	public String getOperator() {
		return operator;
	}

	static int MATCH_EXACT = 1;
	static int MATCH_NONE = 0;
	static int MATCH_PARTIAL = 2;
	private String operator;

	/**
	 * Walks the symbol keys in HashMap order and stops at the first key that equals ch (EXACT) or
	 * merely contains it as a substring (PARTIAL). With the current one-character keys, "*" gives
	 * EXACT and "x" gives NONE. A partial hit on an earlier key ends the walk before a later exact
	 * key is checked.
	 */
	static int matchKind(String ch) {
	    Set<String> keySet = passIndexes.keySet();
	    Iterator<String> iterator = keySet.iterator();
	    String key;
	    while (iterator.hasNext()) {
	      key = iterator.next();
	      if (key.equals(ch))
	        return MATCH_EXACT;
	      else if (key.contains(ch))
	        return MATCH_PARTIAL;
	    }
	    return MATCH_NONE;
	}
	
	/**
	 * True when any pass entry listed for op is unary. "+" lists passes 1 and 4, and passes[1] is
	 * unary, so it is true; "*" lists only pass 3 and is false. An unknown symbol has no list and
	 * returns false.
	 */
	static boolean hasUnaryForm(String op) {
		int[] passIndex = ValueOperator.passIndexes.get(op);
		if (passIndex == null) {
			return false;
		}
		for (int i = 0; i < passIndex.length; i++) {
			OperatorSpec pass = ValueOperator.passes[passIndex[i]];
			if ((pass != null) && (pass.dimension == ValueOperator.DIMENSION_UNARY)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Same scan for a binary entry: "-" finds pass 4 and "^" finds pass 2, so both answer true.
	 */
	static boolean hasBinaryForm(String op) {
		int[] passIndex = ValueOperator.passIndexes.get(op);
		if (passIndex == null) {
			return false;
		}
		for (int i = 0; i < passIndex.length; i++) {
			OperatorSpec pass = ValueOperator.passes[passIndex[i]];
			if ((pass != null) && (pass.dimension == ValueOperator.DIMENSION_BINARY)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Same scan for a ternary entry; no row of the current pass table has DIMENSION_TERNARY, so
	 * every symbol answers false.
	 */
	static boolean hasTernaryForm(String op) {
		int[] passIndex = ValueOperator.passIndexes.get(op);
		if (passIndex == null) {
			return false;
		}
		for (int i = 0; i < passIndex.length; i++) {
			OperatorSpec pass = ValueOperator.passes[passIndex[i]];
			if ((pass != null) && (pass.dimension == ValueOperator.DIMENSION_TERNARY)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Copies precedence, associativity and dimension from the first pass entry for op whose
	 * dimension equals the requested one. For example, ("-", DIMENSION_BINARY) skips passes[1] and
	 * takes passes[4], giving precedence 4. If the symbol is unknown or no entry matches, the
	 * three fields keep -1, and evaluate later fails because a key such as "*-1" has no evaluator.
	 */
	ValueOperator(String op, int dimension) {
		this.operator = op;
		int[] passIndex = ValueOperator.passIndexes.get(op);
		if (passIndex == null) {
			return;
		}
		for (int i = 0; i < passIndex.length; i++) {
			OperatorSpec pass = ValueOperator.passes[passIndex[i]];
			if (dimension != pass.dimension) {
				continue;
			}
			this.precedence = pass.precedence;
			this.associativity = pass.associativity;
			this.dimension = pass.dimension;
			break;
		}
	}

	/**
	 * Fills the slots in call order: the first call supplies the left operand (slot 0) and the
	 * second the right operand (slot 1) that the evaluators read. Calls beyond three are dropped
	 * without error.
	 */
	void addOperand(ValueOperandIndex voi) {
		if (this.operandCount < MAX_OPERANDS) {
			this.operands[(this.operandCount++)] = voi;
		}
	}

	/**
	 * Returns the operator's own slot array, not a copy; slots never filled are null.
	 */
	ValueOperandIndex[] getOperands() {
		return this.operands;
	}

	/**
	 * The key is the symbol followed by the dimension number, so "/" with dimension 2 becomes
	 * "/2". Only unary + and -, and binary *, /, +, ^ and -, are registered, so any other pairing
	 * throws.
	 */
	ValueOperand evaluate() throws Exception {
		OperatorEvaluator op = evaluators.get(this.operator + this.dimension);
		if (op == null) {
			throw new Exception("ValueOperator:operate:系统不支持操作符" + this.operator);
		}
		return op.evaluate(this.operands);
	}
	
	/**
	 * -1 marks an operator whose symbol or dimension matched no pass entry.
	 */
	private int precedence = -1;
	private int associativity = -1;
	private int dimension = -1;
	private static final int MAX_OPERANDS = 3;
	private ValueOperandIndex[] operands = new ValueOperandIndex[MAX_OPERANDS];
	private int operandCount;
	// Evaluators keyed by operator symbol followed by its dimension, e.g. "-1" or "*2".
	private static HashMap<String, OperatorEvaluator> evaluators = new HashMap<String, OperatorEvaluator>();

	static {
	    // Returns the operand object itself without copying. An empty slot 0 causes a null
	    // dereference that is caught and rethrown with this operator's message.
	    evaluators.put("+" + ValueOperator.DIMENSION_UNARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList) throws Exception {
	        try {
	          ValueOperandIndex voi = voiList[0];
	          return voi.getOperand();
	        } catch (Exception e) {
	          throw new Exception("单目操作符+没有操作数");
	        }
	      }
	    });
	    // Negates in place: the value of the operand reached through slot 0 is overwritten and
	    // that same object is returned, so INT 5 becomes INT -5 on that object. STRING operands
	    // are rejected.
	    evaluators.put("-" + ValueOperator.DIMENSION_UNARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList) throws Exception {
	        ValueOperand vo;
	        try {
	          ValueOperandIndex voi = voiList[0];
	          vo = voi.getOperand();
	        } catch (Exception e) {
	          throw new Exception("单目操作符-没有操作数");
	        }
	        if (vo.getType() == ValueType.DOUBLE) {
	          double d = ((Double)vo.getValue()).doubleValue();
	          vo.setValue(Double.valueOf(-d));
	        } else {
	          if (vo.getType() == ValueType.INT) {
	            int i = ((Integer)vo.getValue()).intValue();
	            vo.setValue(Integer.valueOf(-i));
	          } else {
	            throw new Exception("单目操作符-类型不符");
	          }
	        }
	        return vo;
	      }
	    });
	    // Both sides must be INT or DOUBLE. Any DOUBLE side makes the result DOUBLE (2 * 1.5 gives
	    // 3.0), while INT * INT stays INT with Java's wrapping on overflow (3 * 4 gives 12).
	    evaluators.put("*" + ValueOperator.DIMENSION_BINARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList)
	        throws Exception
	      {
	        ValueOperand voLeft;
	        ValueOperand voRight;
	        try
	        {
	          ValueOperandIndex voiLeft = voiList[0];
	          voLeft = voiLeft.getOperand();
	          ValueOperandIndex voiRight = voiList[1];
	          voRight = voiRight.getOperand();
	        }
	        catch (Exception e) {
	          throw new Exception("双目操作符*没有足够操作数");
	        }
	        ValueOperand newOperand = null;
	        if ((voLeft.getType() != ValueType.DOUBLE) && (voLeft.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符*左操作数类型不合法");
	        }
	        if ((voRight.getType() != ValueType.DOUBLE) && (voRight.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符*右操作数类型不合法");
	        }
	        if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.DOUBLE)) {
	          double d1 = ((Double)voLeft.getValue()).doubleValue();
	          double d2 = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d1 * d2));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.DOUBLE)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          double d = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(i * d));
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.INT)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d * i));
	        } else {
	          int i1 = ((Integer)voLeft.getValue()).intValue();
	          int i2 = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.INT, Integer.valueOf(i1 * i2));
	        }
	        // The new result takes on the index entries of both inputs, left first, and each entry
	        // is repointed to it, so positions that named either input now name the product.
	        newOperand.appendRefsFrom(voLeft);
	        newOperand.appendRefsFrom(voRight);
	        return newOperand;
	      }
	    });
	    // Numeric only, with the same type promotion as *. INT / INT truncates toward zero (7 / 2
	    // gives 3, -7 / 2 gives -3) and throws ArithmeticException on a zero divisor. Any DOUBLE
	    // side gives 7 / 2.0 = 3.5, and division by zero yields Infinity or NaN.
	    evaluators.put("/" + ValueOperator.DIMENSION_BINARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList)
	        throws Exception
	      {
	        ValueOperand voLeft;
	        ValueOperand voRight;
	        try
	        {
	          ValueOperandIndex voiLeft = voiList[0];
	          voLeft = voiLeft.getOperand();
	          ValueOperandIndex voiRight = voiList[1];
	          voRight = voiRight.getOperand();
	        }
	        catch (Exception e) {
	          throw new Exception("双目操作符/没有足够操作数");
	        }
	        ValueOperand newOperand = null;
	        if ((voLeft.getType() != ValueType.DOUBLE) && (voLeft.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符/左操作数类型不合法");
	        }
	        if ((voRight.getType() != ValueType.DOUBLE) && (voRight.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符/右操作数类型不合法");
	        }
	        if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.DOUBLE)) {
	          double d1 = ((Double)voLeft.getValue()).doubleValue();
	          double d2 = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d1 / d2));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.DOUBLE)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          double d = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(i / d));
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.INT)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d / i));
	        } else {
	          int i1 = ((Integer)voLeft.getValue()).intValue();
	          int i2 = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.INT, Integer.valueOf(i1 / i2));
	        }
	        newOperand.appendRefsFrom(voLeft);
	        newOperand.appendRefsFrom(voRight);
	        return newOperand;
	      }
	    });
	    // Unlike the other binary operators, this one accepts strings. Numbers add with the usual
	    // promotion, and if either side is STRING the result is a STRING built by Java
	    // concatenation, so "a" + 1 gives "a1" and 1.5 + "x" gives "1.5x".
	    evaluators.put("+" + ValueOperator.DIMENSION_BINARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList)
	        throws Exception
	      {
	        ValueOperand voLeft;
	        ValueOperand voRight;
	        try
	        {
	          ValueOperandIndex voiLeft = voiList[0];
	          voLeft = voiLeft.getOperand();
	          ValueOperandIndex voiRight = voiList[1];
	          voRight = voiRight.getOperand();
	        }
	        catch (Exception e) {
	          throw new Exception("双目操作符+没有足够操作数");
	        }
	        ValueOperand newOperand = null;
	        if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.DOUBLE)) {
	          double d1 = ((Double)voLeft.getValue()).doubleValue();
	          double d2 = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d1 + d2));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.DOUBLE)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          double d = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(i + d));
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.INT)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d + i));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.INT)) {
	          int i1 = ((Integer)voLeft.getValue()).intValue();
	          int i2 = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.INT, Integer.valueOf(i1 + i2));
	        } else if ((voLeft.getType() == ValueType.STRING) && (voRight.getType() == ValueType.DOUBLE)) {
	          String s = (String)voLeft.getValue();
	          Double d = (Double)voRight.getValue();
	          newOperand = new ValueOperand(ValueType.STRING, s + d);
	        } else if ((voLeft.getType() == ValueType.STRING) && (voRight.getType() == ValueType.INT)) {
	          String s = (String)voLeft.getValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.STRING, s + i);
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.STRING)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          String s = (String)voRight.getValue();
	          newOperand = new ValueOperand(ValueType.STRING, d + s);
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.STRING)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          String s = (String)voRight.getValue();
	          newOperand = new ValueOperand(ValueType.STRING, i + s);
	        } else if ((voLeft.getType() == ValueType.STRING) && (voRight.getType() == ValueType.STRING)) {
	          String s1 = (String)voLeft.getValue();
	          String s2 = (String)voRight.getValue();
	          newOperand = new ValueOperand(ValueType.STRING, s1 + s2);
	        }

	        newOperand.appendRefsFrom(voLeft);
	        newOperand.appendRefsFrom(voRight);
	        return newOperand;
	      }
	    });
	    // Uses Math.pow for every pairing. INT ^ INT is computed in double and narrowed to int, so
	    // 2 ^ 10 gives 1024, 2 ^ -1 gives 0.5 truncated to 0, and results above the int range
	    // clamp to Integer.MAX_VALUE.
	    evaluators.put("^" + ValueOperator.DIMENSION_BINARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList)
	        throws Exception
	      {
	        ValueOperand voLeft;
	        ValueOperand voRight;
	        try
	        {
	          ValueOperandIndex voiLeft = voiList[0];
	          voLeft = voiLeft.getOperand();
	          ValueOperandIndex voiRight = voiList[1];
	          voRight = voiRight.getOperand();
	        }
	        catch (Exception e) {
	          throw new Exception("双目操作符*没有足够操作数");
	        }
	        ValueOperand newOperand = null;
	        if ((voLeft.getType() != ValueType.DOUBLE) && (voLeft.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符*左操作数类型不合法");
	        }
	        if ((voRight.getType() != ValueType.DOUBLE) && (voRight.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符*右操作数类型不合法");
	        }
	        if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.DOUBLE)) {
	          double d1 = ((Double)voLeft.getValue()).doubleValue();
	          double d2 = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(Math.pow(d1, d2)));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.DOUBLE)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          double d = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(Math.pow(i, d)));
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.INT)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(Math.pow(d, i)));
	        } else {
	          int i1 = ((Integer)voLeft.getValue()).intValue();
	          int i2 = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.INT, Integer.valueOf((int)Math.pow(i1, i2)));
	        }
	        newOperand.appendRefsFrom(voLeft);
	        newOperand.appendRefsFrom(voRight);
	        return newOperand;
	      }
	    });
	    // Numeric only, following the same promotion as *: 5 - 2 gives INT 3, and 5 - 2.5 gives
	    // DOUBLE 2.5.
	    evaluators.put("-" + ValueOperator.DIMENSION_BINARY, new OperatorEvaluator()
	    {
	      protected ValueOperand evaluate(ValueOperandIndex[] voiList)
	        throws Exception
	      {
	        ValueOperand voLeft;
	        ValueOperand voRight;
	        try
	        {
	          ValueOperandIndex voiLeft = voiList[0];
	          voLeft = voiLeft.getOperand();
	          ValueOperandIndex voiRight = voiList[1];
	          voRight = voiRight.getOperand();
	        }
	        catch (Exception e) {
	          throw new Exception("双目操作符-没有足够操作数");
	        }
	        ValueOperand newOperand = null;
	        if ((voLeft.getType() != ValueType.DOUBLE) && (voLeft.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符-左操作数类型不合法");
	        }
	        if ((voRight.getType() != ValueType.DOUBLE) && (voRight.getType() != ValueType.INT)) {
	          throw new Exception("双目操作符-右操作数类型不合法");
	        }
	        if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.DOUBLE)) {
	          double d1 = ((Double)voLeft.getValue()).doubleValue();
	          double d2 = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d1 - d2));
	        } else if ((voLeft.getType() == ValueType.INT) && (voRight.getType() == ValueType.DOUBLE)) {
	          int i = ((Integer)voLeft.getValue()).intValue();
	          double d = ((Double)voRight.getValue()).doubleValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(i - d));
	        } else if ((voLeft.getType() == ValueType.DOUBLE) && (voRight.getType() == ValueType.INT)) {
	          double d = ((Double)voLeft.getValue()).doubleValue();
	          int i = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.DOUBLE, Double.valueOf(d - i));
	        } else {
	          int i1 = ((Integer)voLeft.getValue()).intValue();
	          int i2 = ((Integer)voRight.getValue()).intValue();
	          newOperand = new ValueOperand(ValueType.INT, Integer.valueOf(i1 - i2));
	        }
	        newOperand.appendRefsFrom(voLeft);
	        newOperand.appendRefsFrom(voRight);
	        return newOperand;
	      }
	    });
	}
	
	/**
	 * Each precedence level equals the index of the pass entry that carries it in passes.
	 */
	public static int PRECEDENCE_LEVEL1 = 1;
	public static int PRECEDENCE_LEVEL2 = 2;
	public static int PRECEDENCE_LEVEL3 = 3;
	public static int PRECEDENCE_LEVEL4 = 4;
	public static int ASSOCIATIVITY_LEFT = 1;
	public static int ASSOCIATIVITY_RIGHT = 2;
	/**
	 * Maps a symbol to the indexes of its pass entries; "+" and "-" list two entries because they
	 * have a unary form (pass 1) and a binary form (pass 4).
	 */
	private static HashMap<String, int[]> passIndexes;
	private static OperatorSpec[] passes;


	static {
		passIndexes = new HashMap<String, int[]>();

		passIndexes.put("*", new int[] { 3 });
		passIndexes.put("/", new int[] { 3 });
		passIndexes.put("+", new int[] { 1, 4 });
		passIndexes.put("-", new int[] { 1, 4 });
		passIndexes.put("^", new int[] { 2 });
		// Row i has precedence i: unary signs at 1, ^ at 2, * and / at 3, and binary + and - at 4.
		// Row 0 carries DIMENSION_NA and no symbol points at it. Every row is left-associative.
		passes = new OperatorSpec[] { new OperatorSpec(0, ASSOCIATIVITY_LEFT, DIMENSION_NA),
				new OperatorSpec(PRECEDENCE_LEVEL1, ASSOCIATIVITY_LEFT, DIMENSION_UNARY),
				new OperatorSpec(PRECEDENCE_LEVEL2, ASSOCIATIVITY_LEFT, DIMENSION_BINARY),
				new OperatorSpec(PRECEDENCE_LEVEL3, ASSOCIATIVITY_LEFT, DIMENSION_BINARY),
				new OperatorSpec(PRECEDENCE_LEVEL4, ASSOCIATIVITY_LEFT, DIMENSION_BINARY) };
	}

	/**
	 * Size of the pass table: currently five rows, row 0 included.
	 */
	static int getPassCount() {
		return ValueOperator.passes.length;
	}

	/**
	 * The index must be within 0 to getPassCount() - 1, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException. Every current row answers ASSOCIATIVITY_LEFT.
	 */
	static int getPassAssociativity(int index) {
		return ValueOperator.passes[index].associativity;
	}
	
	/**
	 * One implementation per registered key. It receives the operator's whole slot array and reads
	 * only the slots its dimension needs.
	 */
	private static abstract class OperatorEvaluator {
		protected abstract ValueOperand evaluate(
				ValueOperandIndex[] voiList)
				throws Exception;
	}

	/**
	 * One row of the pass table, read directly by the outer class through its private fields.
	 */
	private static class OperatorSpec {
		private int precedence;
		private int associativity;
		private int dimension;

		public OperatorSpec(int precedence, int associativity, int dimension) {
			this.precedence = precedence;
			this.associativity = associativity;
			this.dimension = dimension;
		}
	}
}
