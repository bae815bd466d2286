package abu.msoffice;

import abu.callback.CallBack;
import abu.systemutil.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test
{
	public static void main(String[] args) throws Exception
	{
		/*
		 * Read rule table from excel. The return value is a list of sheets, each sheet is
		 * a list of rows and each row is a list of String items.
		 * The callback strips the decimal part of numeric cells in columns 1 and 6 of the first sheet.
		 * 
		 * The returned rules are then constructed to a Map<String, RuleEntry>, with specified string as key.
		 */ 
		List<List<List<String>>> ruleExcel = ApachePoiProxy.readExcelWithoutTitle
			("C:\\示范单位\\数据统计规则说明\\规则表.xlsx", new CallBack()
		{
			@Override
			public String call(Object... os)
			{
				// Callback arguments are read by position: os[1] is the sheet index, os[5] the
				// column index and os[6] the cell text.
				int sheet = (Integer)os[1];
				int col = (Integer)os[5];
				String val = (String)os[6];
				if(sheet == 0 && (col == 1 || col == 6))
				{
					// Only text containing '.' is rewritten, keeping what comes before it. For
					// example, "2012.0" becomes "2012" and "9.0" becomes "9", so these cells match
					// plain strings in later lookups and comparisons.
					int pos = val.indexOf('.');
					if(pos >= 0)
						return val.substring(0, pos);
				}
				return null;
			}
		});
		
		// Cache the rule table in a HashMap keyed by its first four columns
		class RuleEntry
		{
			String school, code, major, direction, level;
			public RuleEntry(String school, String code, String major,
					String direction, String level)
			{
				this.school = school;
				this.code = code;
				this.major = major;
				this.direction = direction;
				this.level = level;
			}
		}
		Map<String, RuleEntry> ruleMap = new HashMap<String, RuleEntry>(); 
		for(List<String> line: ruleExcel.get(0))
		{
			// Each rule row needs at least nine columns. Columns 0-3 form the key and columns 4-8
			// fill school, code, major, direction and level, in that order. A later row with the
			// same key replaces an earlier one.
			int c = 0;
			String col1 = line.get(c++);
			String col2 = line.get(c++);
			String col3 = line.get(c++);
			String col4 = line.get(c++);
			String key = col1 + "-" + col2 + "-" + col3 + "-" + col4;
			ruleMap.put(key, new RuleEntry(line.get(c++), line.get(c++), line.get(c++), 
					line.get(c++), line.get(c++)));
		}

		/*
		 * Read students info from excel. The callback strips the decimal part of numeric
		 * cells in columns 3, 5 and 8 of the first sheet.
		 */ 
		List<List<List<String>>> input = ApachePoiProxy.readExcelWithoutTitle
			("C:\\示范单位\\数据统计规则说明\\输入表.xlsx", new CallBack()
		{
			public Object call(Object... os)
			{
				int sheet = (Integer)os[1];
				int col = (Integer)os[5];
				String val = (String)os[6];
				if(sheet == 0 && (col == 3 || col == 5 || col == 8))
				{
					int pos = val.indexOf('.');
					if(pos >= 0)
						return val.substring(0, pos);
				}
				return null;
			}
		});
		
		// Output list
		List<List<String>> outData = new ArrayList<List<String>>();
		
		// school -> direction -> year -> output lines
		Map<String, Map<String, Map<String, List<List<String>>>>> schoolMap = 
				new HashMap<String, Map<String, Map<String, List<List<String>>>>>();
		
		// Processing stat.
		int seqno = 1, total = 0, hit = 0, noRule = 0;
		int excluded5y2012 = 0, excluded5y2013 = 0, 
				excluded3y2016 = 0, excluded3y2015 = 0, excluded3y2014 = 0;
		
		// Iterate input list, and query rule list for school, major, direction.
		for(int i = 0; i < input.get(0).size(); i++)
		{
			total++;
			List<String> inline = input.get(0).get(i); // 输入表
			// Input columns 2, 3, 4 and 6 must produce the same text as rule columns 0-3. Rule
			// column 1 and input column 3 both have their decimals stripped, so their values line
			// up in the key.
			String ruleKey = inline.get(2) + "-" + inline.get(3) + "-" + 
					inline.get(4) + "-" + inline.get(6);
			RuleEntry ruleOut = ruleMap.get(ruleKey); // 规则表
			if(ruleOut == null)
				noRule++;
			else
			{
				// Now we've got the rule item in "规则表" corresponding to the current record of 输入表
				// so fill the rule set to the leading columns, and fill remaining columns from "输入表"
				
				// Filter out input items outside the allowed direction range of their year
				if("五年制".equals(inline.get(6)))
				{
					if("2012".equals(inline.get(3)))
					{
						if("9".equals(inline.get(8)) || "10".equals(inline.get(8)))
							;
						else
						{
							excluded5y2012++;
							continue;
						}
					}
					else if("2013".equals(inline.get(3)))
					{
						if("7".equals(inline.get(8)) || "8".equals(inline.get(8)))
							;
						else
						{
							excluded5y2013++;
							continue;
						}
					}
				}
				else if("三年制".equals(inline.get(6)))
				{
					if("2016".equals(inline.get(3)))
					{
						if("1".equals(inline.get(8)) || "2".equals(inline.get(8)))
							;
						else
						{
							excluded3y2016++;
							continue;
						}
					}
					else if("2015".equals(inline.get(3)))
					{
						if("3".equals(inline.get(8)) || "4".equals(inline.get(8)))
							;
						else
						{
							excluded3y2015++;
							continue;
						}
					}
					else if("2014".equals(inline.get(3)))
					{
						if("5".equals(inline.get(8)) || "6".equals(inline.get(8)))
							;
						else
						{
							excluded3y2014++;
							continue;
						}
					}
				}
				
				// Excluded rows `continue` before this point, so they never create an output row
				// or consume a sequence number.
				List<String> outLine = new ArrayList<String>(); // 输出表
				outData.add(outLine);
				// Output column layout: placeholder, seqno, school, major, code, level, direction,
				// input column 5, input column 7.
				outLine.add(null); // 注意占位列
				
				// Fill compute columns
				{
					// Sequence numbers count only emitted rows, so they stay contiguous across
					// skipped input.
					outLine.add(seqno++ + ""); // Need increase seqno per output item
					outLine.add(ruleOut.school);
					outLine.add(ruleOut.major);
					outLine.add(ruleOut.code);
					outLine.add(ruleOut.level);
					outLine.add(ruleOut.direction);
				}
				
				// Fill following columns with records from input table
				{
					outLine.add(inline.get(5));
					outLine.add(inline.get(7));
				}
				
				hit++;
				
				// Group by school, then direction
				Map<String, Map<String, List<List<String>>>> specDirectMap = schoolMap.get(ruleOut.school);
				if(specDirectMap == null)
				{
					specDirectMap = new HashMap<String, Map<String, List<List<String>>>>();
					schoolMap.put(ruleOut.school, specDirectMap);
				}
				Map<String, List<List<String>>> gradeMap = specDirectMap.get(ruleOut.direction);
				if(gradeMap == null)
				{
					gradeMap = new HashMap<String, List<List<String>>>();
					specDirectMap.put(ruleOut.direction, gradeMap);
				}
				// then by year (input column 3)
				List<List<String>> detailData = gradeMap.get(inline.get(3));
				if(detailData == null)
				{
					detailData = new ArrayList<List<String>>();
					gradeMap.put(inline.get(3), detailData);
				}
				// Same row object as in outData, not a copy
				detailData.add(outLine);
			}
		}
		
		System.out.println("total=" + total);
		System.out.println("hit=" + hit);
		// This sum equals total minus hit, because every row is either emitted or counted in
		// exactly one miss counter.
		System.out.println("miss=" + (noRule + excluded5y2012 + excluded5y2013 + excluded3y2016 + excluded3y2015 + excluded3y2014));
		System.out.println("miss detailed info:");
		System.out.println("a=" + noRule);
		System.out.println("b=" + excluded5y2012);
		System.out.println("c=" + excluded5y2013);
		System.out.println("d=" + excluded3y2016);
		System.out.println("e=" + excluded3y2015);
		System.out.println("f=" + excluded3y2014);
		
		// 输出总表.xls
		ApachePoiProxy.updateExcel
			("C:\\示范单位\\数据统计规则说明\\输出总表.xls", 0, 11, outData);
		
		// 整分表
		for(Map.Entry<String, Map<String, Map<String, List<List<String>>>>> schoolEntry: schoolMap.entrySet())
		{
			// School directory
			String school = schoolEntry.getKey();
			// School, direction and year values are used directly as directory names.
			SystemUtil.createDir("C:\\示范单位\\数据统计规则说明\\" + school);
			
			// Direction directory
			Map<String, Map<String, List<List<String>>>> specDirectMap = schoolEntry.getValue();
			for(Map.Entry<String, Map<String, List<List<String>>>> specEntry: specDirectMap.entrySet())
			{
				String specDirect = specEntry.getKey();
				SystemUtil.createDir("C:\\示范单位\\数据统计规则说明\\" + school + "\\" + specDirect);
				
				// Year directory / 输出表
				Map<String, List<List<String>>> gradeMap = specEntry.getValue();
				for(Map.Entry<String, List<List<String>>> gradeEntry: gradeMap.entrySet())
				{
					String grade = gradeEntry.getKey();
					SystemUtil.createDir("C:\\示范单位\\数据统计规则说明\\" + school + "\\" + specDirect + "\\" + grade); // ...\学校\方向\年度
					// A fresh copy of the template is made for each year before its rows are
					// written into it.
					SystemUtil.copyFile("C:\\示范单位\\数据统计规则说明\\输出表模板.xls", 
							"C:\\示范单位\\数据统计规则说明\\" + school + "\\" + specDirect + "\\" + grade + "\\输出表.xls");
					
					ApachePoiProxy.updateExcel
					("C:\\示范单位\\数据统计规则说明\\" + school + "\\" + specDirect + "\\" + grade + "\\输出表.xls", 0, 11, gradeEntry.getValue());
				}
			}
		}
	}
}
