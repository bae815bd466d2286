/*
 * Reads the hardware address of the first network interface that reports one, in the order
 * NetworkInterface enumerates the interfaces.
 */
package abu.systemutil;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class SystemInformation{
   /**
    * 本机第一个网卡的物理地址，格式为XX-XX-XX-XX-XX-XX
    */
   public static String getMacAddress() throws Exception{
      Enumeration<NetworkInterface> nis=NetworkInterface.getNetworkInterfaces();
      while (nis.hasMoreElements()){
         byte[] mac=nis.nextElement().getHardwareAddress();
         // Loopback and virtual interfaces can report no address; they are skipped so that an
         // empty string is never returned.
         if (mac==null || mac.length==0) continue;
         StringBuilder sb=new StringBuilder();
         for (int i=0;i<mac.length;i++){
            if (i>0) sb.append('-');
            // Each byte becomes two uppercase hex digits, and a negative byte such as -1 is
            // formatted unsigned as FF.
            sb.append(String.format("%02X",mac[i]));
         }
         return sb.toString();
      }
      // Reached only when no interface reports an address.
      throw new Exception("no hardware address");
   }
}
