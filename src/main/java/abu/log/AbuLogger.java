/*
 * Gives implementing classes the log4j root logger as the constant log.
 */
package abu.log;

import org.apache.log4j.Logger;

public interface AbuLogger {
	
	Logger log = Logger.getRootLogger();
	
}
