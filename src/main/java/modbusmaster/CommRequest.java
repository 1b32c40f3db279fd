/*
 * One register range of a process variable, with its read start, write start, word count and name
 * copied when the variable is set.
 */
package modbusmaster;

public class CommRequest {
   public String tag; 
   public int startAddr, startWriteAddr, count;
   private ProcVariable procVarRef = null;
   public boolean write = false;
   
   public ProcVariable getProcVarRef() { return procVarRef; }
   public void setProcVarRef(ProcVariable procVarRef) {
      ProcVariableLog pvl;
      // Variables of class "Log" are read at their address plus the log offset. Example: addr 100
      // with offset 5 reads from 105.
      if (procVarRef.parClass.equals("Log")) {
          pvl = (ProcVariableLog)procVarRef;
          this.startAddr = pvl.addr + pvl.getLogAddrOffset();
      } else {
          this.startAddr = procVarRef.addr;
      }
      this.startWriteAddr = procVarRef.getAddrWrite();
      this.count = procVarRef.lenW;
      this.tag = procVarRef.name;
      this.procVarRef = procVarRef;
   }
   
   /**
    * Inclusive end: start 10 with count 3 gives 12.
    */
   public int getLastAddr() { return startAddr + count - 1; }
}
