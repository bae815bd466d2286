/*
 * Loads one numbered set of database settings from db.properties, with each key suffixed by an
 * underscore and the index.
 */
package abu.pool.db;

import abu.systemutil.ConfigFile;

public class DBConfigFile extends ConfigFile
{
	private static final String CONFIG_FILE_NAME = "db.properties";

	private static final String DRIVER_KEY 		= "dbdriver";
	private static final String URL_KEY 		= "dburl";
	private static final String USER_KEY 		= "dbuser";
	private static final String PASSWORD_KEY 	= "dbpass";
	
	//-------------------------------------------------
	public String driver;
	public String url;
	public String username;
	public String password;

	/**
	 * Defaults to index 1, so keys such as dburl_1 and dbuser_1 are read into the public fields.
	 */
	public DBConfigFile(){
		this(1);
	}
	public DBConfigFile(int index){
		super(CONFIG_FILE_NAME);
		
		driver 		= getProperty(DRIVER_KEY 	+ "_" + index);
		url 		= getProperty(URL_KEY 		+ "_" + index);
		username 	= getProperty(USER_KEY 		+ "_" + index);
		password 	= getProperty(PASSWORD_KEY 	+ "_" + index);
	}
}
