/*
 * String helpers for templates and database rows. toPlaneString resolves a comma-separated
 * name=value list, letting values refer to earlier names, passes the pairs through BDLScript, then
 * fills ${name} placeholders in the text. makeDBRSParam renders the current ResultSet row as
 * table.column=value pairs.
 */
package com.caldabex.base.util;

import abu.bdl.BDLScript;
import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class RandooString {
	public static String format(String fmt, Object... args) {
		return String.format(fmt, args);
	}
	
	/**
	 * A null s yields the empty string; a null params returns s with no substitution at all.
	 */
	public static String toPlaneString(String s, String params) {
		if (s == null) {
			return "";
		}
		
		if (params == null) {
			return s;
		}
		
	    int begin = 0, end = 0, offset = 0;
	    String paramList[] = params.split(",");
	    Map<String, String> paramMap = new HashMap<String, String> ();
	    
	    for (String p : paramList) {
	    	String[] param = p.split("=");
	    	
	    	// An entry of just "=" splits to an empty array and is skipped, while an entry with no
	    	// "=" maps its name to the empty string; in "a=b=c" only b is kept.
	    	if (param.length < 1) {
	    		continue;
	    	}
	    	
	    	if (param.length == 1) {
	    		paramMap.put(param[0].trim(), "");
	    		
	    		continue;
	    	}
	    	
    		String name = param[0].trim();
    		String value = param[1].trim();
    		
    		offset = 0;
    		
    		for (;;) {
    			begin = value.indexOf("${", offset);
    			
    			if (begin < 0) {
    				break;
    			}
    			
    			end = value.indexOf("}", begin);
    			
    			if (end < 0) {
    				break;
    			}
    			
    			String someName = value.substring(begin + 2, end);
    			String someValue = paramMap.get(someName);
    			
    			if (someValue != null) {
    				value = value.substring(0, begin) + someValue + value.substring(end + 1);
    				// Resuming after the inserted text keeps it from being expanded again: with
    				// a=1 and value "${a}2", begin is 0, value becomes "12" and offset becomes 1.
    				offset = begin + someValue.length();
    			} else {
    				offset = end + 1;
    			}
    		}
		
			// A value can refer only to names defined earlier in the list; a repeated name
			// overwrites the earlier entry.
			paramMap.put(name, value);
	    }
	    
	    StringBuilder mapStr = new StringBuilder();
	    
	    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
	    	String name = entry.getKey();
	    	String value = entry.getValue();
	    	
	    	mapStr.append(name);
	    	mapStr.append("=");
	    	mapStr.append(value);
	    	mapStr.append("&&");
	    }
	    
	    // If BDLScript throws, paramMap keeps the map built in the first pass.
	    try {
			BDLScript bdl = new BDLScript(mapStr.toString());
			
			paramMap = bdl.getAllKVMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringBuilder planeStr = new StringBuilder();
		
	    offset = 0;
	    
	    for (;;) {
	    	begin = s.indexOf("${", offset);
	    	
	    	if (begin < 0) {
	    		planeStr.append(s.substring(offset));
	    		
	    		break;
	    	}
	    	
	    	planeStr.append(s.substring(offset, begin));
	    	offset = begin + 2;
		
			end = s.indexOf("}", offset);
			
        	// An unclosed "${" is copied literally and no later "}" exists, so the rest of s is
        	// copied unchanged on the next pass.
        	if (end < 0) {
        		planeStr.append("${");
        		
        		continue;
        	}
			
	      	String name = s.substring(begin + 2, end);
	      	String value = paramMap.get(name);
	      	
	      	if (value != null) {
	      		planeStr.append(value);
	      	} else {
	      		// Unknown names stay as written: "x${a}y${z}" with a=1 gives "x1y${z}".
	      		planeStr.append("${");
	      		planeStr.append(name);
	      		planeStr.append("}");
	      	}
	      	
	      	offset = end + 1;
	    }
	    
	    return planeStr.toString();
	}
	
	/**
	 * Reads only the row under the cursor, so the caller must call next() first. Every column,
	 * including the last, is followed by a comma. On an exception it prints the stack trace and
	 * returns what was built so far.
	 */
	public static String makeDBRSParam(ResultSet rs) {
		if (rs == null) {
			return "";
		}
		
		StringBuilder param = new StringBuilder();
		ResultSetMetaData rsMeta = null;
		
		try {
			rsMeta = rs.getMetaData();
			
			int colCount = rsMeta.getColumnCount();
			
			for (int i = 1; i <= colCount; i++) {
				String tableName = rsMeta.getTableName(i);
				String labelName = rsMeta.getColumnLabel(i);
				int labelType = rsMeta.getColumnType(i);
				Object labelValue = rs.getObject(i);
				
				switch (labelType) {
				//	character and date/time values are quoted
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					if (labelValue != null) {
						// The value is passed through BDLScript.encodeString before it is wrapped
						// in single quotes.
						param.append(tableName).append(".").append(labelName).append("=").append("'").append(BDLScript.encodeString(labelValue.toString())).append("'").append(",");
					} else {
						// A null value is written as the bare text null, without quotes, by
						// StringBuilder's append of a null Object.
						param.append(tableName).append(".").append(labelName).append("=").append(labelValue).append(",");
					}
					break;
				default:
					param.append(tableName).append(".").append(labelName).append("=").append(labelValue).append(",");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return param.toString();
	}
	
	public static void main(String[] args) throws Exception {
		DBConnection db = new DBConnection("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/upm_plat?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false", "root", "PASSWORD");
		
		// Prints one parameter line for each row the query returns.
		db.query("SELECT T_USER.id,USER_ID,USER_NAME FROM T_USER", new DBProcess() {
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					System.out.println(makeDBRSParam(rs));
				}
			}
		});
	}
}
