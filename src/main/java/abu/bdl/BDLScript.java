package abu.bdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An object of BDLScript parses a single or multi line user script and create
 * a single or multiple expressions. Each expression could be accessed using accessor
 * methods. Expressions are separated by a ','.
 *
 */
public class BDLScript {
	/**
	 * Constructor. Creates an empty script.
	 */
	public BDLScript() {
	}

	/**
	 * Prefix of file server names.
	 * A FS name (used in BDL scripts) contains a prefix, "FS", followed by an integer 
	 * till 10 (inclusive). for example, FS3 is a File Server name.
	 */
	public static final String FS_NAME_PREFIX = "FS";
	/**
	 * Highest number that may follow the File Server name prefix.
	 */
	public static final int FS_MAX = 10;
	/**
	 * Escape character.
	 * If used in the source string of a parsed BDLScript, the next character couldn't be parsed 
	 * as a BDLScript token. More precisely, the parser read the given character and the next one 
	 * together and regard them as a single chunk of a string.
	 */
	public static final char ESCAPE = '\\';
	
	/** Maps BDLScript token characters to unique control characters, to avoid script language conflicts with user-defined keys.
	 * for example, if a user uses '+' character as her key value, it will confuses the parser. 
	 */
	private static HashMap<Character, Character> encodeMap = new HashMap<Character, Character>();
	/**
	 * The key set of encodeMap and its value set are disjoint, and decodeMap is its inverse.
	 */
	private static HashMap<Character, Character> decodeMap;
	static {
		encodeMap.put(',', (char)0x1);
		encodeMap.put('=', (char)0x2);
		encodeMap.put('+', (char)0x3);
		encodeMap.put('-', (char)0x4);
		encodeMap.put('*', (char)0x5);
		encodeMap.put('/', (char)0x6);
		decodeMap = new HashMap<Character, Character>();
		decodeMap.put((char)0x1, ',');
		decodeMap.put((char)0x2,  '=');
		decodeMap.put((char)0x3,  '+');
		decodeMap.put((char)0x4,  '-');
		decodeMap.put((char)0x5,  '*');
		decodeMap.put((char)0x6,  '/');
	}
	
	/**
	 * Unescape an escaped string.
	 * An escaped BDLScript token is replaced by its encoded value, any other
	 * escaped character is kept as is:
	 * 'ESCAPE'+n -> n
	 * 'ESCAPE'+t -> t
	 * etc.
	 * If the string ends with the escape character, only the text before the
	 * last processed escape sequence is returned.
	 * @param s the string to unescape.
	 * @return the unescaped string.
	 */
	private static String unescape(String s) {
	    StringBuilder sb = new StringBuilder();
	    int i = 0, next, l = s.length();
	    // Stops at an escape that is the last character, since nothing follows it.
	    while ((next = s.indexOf(BDLScript.ESCAPE, i)) >= 0 &&
	           next < l-1) {
	        sb.append(s.substring(i, next));
	        Character c = s.charAt(next+1);
	        // Escaped token characters become control characters, so split(",") and the expression
	        // parser do not see them as syntax. For example, "a\,b" stays one piece holding a, the
	        // encoded comma and b.
	        Character r = encodeMap.get(c);
	        if (r == null)
	        	sb.append(c);
	        else
	        	sb.append(r);
	        // Skips the escape and the character after it. Any other escaped character was
	        // appended without its escape, so "\n" becomes "n".
	        i = next+1+1;
	    }
	    // escape character at the very end of the string
	    if (next >= 0)
	        return sb.toString();
	    // No escape was found, so the input comes back unchanged.
	    if (i == 0)
	        return s;
	    sb.append(s.substring(i));
	    return sb.toString();
	}
	
	/** 
	 * Checks if given name is a valid File Server name, used in BDLScript.
	 * @param fs input to be validated.
	 * @return true if input is a File Server name.
	 */
	public static boolean isFS(String fs) {
		String FSName = null;
		// Only the exact names "FS1" through "FS10" match. "FS0", "FS01", "fs3" and null all give
		// false.
		for (int i=1; i<=FS_MAX; ++i) {
			FSName = FS_NAME_PREFIX + i;
			if (FSName.equals(fs))
				return true;
		}
		return false;
	}
	
	/**
	 * Encodes a string to unique byte values used by BDLScript parser..
	 * @param s the input string to encode.
	 * @return the encoded string.
	 */
	public static String encodeString(String s) {
		if (s != null) {
			// Because keys and values are disjoint, the HashMap iteration order cannot change the
			// result.
			for (Map.Entry<Character, Character> kv : encodeMap.entrySet()) {
				s = s.replace(kv.getKey(), kv.getValue());
			}
		}
		return s;
	}
	
	/**
	 * Decodes a string to unique byte values used by BDLScript parser..
	 * @param s the input string to decode.
	 * @return the decoded string.
	 */
	public static String decodeString(String s) {
		if (s != null) {
			for (Map.Entry<Character, Character> kv : decodeMap.entrySet()) {
				s = s.replace(kv.getKey(), kv.getValue());
			}
		}
		return s;
	}
	
	/**
	 * Constructor. Parses a given script.
	 * @param s the script to parse.
	 * @throws Exception If a parse error is found in the script.
	 */
	public BDLScript(String s) throws Exception {
		parse(s);
	}

	/**
	 * Parses a given script and contructs expressions. Each expression could 
	 * be accessed using accessor methods of this class.
	 * @param s the script to parse.
	 * @throws Exception If a parse error is found in the script.
	 */
	public void parse(String s) throws Exception {
		// A null script leaves the object untouched.
		if (s == null)
			return;
		
		// source keeps the raw text, before unescaping.
		source = s;
		
		// Un-escape the script.
		s = unescape(s);
		
		Expression exp = null;
		// Escaped commas were encoded above, so they survive inside a piece. Empty pieces such as
		// those from ",," are skipped below.
		String[] list = s.split(",");
		for (int i=0; i<list.length; ++i) { 
			if (!list[i].isEmpty()) {
				exp = new Expression(this);
				exp.parse(list[i]);
				// Expressions accumulate, so a second call to parse appends to those already held
				// while source is replaced.
				expressions.add(exp);
			}
		}
	}
	
	/**
	 * Returns the value of the given key, using value of first entry of first valid expression 
	 * and first valid (key, operator, value) triple on its right. This method returns null at 
	 * failure.
	 * @param name the key to search for.
	 * @return the value of the given key, if found.
	 */
	public String get(String name) {
		String value = null;
		KeyValuePair kvp = getFirstKeyValuePair(name);
		if (kvp != null)
			value = kvp.getValue();
		return value;
	}

	/**
	 * Returns the object value of the given key, using value of first entry of first valid expression 
	 * and first valid (key, operator, value) triple on its right. This method returns null at 
	 * failure.
	 * @param name the key to search for.
	 * @return the value of the given key, if found.
	 */
	public Object getObj(String name) {
		Object obj = null;
		KeyValuePair kvp = getFirstKeyValuePair(name);
		if (kvp != null)
			obj = kvp.getObjValue();
		return obj;
	}
	
	/**
	 * Returns the first instance of a (key, operator, value) triple on the right side of
	 * each expression for a given key.
	 * @param name the key to search for.
	 * @return a KeyValuePair object containing the first (key, operator, value) triple.
	 */
	public KeyValuePair getFirstKeyValuePair(String name) {
		Expression exp = null;
		KeyValuePair kv = null;
		for (int i=0; i<expressions.size(); ++i) {
			exp = expressions.get(i);
			// Expressions are searched in script order, and the first one holding the key wins.
			kv = exp.getFirstKeyValuePair(name);
			if (kv != null) {
				return kv;
			}
		}
		return null;
	}

	/**
	 * Returns the (key, operator, value) triples of the first expression that contains
	 * the given key, or null if no expression contains it.
	 * @param name the key to search for.
	 * @return an ArrayList of KeyValuePair objects containing the first (key, operator, value) triples.
	 */
	public ArrayList<KeyValuePair> getKeyValuePairList(String name) {
		Expression exp = null;
		ArrayList<KeyValuePair> kvList = null;
		for (int i=0; i<expressions.size(); ++i) {
			exp = expressions.get(i);
			kvList = exp.getKeyValuePair(name);
			if (kvList != null && kvList.size() > 0) {
				return kvList; 
			}
		}
		// Returns null, not an empty list, when no expression has the key, unlike
		// getAllValuesByKey.
		return null;
	}
	
	/**
	 * Returns all values as ArrayList for a given key w.r.t. all expressions.
	 * Operator types are ignored.
	 * @param name the key to search for.
	 * @return an ArrayList of values of the given key found in expressions. 
	 */
	public ArrayList<String> getAllValuesByKey(String name) {
		ArrayList<String> valueList = new ArrayList<String>();
		Expression exp = null;
		ArrayList<KeyValuePair> kvList = null;
		for (int i=0; i<expressions.size(); ++i) {
			exp = expressions.get(i);
			kvList = exp.getKeyValuePair(name);
			if (kvList != null && kvList.size() > 0) {
				for (KeyValuePair kv : kvList) {
					valueList.add(kv.value);
				}
			}
		}
		return valueList;
	}
	
	/**
	 * Returns all (key, operator, value) triples w.r.t. a given key as ArrayList
	 * for the parsed script.
	 * @param name the key to search for.
	 * @return an ArrayList of KeyValuePairs of the given key. 
	 */
	public ArrayList<KeyValuePair> getAllKeyValuePairByKey(String name) {
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();
		Expression exp = null;
		ArrayList<KeyValuePair> kvList = null;
		for (int i=0; i<expressions.size(); ++i) {
			exp = expressions.get(i);
			kvList = exp.getKeyValuePair(name);
			if (kvList != null && kvList.size() > 0) {
				selectedKVList.addAll(kvList);
			}
		}
		return selectedKVList;
	}

	/**
	 * Gets all (key, operator, value) triples as a single ArrayList for the parsed script.
	 * @return an ArrayList of KeyValuePairs of script. 
	 */
	public ArrayList<KeyValuePair> getAllKeyValuePair() {
		ArrayList<KeyValuePair> selectedKVList = new ArrayList<KeyValuePair>();
		Expression exp = null;
		ArrayList<KeyValuePair> kvList = null;
		for (int i=0; i<expressions.size(); ++i) {
			exp = expressions.get(i);
			kvList = exp.getAllKeyValuePair();
			if (kvList != null && kvList.size() > 0) {
				selectedKVList.addAll(kvList);
			}
		}
		return selectedKVList;
	}
	
	/**
	 * Gets all keys of the parsed script mapped to their values. Pairs without a key
	 * are skipped; for a repeated key the last value wins.
	 * @return a map of keys to values.
	 */
	public Map<String, String> getAllKVMap() {
		HashMap<String, String> KVMap = new HashMap<String, String>();
		ArrayList<KeyValuePair> selectedKVList = getAllKeyValuePair();
		for (KeyValuePair kv : selectedKVList) {
			if (kv.name == null)
				continue;
			// For a repeated key, the pair latest in script order overwrites the earlier ones.
			KVMap.put(kv.name, kv.value);
		}
		return KVMap;
	}
	
	/**
	 * Checks whether first (key, operator, value) triple on the right of each expression
	 * of this class, is compatible with relevant triples of reference script. Incompatible
	 * cases are as follows: key is not found in our script, key is found but our value is less than
	 * (or greater than) reference value for operators except '=', key is found but our value 
	 * is not equal to reference value for '=' operator. 
	 * This method returns false at failure.
	 * @param ref Reference script. 
	 * @return true if first (key, operator, value) triple on the right of each expression 
	 * of this class, is compatible with relevant triples of reference script.
	 */
	public boolean isCompatible(BDLScript ref) {
		if (ref == null)
			return false;
		
		boolean compatible = true;
		for (Expression exp : ref.getExpressionList()) {
			// Every reference expression must be satisfied. Once one fails, && skips the remaining
			// checks. A reference with no expressions yields true.
			compatible = compatible && isCompatible(exp);
		}
		return compatible;
	}
	
	/**
	 * Checks whether this script is compatible with a reference expression, i.e. whether
	 * all triples of at least one key group of the reference expression are satisfied.
	 * Incompatible cases are as follows: key is not found in our script, key is found but 
	 * our value is less than (or greater than) reference value for operators except '=', 
	 * key is found but our value is not equal to reference value for '=' operator,
	 * or the operators of both triples don't fit together. 
	 * This method returns false at failure.
	 * @param ref Reference expression. 
	 * @return true if this script is compatible with a reference expression.
	 */
	public boolean isCompatible(Expression ref) {
		boolean compatible = false;
		ArrayList<KeyValuePair> kvList = null;
		KeyValuePair mykv = null;
		
		if (ref == null)
			return false;
		
		// Each index i is an alternative key group. The expression is satisfied as soon as one
		// group passes entirely, and with no groups it fails.
		for (int i=0; i<ref.getKVListSize(); ++i) {
			// Reset for each group, so a failed group does not affect the next one.
			compatible = true;
			kvList = ref.getAllKey(i);
			kvLoop:
			for (KeyValuePair kv : kvList) {
				// Only the first occurrence of a key in this script takes part in the comparison.
				mykv = getFirstKeyValuePair(kv.name);
				if (mykv == null) {
					compatible = false;
					break;
				} else {
					switch(kv.operator) {
					case LT:
						switch(mykv.operator) {
						// For a reference "<" bound, our "<" bound may equal it, but our "<=" or
						// "=" value must be strictly below it. With reference x<10, x<10 passes,
						// x<=10 fails and x=9 passes.
						case LT:
							// Values that look numeric are compared as doubles, others
							// lexicographically. So "9" is below "10", but "v9" is above "v10" as
							// strings.
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (mykv.value.equals(kv.value)) 	|| (Double.parseDouble(mykv.value) <= Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&
								(
								  (mykv.value.compareTo(kv.value) <= 0)
								);
							break;
						case LE:
						case EQ:
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (Double.parseDouble(mykv.value) < Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&
								(
								  (mykv.value.compareTo(kv.value) < 0)
								);
							break;
						// No other operator on our side can satisfy the reference bound, so the
						// whole group is abandoned at once.
						default:
							compatible = false;
							break kvLoop;
						}
						break;
					case GT:
						switch(mykv.operator) {
						case GT:
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (mykv.value.equals(kv.value)) 	|| (Double.parseDouble(mykv.value) >= Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&
								(
								  (mykv.value.compareTo(kv.value) >= 0)
								);
							break;
						case GE:
						case EQ:
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (Double.parseDouble(mykv.value) > Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&
								(
								  (mykv.value.compareTo(kv.value) > 0)
								);
							break;
						default:
							compatible = false;
							break kvLoop;
						}
						break;
					case LE:
						switch(mykv.operator) {
						case LT:
						case LE:
						case EQ:
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (mykv.value.equals(kv.value)) 	|| (Double.parseDouble(mykv.value) <= Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&
								(
								  (mykv.value.compareTo(kv.value) <= 0)
								);
							break;
						default:
							compatible = false;
							break kvLoop;
						}
						break;
					case GE:
						switch(mykv.operator) {
						case GT:
						case GE:
						case EQ:
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 
								(
								 (mykv.value.equals(kv.value)) 	|| (Double.parseDouble(mykv.value) >= Double.parseDouble(kv.value))
							    );
							else
								compatible = compatible &&    
								 (
								    (mykv.value.compareTo(kv.value) >= 0)
								 );
							break;
						default:
							compatible = false;
							break kvLoop;
						}
						break;
					case EQ:
						switch(mykv.operator) {
						case EQ:
							// The string check lets equal text pass directly, and the numeric
							// check lets "1.0" match "1".
							if ((mykv.value.matches("\\d*\\.?\\d*")) && (kv.value.matches("\\d*\\.?\\d*")))
								compatible = compatible && 	
								(
									(mykv.value.equals(kv.value)) 	|| (Double.parseDouble(mykv.value) == Double.parseDouble(kv.value))
								);
							else
								compatible = compatible &&    
								(	
								  (mykv.value.equals(kv.value))
								);
							break;
						default:
							compatible = false;
							break kvLoop;
						}
						break;
					default:
						compatible = false;
						break kvLoop;
					}
				}
			}
			// Every triple of this group passed.
			if (compatible) 
				return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the expressions of this object.
	 * @return the list of parsed expressions.
	 */
	public ArrayList<Expression> getExpressionList() {
		return expressions;
	}
	
	/**
	 * Source of the parsed script.
	 * @return the parsed script.
	 */
	public String getSource() {
		return source;
	}
	
	public String toString() {
		Expression exp = null;
		String s = "Expression LIST[" + expressions.size() + "]\n";
		for (int i=0; i<expressions.size(); ++i) {
			s += "\n";
			exp = expressions.get(i);
			s += exp;
		}
		return s;
	}

	private ArrayList<Expression> expressions = new ArrayList<Expression>();
	private String source;
	
	public static void main(String[] args) throws Exception {
		String s = "dbdriver=com.mysql.jdbc.Driver&&dburl=jdbc:mysql://203.0.113.10:3306/sample_db?useUnicode\\=true&characterEncoding\\=utf-8&autoReconnect\\=true&failOverReadOnly\\=false&&dbuser=root&&dbpass=PASSWORD";
		System.out.println(unescape(s));
	}
}
