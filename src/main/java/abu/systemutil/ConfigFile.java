/*
 * Loads a properties resource through the current thread's context class loader and answers key
 * lookups from that table. The constructor loads the resource at once, and reload clears the table
 * and reads it again. If the resource is missing, the table stays empty and lookups return null or
 * the given default.
 */
package abu.systemutil;

import java.io.InputStream;
import java.util.Properties;

public class ConfigFile{
   /**
    * Each call builds a new instance, so the resource is read again every time.
    */
   public static String findProperty(String fileName, String key){
      ConfigFile conf=new ConfigFile(fileName);
      return conf.getProperty(key);
   }

   public ConfigFile(String propertyFile){
      this.propertyFile=propertyFile;
      reload();
   }

   public void reload(){
      // The table is cleared first, so keys removed from the resource do not survive a reload.
      if (!properties.isEmpty()) properties.clear();
      try{
         ClassLoader loader=Thread.currentThread().getContextClassLoader();
         InputStream in=loader.getResourceAsStream(propertyFile);
         if (in!=null) properties.load(in);
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   public void clean(){
      properties.clear();
   }

   public String getProperty(String key){
      return properties.getProperty(key);
   }

   public String getProperty(String key, String defaultValue){
      return properties.getProperty(key, defaultValue);
   }

   protected String propertyFile;
   protected Properties properties=new Properties();
}
