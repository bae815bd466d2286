/*
 * Renders a template in two passes: the Marker built on the template directory processes the named
 * file with the given map, then every @{...} expression in that output is replaced by the result
 * of ValueOperation.operate on the text between the braces.
 */
package abu.template;

import abu.bdl.valueoperation.ValueOperation;
import abu.marker.Marker;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class Template{
	public static void main(String[] args)throws Exception{
		Template template=new Template("C:\\tmp", "test");		
		Map<String, Object> map=new HashMap<String, Object>();
		Map<String, Object> arguments=new HashMap<String, Object>();
		map.put("PARAM1", "123");
		map.put("PARAM2", "abc");
		map.put("PARAM3", arguments);
		arguments.put("ARGU1", 400);
		arguments.put("ARGU2", 20.8);
		String s=template.instantiate(map);
		System.out.println(s);
	}

	public Template(String path, String file){
		templatePath=path;
		templateFile=file;
		marker=new Marker(templatePath);
	}

	public String instantiate(Map<?, ?> map)throws Exception{
		StringBuffer out=new StringBuffer();
      
		// 先由Marker处理模板
		StringWriter writer=new StringWriter();
		marker.process(templateFile, map, writer);
		String rendered=writer.toString();		
		writer.close();
		
		// 再解析@{}表达式
		int idxStart=0, idxEnd=0;
		String name="";
		
		// Each pass copies the text up to the next "@{", then takes the name up to the first "}".
		// For example, "a@{x}b" yields "a", operate("x"), then "b".
		while (true){
			idxEnd=rendered.indexOf("@{", idxStart);
			if (idxEnd<0){
				out.append(rendered.substring(idxStart));
				break;
			}
			else{
				out.append(rendered.substring(idxStart, idxEnd));
				idxStart=idxEnd+2;
			}
			
			idxEnd=rendered.indexOf("}", idxStart);
			if (idxEnd<0){
				// An "@{" with no closing brace is kept as literal text, together with the rest.
				out.append("@{").append(rendered.substring(idxStart));
				break;
			}
			else{
				// Braces do not nest. "@{a{b}c}" gives the name "a{b", and "c}" is copied as plain
				// text.
				name=rendered.substring(idxStart, idxEnd);
			}

			out.append(valueOperation.operate(name).toString());
			idxStart=idxEnd + 1;
		}
		return out.toString();
	}

	/**
	 * Static, so all Template instances share one evaluator.
	 */
	private static ValueOperation valueOperation = new ValueOperation();
	private String templatePath, templateFile;
	private Marker marker;
}
