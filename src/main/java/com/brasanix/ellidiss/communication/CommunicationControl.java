/*
 * Files received communication events by tick and processes those due at the current scheduler
 * tick. addEvent queues events from any thread under the queue's lock. Each run of the exec unit
 * first moves the queued events into coPlannedTicks, keyed by tick, then handles the list for the
 * current tick. start and stop only change whether the unit is suspended. Both collections are
 * static, so all instances share them.
 */
package com.brasanix.ellidiss.communication;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunicationControl  {
    
    /*Liste des évènements reçus non traités*/
    public static BlockingQueue<CommunicationEvent> coEventReceiveQueue = new LinkedBlockingQueue<CommunicationEvent>();
    /*Liste des évènements à éxécuter associée à leur tick*/
    public static HashMap<Long, ArrayList<CommunicationEvent>> coPlannedTicks = new HashMap<Long, ArrayList<CommunicationEvent>>();   

    public CommunicationControl()  {
        coPlannedTickExecUnit.setGroup(15);
    }
    
    private ExecUnit coPlannedTickExecUnit=new ExecUnit() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            try {
                Long lLPlannedTick;
                // Files each queued event under a tick, then handles the list for the current
                // tick.
                Long lLTick = Scheduler.getScheduler().getCurrentTick();
                synchronized(coEventReceiveQueue) {
                    if(VirtualMachine.getInstance().getDisplayExecUnit()){
                        System.out.println("===============================================================================");
                        System.out.println("EventReceive : "+QueueStr(coEventReceiveQueue));
                    }
                    while(coEventReceiveQueue.size() != 0){
                        CommunicationEvent loEvent = coEventReceiveQueue.poll();
                        lLPlannedTick = loEvent.getTick();
                        // Events that are not planned, or are planned for a tick already passed,
                        // are filed at the current tick. A planned event whose tick has not passed
                        // is acknowledged and kept at its own tick. At tick 100, an event planned
                        // for 120 is acknowledged and filed at 120, while one planned for 90 is
                        // filed at 100 with no acknowledgement.
                        if(!loEvent.isPlannedCmd() || lLTick > lLPlannedTick) lLPlannedTick = lLTick;
                        else Communication.getInstance().writeAcknowledge(loEvent.getMessage()+" at tick="+loEvent.getTick());
                        ArrayList<CommunicationEvent> loEvents = new ArrayList<CommunicationEvent>();
                        if(coPlannedTicks.containsKey(lLPlannedTick)) loEvents = coPlannedTicks.get(lLPlannedTick);
                        else coPlannedTicks.put(lLPlannedTick,loEvents);
                        loEvents.add(loEvent);
                    }
                }
                if(coPlannedTicks.containsKey(lLTick)){
                    Iterator loIter = coPlannedTicks.get(lLTick).iterator(); 
                    while(loIter.hasNext()){             
                        CommunicationEvent loEvent = (CommunicationEvent)loIter.next();
                        // Ordinary events are processed in list order. A boot or load event goes
                        // to processSimulatorEventReceived and the run returns at once, so events
                        // after it stay filed under this tick and the tick's entry is kept.
                        if(!loEvent.isBootCmd() && !loEvent.isLoadCmd()){
                            Communication.getInstance().processEventReceived(loEvent);
                            loIter.remove();
                        }else{
                            Communication.getInstance().processSimulatorEventReceived(loEvent);
                            loIter.remove();
                            return;
                        }
                    }
                    // Reached only when every event of the tick was ordinary.
                    coPlannedTicks.remove(lLTick);
                }
                
                if(VirtualMachine.getInstance().getDisplayExecUnit()){
                    StringBuilder sb=new StringBuilder();
                    sb.append("PlannedTicks : [");
                    if (coPlannedTicks.size()!=0){
                        Iterator it= coPlannedTicks.entrySet().iterator();
                        while (it.hasNext()){
                            Map.Entry entry=(Map.Entry)it.next();
                            sb.append(entry.getKey()).append(",");
                        }
                        // Drops the trailing comma. Keys appear in HashMap order, not sorted.
                        sb.setLength(sb.length()-1);
                    }
                    sb.append("]");
                    System.out.println(sb.toString());            
                }
            
            }catch(Exception e) { Logger.getLogger("ellidiss").log(Level.SEVERE,"ExecUnit Communication error ",e); }
        }
    };
    
    public void start(){
        coPlannedTickExecUnit.setSuspended(false);
    }
    
    public void stop(){
        coPlannedTickExecUnit.setSuspended(true);
    }
    
    public void addEvent(CommunicationEvent poEvent){           
        synchronized(coEventReceiveQueue) {
            coEventReceiveQueue.add(poEvent);
        }
    }
    
    public boolean hasEventReceive(){
        // Reads the size under the same lock that addEvent holds.
        boolean lbHasEvent=true;
        synchronized(coEventReceiveQueue){
            if(coEventReceiveQueue.size()==0){
                lbHasEvent=false;
            }
        }
        return lbHasEvent;
    }  
    
    @SuppressWarnings("unchecked")
    public void updatePlannedTicks(){
        // Files every planned event again under its own getTick(), with null becoming 0. Events
        // that were moved to a current tick therefore go back to their original tick. The result
        // replaces coPlannedTicks with a new map.
        HashMap<Long, ArrayList<CommunicationEvent>> loPlannedTicks = new HashMap<Long,  ArrayList<CommunicationEvent>>();   
        Iterator loIteTicks = coPlannedTicks.entrySet().iterator(); 
        while(loIteTicks.hasNext()){ 
            Map.Entry entry = (Map.Entry)loIteTicks.next();
            ArrayList<CommunicationEvent> loE = (ArrayList<CommunicationEvent>)entry.getValue();
            Iterator loIte = loE.iterator(); 
            while(loIte.hasNext()){  
                CommunicationEvent loEvent = (CommunicationEvent)loIte.next();
                Long lLPlannedTick = loEvent.getTick();
                if(null == lLPlannedTick) lLPlannedTick = 0L;
                ArrayList<CommunicationEvent> loEvents = new ArrayList<CommunicationEvent>();
                if(loPlannedTicks.containsKey(lLPlannedTick)) loEvents = loPlannedTicks.get(lLPlannedTick);
                else loPlannedTicks.put(lLPlannedTick,loEvents);
                loEvents.add(loEvent);
            }
        }
        coPlannedTicks=new HashMap<Long,ArrayList<CommunicationEvent>>(loPlannedTicks);
    }
    
    public String QueueStr(BlockingQueue<CommunicationEvent> queue) {
        // Builds "[message tick,message tick]", for example "[go 5,halt 7]". An empty queue gives
        // "[]".
        StringBuilder s = new StringBuilder("[");
        Iterator<CommunicationEvent> loIter = queue.iterator();   
        while(loIter.hasNext()){ 
            CommunicationEvent loEvent=loIter.next();
            s.append(loEvent.getMessage()).append(" ").append(loEvent.getTick()).append(",");                
        }
        if(s.length()>1)s.setLength(s.length()-1);
        s.append("]");
        return s.toString();
    }  
 
}
