/*
 * Runs a Modbus RTU master over a serial port for one device as a state machine driven by run() on
 * its own thread. The states are STOP, then STARTUP (check settings and open the port), then
 * ENLISTMENT (read the device's version variable), then RUN (poll, write, read once). The engine
 * drops back to ENLISTMENT whenever the link leaves ON_LINE. Other threads queue work through the
 * addProcVarReq and addRequest methods, which keep each Vector sorted by address. Each pass of
 * run() re-reads the polling queue and drains the write and one-shot read queues. Link changes are
 * pushed to observers as a CommEvent tagged "setLinkStatus"; startEngine must be called before any
 * traffic starts.
 */
package modbusmaster;

import java.util.Observable;
import java.util.Vector;

import modbusmaster.ProcVariable.InfoStatus;
import modbusmaster.ProcVariable.ValueStatus;
import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.io.ModbusSerialTransaction;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.SerialConnection;
import net.wimpi.modbus.util.SerialParameters;

import solve.util.PersistentProperties;

public class CommEngine extends Observable implements Runnable {
   private PersistentProperties props = ModbusMasterApp.props;
   /**
    * Checked between requests by processRequests and processRequestsToWrite; when set, the queue
    * being processed is cleared, and nothing here resets it.
    */
   private boolean abortRequested = false;
   /**
    * UNRECOGNIZED is never stored: getLinkStatus reports it when the stored status is ON_LINE
    * while the engine is still in ENLISTMENT.
    */
   public enum LinkStatus
   {
      UNDEF,
      UNRECOGNIZED,
      ON_LINE,
      OFF_LINE
   }
    
   public void setAbortRequested(boolean abort) {
       abortRequested = abort;
   }
   /**
    * run() acts only in STARTUP, ENLISTMENT and RUN; in STOP each loop just pauses.
    */
   public enum EngineStatus
   {
      STOP,
      STARTUP,
      ENLISTMENT,
      RUN
   }

   /**
    * Changed only through setLinkStatus, mostly by the raw read and write helpers after each
    * exchange.
    */
   private LinkStatus _linkStatus = LinkStatus.OFF_LINE;
   private EngineStatus engineStatus = EngineStatus.STOP;
   private Device device = null;
   private SerialParameters params = null;
   private SerialConnection serConn = null;
   private Exception  lastException = null;
   /**
    * The loop in run() ends when terminateThread clears this or when a pause is interrupted.
    */
   private volatile boolean running = true;
   private String testMe = "";
   /**
    * Filled from the version variable's user value once the device has been identified.
    */
   private String deviceName = "";
   
   /**
    * One-shot reads, cleared after each RUN pass.
    */
   private final Vector<CommRequest> requestsQueue = new Vector<CommRequest>();
   /**
    * Read again on every RUN pass and left in place; only resetPollingRequest or closing the port
    * empties it.
    */
   private final Vector<CommRequest> pollingQueue = new Vector<CommRequest>();
   /**
    * Writes, cleared after each RUN pass.
    */
   private final Vector<CommRequest> requestsToWriteQueue = new Vector<CommRequest>();
   
   /**
    * These return the live vectors that the run thread also reads and clears.
    */
   public Vector<CommRequest> getPollingQueue() { return pollingQueue; }
   public Vector<CommRequest> getRequestsQueue() { return requestsQueue; }
   public Vector<CommRequest> getRequestsToWriteQueue() { return requestsToWriteQueue; }
   
   public void addPollingRequest(CommRequest req) {
      addVectorRequest(pollingQueue, req, ValueStatus.REFRESHING);
   }      

   /**
    * Write requests are marked UPDATING and read requests REFRESHING.
    */
   public void addRequest(CommRequest req) {
      if (req.write)
        addVectorRequest(requestsToWriteQueue, req, ValueStatus.UPDATING);
      else
        addVectorRequest(requestsQueue, req, ValueStatus.REFRESHING);
   }      

   /**
    * Instantaneous readable variables go to the polling queue, and other readable ones are read
    * once. Variables that are not readable get OK and UPDATE status straight away with no serial
    * traffic.
    */
   public void addProcVarReq(ProcVariable pv) {
      CommRequest req = new CommRequest();
      req.setProcVarRef(pv);
      if (pv.readable)  {
         if(pv.isInstantaneous)
            addPollingRequest(req);
         else
            addRequest(req);
      }
      else {
         pv.setInfoStatus(InfoStatus.OK);
         pv.setValueStatus(ValueStatus.UPDATE);
      }
   }
   
   public void addProcVarReq(Vector<ProcVariable> procVars) {
      for(int i = 0; i < procVars.size(); i++) {
         addProcVarReq(procVars.get(i));
      }
   }
   
   /**
    * CommRequest has no equals of its own, so contains matches only the very same object; a fresh
    * request for an already queued variable is still added.
    */
   private void addVectorRequest(Vector<CommRequest> vect, CommRequest req, ValueStatus valStatus) {
      int i; boolean inserted;
      if(req == null) return;
      if(!vect.contains(req)) {
         inserted = false;
         // Inserts before the first entry whose last address lies past the new start. Example:
         // entries starting at 10 (count 2, last 11) and 20 (count 1, last 20) with a new start of
         // 15: 15 is not below 11 but is below 20, so the new request goes to index 1. This order
         // lets processRequests merge neighbouring ranges.
         for(i = 0; i < vect.size() && !inserted; i++) {
            if(req.startAddr < vect.elementAt(i).getLastAddr()) {
               vect.add(i, req);
               inserted = true;
            }
         }
         if(!inserted) vect.add(req);
         ProcVariable pv = req.getProcVarRef();
         // The status changes only when the request was really added.
         if(pv != null) pv.setValueStatus(valStatus);
      }
   }      

   public void addProcVarReqToWrite(ProcVariable pv) {
      CommRequest req = new CommRequest();
      req.setProcVarRef(pv);
      req.write = true;
      addRequest(req);
   }
   
   public void resetPollingRequest() {
      pollingQueue.clear();
   }
   
   public void resetRequests() {
      requestsQueue.clear();
   }
   
   public void resetRequestsToWrite() {
      requestsToWriteQueue.clear();
   }
   
   public synchronized String getDeviceName() {
      return this.deviceName;
   }      

   public synchronized String getTestMe() {
      return this.testMe;
   }      

   public synchronized Device getDevice() { return device; }
   public synchronized void setDevice(Device device) { this.device = device; }
   
   public synchronized SerialParameters getParams() {
      return params;
   }      

   /**
    * Forces RTU framing without echo and sets unit id 1 on the shared coupler. params must not be
    * null, and these settings must be in place before startEngine, since isAvailable needs them.
    */
   public void setParams(SerialParameters params) {
      this.params = params;
      this.params.setEncoding("rtu");
      this.params.setEcho(false);
      ModbusCoupler.getReference().setUnitID(1);
   }      

   public Exception getLastException() {
      if(lastException == null) return null;
      // Locks on whichever exception is currently stored; with none stored, null is returned
      // without a lock.
      synchronized(lastException) {
         return lastException;
      }      
   }      

   public void setLastException(Exception ex) {
      if(lastException == null) {
         lastException = ex;
      }
      else {
         synchronized(lastException) {
            lastException = ex;
         }
      }
   }
   
   /**
    * Needs both a device and params. If the port is not open yet, it is opened as a test and
    * closed again, and closing also empties all three queues and sets the link OFF_LINE.
    */
   private boolean isAvailable() {
      boolean ret = ((device != null) && (params != null));
      if(ret) {
         ret = serialConnectionIsOpen(); 
         if(!ret) {
            ret = openSerialConnection();
            if(ret) closeSerialConnection();
         }   
      }   
      return ret;
   }   
   
   /**
    * Returns false after recording the open failure in lastException and leaving serConn null,
    * which later raw reads would not survive.
    */
   private boolean openSerialConnection() {
      boolean ret = false;
      // An open SerialConnection is closed, and a new one is built from the current params.
      if(serConn != null) {
         if(serConn.isOpen()) serConn.close();
      }
      serConn = new SerialConnection(params);
      lastException = null;
      try {
         serConn.open();
         ret = true;
      }
      catch (Exception ex) {
         lastException = ex;
         serConn = null;
      }
      return ret;
   }   
   
   
   /**
    * Queued work is dropped first, so requests made before a stop are never sent. The result is
    * true only if a port was actually open, and the link goes OFF_LINE either way.
    */
   private boolean closeSerialConnection() {
      boolean ret = false;
      resetPollingRequest();
      resetRequests();
      resetRequestsToWrite();
      if((serConn != null) && serConn.isOpen()) {
         serConn.close();
         ret = true;
      }
      setLinkStatus(LinkStatus.OFF_LINE);
      return ret;
   }

   private boolean serialConnectionIsOpen() {
      boolean ret = false;
      if(serConn != null) ret = serConn.isOpen();
      return ret;
   }      

   /**
    * Reads the version variable's lenW words at its address. Success needs both a reply and a
    * conversion that left no exception on the variable. Because rawReadRegisters updates the link
    * status, an unanswered read also takes the link OFF_LINE. With no version variable, this
    * always returns false and the engine stays in ENLISTMENT.
    */
   private boolean verifyIdentity() {
      boolean ret = false;
      ProcVariable pv = device.getVersionProcVar();
      int[] resp;
      lastException = null;
      if(pv == null) return ret;
      
      resp = rawReadRegisters(device.getCommId(), pv.addr, pv.lenW);
      if(resp != null) {
         pv.setRawValue(resp);
         pv.setValueStatus(ValueStatus.UPDATE);
         if(pv.lastException == null) {
            deviceName = pv.getUserValue();
            ret = true;
         }
         else lastException = pv.lastException;   
      }   
      return ret;
   }
   
   /**
    * Spaces out bus traffic by 20 ms; an interrupt ends the run loop after the current pass.
    */
   private void pause() {
      try {
         Thread.sleep(20);
      }
      catch (InterruptedException ex) {
         running = false;
      }
   }   

   int t = 0;
   public void run() {
      while(running) {
         switch(engineStatus) {
            case STARTUP:
               // STARTUP can open the port twice, once as isAvailable's test and once for real.
               // Any failure stops the engine, which clears the queues.
               if(isAvailable()) {
                  if(openSerialConnection())
                     moveEngineStatus(EngineStatus.STARTUP, EngineStatus.ENLISTMENT);
                  else
                     stopEngine();
               }
               else {
                  stopEngine();
               }
               break;
              
            case ENLISTMENT:
               // Retried on every loop, about every 20 ms plus the read time, until the device
               // answers with a valid version.
               if(verifyIdentity()) {
                  moveEngineStatus(EngineStatus.ENLISTMENT, EngineStatus.RUN);
               }
               else {
                  lastException = new Exception(
                     StrDep.loc(StrDep.unrecognizedDevice));
               }
               break;

            case RUN:
               // With nothing to poll, the version read works as a heartbeat that keeps the link
               // status current.
               if(pollingQueue.isEmpty())
                  verifyIdentity();
               else // a copy, since the view clears and fills the queue meanwhile
                  processRequests(new Vector<CommRequest>(pollingQueue), false);
               // Writes go before one-shot reads, so read-back requests queued by a legacy-mode
               // write are served in the same pass. Holding the Vector's own lock blocks other
               // threads' adds to that queue, since Vector methods synchronize on the same object.
               if (getLinkStatus() == LinkStatus.ON_LINE) {
                 synchronized (requestsToWriteQueue) {
                   processRequestsToWrite(requestsToWriteQueue, true);
                 }
               }
               if(getLinkStatus() == LinkStatus.ON_LINE) {
                 synchronized (requestsQueue) {
                   processRequests(requestsQueue, true);
                 }
               }
               // Any failed read during the pass sends the engine back to identify the device
               // again, unless another thread has meanwhile stopped it.
               if(getLinkStatus() != LinkStatus.ON_LINE)
                  moveEngineStatus(EngineStatus.RUN, EngineStatus.ENLISTMENT);
               break;
         }
         pause();
      }   
   }
           
   // Seppure più corretto, ottimizzando gli accessi molto meno efficiente
   private void processRequests_non_ottimizzato(Vector<CommRequest> reqs,
                    boolean removeOnProcessed) 
   {
      int[] resp;
      CommRequest req;
      int i;
      if(reqs == null) return;
      
      if(!reqs.isEmpty()) {
         // Issues one read per request without merging; a failed read marks only that variable
         // UNDEF.
         for(i = 0; (i < reqs.size()) && 
            (getLinkStatus() == LinkStatus.ON_LINE); i++)
         {
            req = reqs.get(i);
            resp = rawReadRegisters(device.getCommId(), req.startAddr, req.count);
            if(resp != null) {
               req.getProcVarRef().setRawValue(resp);
               req.getProcVarRef().setValueStatus(ValueStatus.UPDATE);
            }   
            else   
               req.getProcVarRef().setValueStatus(ValueStatus.UNDEF);

            pause();
         }
         if(removeOnProcessed) reqs.clear();
      }
   }   
         
   /**
    * A single read of count words from baseAddr is cut up by each variable's commEngineOffset and
    * lenW. Example: variables at 100 (lenW 2) and 102 (lenW 1) have offsets 0 and 2, so the
    * three-word reply gives the first one resp[0..1] and the second resp[2]. Muted variables keep
    * their value; on a failed read every variable becomes UNDEF and is unmuted.
    */
   private void readContiguousValues(Vector<ProcVariable> procVars, int baseAddr, int count) {
      int[] resp = rawReadRegisters(device.getCommId(), baseAddr, count);
      ProcVariable pv;
      if(resp != null) {
         for(int i = 0; i < procVars.size(); i++) {
            pv = procVars.get(i);
            int[] rawVal = new int[pv.lenW];
            for(int j = 0; j < pv.lenW; j++)
               rawVal[j] = resp[pv.commEngineOffset + j];
            if(!pv.mute) pv.setRawValue(rawVal);
         }   
      }
      else {
         for(int i = 0; i < procVars.size(); i++) {
            procVars.get(i).setValueStatus(ValueStatus.UNDEF);
            procVars.get(i).mute = false;
         } 
      }      
   }   
   
   /**
    * Merges address-contiguous requests into block reads; baseAddr -1 means no block is open.
    * Example with requests at 10 (count 2), 12 (count 1) and 20 (count 1): the block opens at 10
    * with count 2 and takes 12, making count 3. The next start, 20, is not 13, so words 10 to 12
    * are read in one call and 20 is read alone.
    */
   private void processRequests(Vector<CommRequest> reqs,
                                boolean removeOnProcessed) {
      int baseAddr, count;
      CommRequest req;
      Vector<ProcVariable> procVars;
      int i;
      if(reqs == null) return;
      
      if(!reqs.isEmpty()) {
         procVars = new Vector<ProcVariable>();
         baseAddr = -1;
         count = 1;
         for(i = 0; (i < reqs.size()) && 
              (getLinkStatus() == LinkStatus.ON_LINE) && !abortRequested; i++)
         {
            req = reqs.get(i);
            if(baseAddr == -1) {
               baseAddr = req.startAddr;
               count = req.count;
               if(req.getProcVarRef() != null) {
                  req.getProcVarRef().commEngineOffset = 0;
                  procVars.add(req.getProcVarRef());
               }   
            }
            else if(req.startAddr == (baseAddr + count)) { 
               if(req.getProcVarRef() != null) {
                  req.getProcVarRef().commEngineOffset = count;
                  procVars.add(req.getProcVarRef());
               }   
               count += req.count;
            }
            // A block is flushed once it holds at least 8 words, so it can go past 8 when the last
            // request added is long.
            if( ((i + 1) >= reqs.size()) || (count >= 8)) {
               readContiguousValues(procVars, baseAddr, count);
               procVars.clear();
               baseAddr = -1;
            }
            else if(reqs.get(i + 1).startAddr != (baseAddr + count)) {
               readContiguousValues(procVars, baseAddr, count);   
               procVars.clear();
               baseAddr = -1;
            }
            pause();
         }
         // For the polling pass, reqs is the copy made in run, so the shared polling queue keeps
         // its entries.
         if(abortRequested) reqs.clear();
         // Requests skipped because the link dropped are cleared as well.
         if(removeOnProcessed) reqs.clear();
      }
   }   
         
   /**
    * Writes each word of a variable's raw value to its own register, starting at startWriteAddr. A
    * variable counts as written only if every reply echoes the written value in its first word. A
    * request without a variable writes the value 1 to one register. After every request has been
    * tried, it waits 1.5 s and, in legacy write mode, queues fresh read requests for each
    * variable. Those new requests are reads, so clearing the write queue afterwards leaves them in
    * place.
    */
   private void processRequestsToWrite(Vector<CommRequest> reqs,
                                    boolean removeOnProcessed)
   {
      int[] ret;
      ProcVariable pv;
      CommRequest req;
      boolean ok;
      int len;
      int idx, value;
      if(reqs == null) return;
      if(!reqs.isEmpty()) {
         ModbusMasterApp.mainView.setStatusBarWaitMode(true);
         if (device.getDriverProperty("option.legacyWriteMode").equals("1")) {//suspend
             rawWriteRegister(device.getCommId(), 0x5352, 1);
             try{Thread.sleep(500);} catch (Exception ex) {}
         }    
         for(int i = 0; (i < reqs.size()) && 
            (getLinkStatus() == LinkStatus.ON_LINE) && !abortRequested; i++)
         {
            req = reqs.get(i);
            pv = req.getProcVarRef();
            if(pv != null) pv.setValueStatus(ValueStatus.UPDATING);
            ret = null; ok = true;
            len = 1;
            if(pv != null) len = pv.getRawValue().length;
            for(idx = 0; idx < len; idx++) {
              value = 1;
              if(pv != null) 
                 value = pv.getRawValue()[idx];
              // A write with no reply after five tries leaves the link status unchanged, so the
              // loop goes on.
              ret = rawWriteRegister(device.getCommId(), req.startWriteAddr + idx, value);

              if(pv != null) pv.mute = false;
              if(ok) ok = (ret != null) && (ret[0] == value);
              pause();
            }
            if(!ok && (pv != null)) {
               pv.lastException = new Exception(StrDep.loc(StrDep.deviceWriteError));
               pv.setInfoStatus(InfoStatus.ERROR);
            }
         }
         // An interrupt here stops the run loop, but the rest of this method still runs.
         try{Thread.sleep(1500);} catch(InterruptedException ex) { running = false; }
         if (device.getDriverProperty("option.legacyWriteMode").equals("1")) {
            for(int i = 0; i < reqs.size(); i++) {
               req = reqs.get(i);
               pv = req.getProcVarRef();
               if(pv != null) {
                  addProcVarReq(pv);
               }
            }   
         }   
         if(abortRequested) reqs.clear();
         if(removeOnProcessed) reqs.clear();
         if (device.getDriverProperty("option.legacyWriteMode").equals("1")) //resume
             rawWriteRegister(device.getCommId(), 0x5352, 1);
      }
   }
   
  /**
   * Writes and then reads each variable back directly through the serial port after 1.5 s,
   * bypassing the retry and link-status handling of the raw helpers.
   */
  private void processRequestsToWrite__vecio(Vector<CommRequest> reqs,
                                           boolean removeOnProcessed)
  {
   int[] ret;
   ProcVariable pv;
   CommRequest req;
   boolean ok;
   int len;
   int idx, value;
      
      if(reqs == null) return;
      if(!reqs.isEmpty()) {
         for(int i = 0; (i < reqs.size()) && 
            (getLinkStatus() == LinkStatus.ON_LINE); i++)
         {
            req = reqs.get(i);
            pv = req.getProcVarRef();
            if(pv != null) pv.setValueStatus(ValueStatus.UPDATING);
            ret = null; ok = true;
            len = 1;
            if(pv != null) len = pv.getRawValue().length;
            for(idx = 0; idx < len; idx++) {
              value = 1;
              if(pv != null) 
                 value = pv.getRawValue()[idx];
              ret = rawWriteRegister(device.getCommId(), req.startWriteAddr + idx, value);
              if(pv != null) pv.mute = false;
              if(ok && (ret != null)) ok = (ret[0] == value);
              pause();
            }
            try{Thread.sleep(1500);} catch(InterruptedException ex) {}
            if(pv != null) {
               if(pv.readable) {
                  ret = serConn.m_SerialPort.readInputRegisters(
                           device.getCommId(), req.startAddr, req.count);
                  pv.setRawValue(ret);
                  if(!ok) {
                     pv.lastException = new Exception(StrDep.loc(StrDep.deviceWriteError));
                     pv.setInfoStatus(InfoStatus.ERROR);
                  }   
               }
               else pv.setValueStatus(ValueStatus.UPDATE);
            }                    
         }
         if(removeOnProcessed) reqs.clear();
      }
   }
   
   /**
    * Ends the run loop after its current pass without closing the port.
    */
   public synchronized void terminateThread() {
      running = false;
   }

   public synchronized EngineStatus getEngineStatus() {
      return engineStatus;
   }      

   public synchronized LinkStatus getLinkStatus() {
      LinkStatus ret = _linkStatus;
      if((_linkStatus == LinkStatus.ON_LINE) && 
         (engineStatus == EngineStatus.ENLISTMENT))
         ret = LinkStatus.UNRECOGNIZED;
      return ret;
   }      

   /**
    * Acts only on a real change. Leaving ON_LINE marks every device parameter UNDEF, so device
    * must be set. Observers are notified on the thread that made the change.
    */
   private synchronized void setLinkStatus(LinkStatus status) {
      if(_linkStatus != status) { 
         _linkStatus = status;
         if(status != LinkStatus.ON_LINE) {
            device.setAllParamsValueStatus(ValueStatus.UNDEF);
         }   
         setChanged();
         notifyObservers(new CommEvent("setLinkStatus", status));
      }   
   }      

   /**
    * A step of run() takes effect only while no other thread has stopped or restarted the engine
    * in the meantime.
    */
   private synchronized void moveEngineStatus(EngineStatus from, EngineStatus to) {
      if(engineStatus == from) engineStatus = to;
   }

   /**
    * Only a stopped engine can start; the run thread takes up STARTUP on its next loop.
    */
   public synchronized boolean startEngine() {
      if(engineStatus != EngineStatus.STOP) return false;
      engineStatus = EngineStatus.STARTUP;
      return true;
   }      
   
   public boolean stopEngine() {
      EngineStatus was;
      // The port is closed and the queues cleared outside the engine's lock, since run holds a
      // queue's lock while it asks for the engine's.
      synchronized(this) { was = engineStatus; engineStatus = EngineStatus.STOP; }
      if(was != EngineStatus.STOP) {
         // Closing also sets the link OFF_LINE, which marks the device's parameters UNDEF and
         // notifies observers.
         closeSerialConnection();
         return true;
      }  
      else
        return false;
   }      
   
   /**
    * Tries up to five times and treats a null reply as a failure. Success sets ON_LINE, and five
    * failures set OFF_LINE. serConn must be open.
    */
   private int[] rawReadRegisters(int unitId, int startAddr, int count) {
      int[] ret = null;
      int tries = 5;
      while((tries > 0) && (ret == null)) {
         ret = serConn.m_SerialPort.readInputRegisters(
               unitId, startAddr, count);
         --tries;
      }
      
      if(ret != null) {
         setLinkStatus(LinkStatus.ON_LINE);
      }
      else {
         setLinkStatus(LinkStatus.OFF_LINE);
      }
      return ret;
   }  
    
   /**
    * Unlike reads, five failed tries do not set the link OFF_LINE.
    */
   private int[] rawWriteRegister(int unitId, int addr, int value) {
      int[] ret = null;
      int tries = 5;
      while((tries > 0) && (ret == null)) {
         ret = serConn.m_SerialPort.writeInputRegister(unitId, addr, value);
         --tries;
      }
      
      if(ret != null)
         setLinkStatus(LinkStatus.ON_LINE);

      return ret;
   }
   
   /**
    * Uses a headless jamod transaction with 15 retries instead of the port's own read. Exceptions
    * are kept in lastException, and reply registers are copied one word at a time.
    */
   private int[] rawReadRegisters__vecio(int unitId, int startAddr, int count) {
      int[] ret = null;
      ReadInputRegistersRequest req = new ReadInputRegistersRequest(startAddr, count); 
      req.setUnitID(unitId);
      req.setHeadless();
      ModbusSerialTransaction trans = new ModbusSerialTransaction(serConn);
      trans.setRequest(req);
      trans.setRetries(15);
      lastException = null;
      try {
         trans.execute();
      }
      catch (ModbusIOException ex) { lastException = ex; }
      catch (ModbusSlaveException ex) { lastException = ex; }
      catch (ModbusException ex) { lastException = ex; }
       
      ReadInputRegistersResponse res = 
              (ReadInputRegistersResponse)trans.getResponse();
      if(res != null) {
         ret = new int[res.getWordCount()];
         for(int n = 0; n < res.getWordCount(); n++) {
            ret[n] = res.getRegisterValue(n);
         }
         setLinkStatus(LinkStatus.ON_LINE);
      }
      else {
         setLinkStatus(LinkStatus.OFF_LINE);
      }
      return ret;
   }  
}
