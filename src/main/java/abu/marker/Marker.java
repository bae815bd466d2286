/*
 * Fills FreeMarker templates with values from a map and writes the rendered text either to a
 * caller's Writer or to a file. The constructors build one Configuration whose template root is
 * the given directory, or the working directory if that cannot be set, and then install a default
 * object wrapper. The file variant of process opens the output and hands it to the Writer variant,
 * which looks up the template and renders it.
 */
package abu.marker;

import abu.msoffice.ApachePoiProxy;
import abu.systemutil.SystemUtil;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.Template;
import freemarker.template.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Marker {

	/**
	 * 配置对象实例
	 */
	private Configuration configuration;

	/**
	 * 构造函数
	 * 
	 * @param cfgRootPath
	 *            模板配置的根目录
	 */
	public Marker(String cfgRootPath) {
		// The one-argument constructor fixes FreeMarker's compatibility level at 2.3.24.
		this(cfgRootPath, Configuration.VERSION_2_3_24);
	}

	/**
	 * 构造函数
	 * 
	 * @param cfgRootPath
	 *            模板配置的根目录
	 * @param version
	 *            freemarker版本
	 */
	public Marker(String cfgRootPath, String version) {
		// The string is parsed by FreeMarker's Version, in dotted form such as "2.3.24".
		this(cfgRootPath, new Version(version));
	}

	/**
	 * 构造函数
	 * 
	 * @param cfgRootPath
	 *            模板配置的根目录
	 * @param version
	 *            freemarker版本
	 */
	private Marker(String cfgRootPath, Version version) {
		// 初始化模板配置对象
		configuration = new Configuration(version);
		try {
			// If the root cannot be used, for example because the directory does not exist,
			// loading falls back to "." and a failure there is ignored. Construction therefore
			// never fails because of the path, and the original error is only printed.
			configuration.setDirectoryForTemplateLoading(new File(cfgRootPath));
		} catch (Exception e) {
			// 防止设置路径配置模板出现错误时，配置信息为空
			try {
				configuration.setDirectoryForTemplateLoading(new File("."));
			} catch (Exception e1) {
			}
			e.printStackTrace();
		}
		// 设置对象包装器
		DefaultObjectWrapperBuilder wrapBuilder = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_24);
		// The wrapper is built at 2.3.24 whatever version was passed to the constructor.
		configuration.setObjectWrapper(wrapBuilder.build());
	}

	/**
	 * 内容解析，解析结果以文件的方式输出
	 * 
	 * @param cfgName
	 *            模板配置文件名，配置根目录中的相对路径
	 * @param map
	 *            值填充Map
	 * @param outFileName
	 *            解析后输出的文件名，绝对路径
	 * @throws Exception
	 */
	public void process(String cfgName, Map<?, ?> map, String outFileName) throws Exception {
		SystemUtil.createFileDir(outFileName);
		// FileWriter truncates an existing file and encodes with the platform default charset.
		Writer out = new BufferedWriter(new FileWriter(outFileName));
		process(cfgName, map, out);
		// Closing the BufferedWriter flushes it, and without that the end of the rendered text
		// would not reach the file.
		out.close();
	}

	/**
	 * 内容解析
	 * 
	 * @param cfgName
	 *            模板配置文件名，配置根目录中的相对路径
	 * @param map
	 *            值填充Map
	 * @param out
	 *            解析后的结果输出
	 * @throws Exception
	 */
	public void process(String cfgName, Map<?, ?> map, Writer out) throws Exception {
		// cfgName is resolved relative to the template root, and FreeMarker caches the parsed
		// template for later calls.
		Template temp = configuration.getTemplate(cfgName);
		// Each map key becomes a top-level template variable, such as "data" in main.
		temp.process(map, out);
	}

	/**
	 * Demonstration that renders the text of two Word documents, wrapped as task entries, into the
	 * template "in.ftl".
	 */
	public static void main(String[] args) throws Exception {
		HashMap<String, TestData> map = new HashMap<String, TestData>();
		TestData data = new TestData();
		List<InnerProAct> actList = new ArrayList<InnerProAct>();
		
		String str1 = ApachePoiProxy.readWord("C:\\Users\\user\\Desktop\\tmp\\关于组织2016年教职工春游活动_张三报名.doc");
		String str2 = ApachePoiProxy.readWord("C:\\Users\\user\\Desktop\\tmp\\test.doc");
		actList.add(new InnerProAct("任务一", str1));
		actList.add(new InnerProAct("任务二", str2));

		data.proName = "2016测试项目";
		data.stuName = "李小龙";
		data.setActList(actList);
		map.put("data", data);

		Marker marker = new Marker("D:\\out");
		marker.process("in.ftl", map, "D:\\out\\out.doc");
	}
}
