/*
 * Loads a class by name with Class.forName and builds it through its no-argument constructor. On a
 * null name or any failure, it logs the reason and returns null.
 */
package abu.reflect;

import abu.log.AbuLogger;

/**
 * 反射，构造一个类的对象，如果失败则返回null
 *
 */
public class Reflect{
	
   /**
    * 构造一个类的对象，如果失败则返回null
    * @param <T>
    * @param className
    * @return
    */
   @SuppressWarnings("unchecked")
   public static<T> T getBean(String className){
      T obj=null;
      if (className!=null){
         try{
            // The cast is unchecked, so a class of the wrong type only fails later, where the
            // caller assigns the result.
            Class<? extends T> procClass=
                (Class<? extends T>)Class.forName(className);
            obj=procClass.newInstance();
         }catch (Exception e){
            AbuLogger.log.info(
               String.format("无法创建对象：%s\n%s", className, e.getMessage()));
         }
      }
      return obj;
   }
}
