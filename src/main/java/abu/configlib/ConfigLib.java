/*
 * Eagerly created singleton that loads one properties file through ConfigFile and looks up items
 * by joining section and item with a dot, so section DX and item PORT read the key DX.PORT.
 */
package abu.configlib;

import abu.systemutil.ConfigFile;

/**
 * 系统配置：读取classpath中的configlib.properties，键为"SECTION.ITEM"
 */
public class ConfigLib extends ConfigFile
{
	private static final String CONFIG_FILE_NAME = "configlib.properties";
	private static final ConfigLib instance = new ConfigLib();

	private ConfigLib()
	{
		super(CONFIG_FILE_NAME);
	}

	public static ConfigLib getInstance()
	{
		return instance;
	}

	/**
	 * 没有该配置项时返回null
	 */
	public String getSystemItemValue(String section, String item)
	{
		return getProperty(section + "." + item);
	}
}
