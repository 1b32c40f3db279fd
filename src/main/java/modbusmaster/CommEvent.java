/*
 * Pairs a tag string with an argument for observer notifications.
 */
package modbusmaster;

public class CommEvent {
   public Object arg = null;
   public String tag = "";
   
   public CommEvent(String message, Object arg) {
      tag = message; this.arg = arg;
   }   
}
