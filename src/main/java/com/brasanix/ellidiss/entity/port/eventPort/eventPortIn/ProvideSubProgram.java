/*
 * An input port that provides a subprogram to calling output ports. fireEventPort first notifies
 * every registered listener with the buffered call parameter, then runs the parent's dispatch
 * checks. The call protocol then decides the thread states: LSER leaves them unchanged, ASER runs
 * whichever thread has the higher priority, and any other value, HSER by default, runs the called
 * thread. A dispatch flushes the port only after all this. processProperties reads entry_point,
 * queue_size and subprogram_call_protocol, and always installs the OneItem dequeue protocol.
 */
package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class ProvideSubProgram extends EventPortIn {
  /**
   * This field hides EventPortIn.coSource. The parent's enable sets the other field, while
   * setSource sets this one, which is the one fireEventPort reads.
   */
  protected EventPortOut  coSource         = null;
  /**
   * addSource appends without checking, so duplicates are kept.
   */
  protected ArrayList<EventPortOut> coSources         = new ArrayList<EventPortOut>();

  /**
   * Compared only with "LSER" and "ASER"; any other value takes the branch that sets the called
   * thread running.
   */
  protected String        cSSubprogramCallProtocol = "HSER"; // by default : HSER

  protected String cSCodeEntryPoint = "";

    public ProvideSubProgram(IPluginDescriptor poDescriptor)
        { super(poDescriptor); }

    public void setSource(EventPortOut poSource)
        { coSource = poSource; }

    public EventPortOut getSource()
        { return coSource; }

    public void addSource(EventPortOut poSource)
        { coSources.add(poSource); }

    public ArrayList<EventPortOut> getSources()
        { return coSources; }

    public String getCodeEntryPoint()
        { return cSCodeEntryPoint; }

  public String getSubprogramCallProtocol()
        { return cSSubprogramCallProtocol; }

    /**
     * Unlike the parent, this neither computes the thread state nor stores values, and it always
     * notifies listeners first, whether or not a dispatch follows, so that a dispatched thread
     * runs the entry point's code; a dispatch flushes the port after the listeners, as the parent
     * does.
     */
    @Override
    public void fireEventPort(EventPortOut loEventPortOut)
        {
        Object[] laoListeners = coEventPortListeners.getListenerList();

        EventPortEvent loEvent = null;

        // EventListenerList stores class and listener pairs, so stepping back from length-2 by 2
        // notifies the most recently added listener first. The event is built once, on the first
        // match, and getFirst throws NoSuchElementException if the buffer is empty while a
        // listener exists.
        for (int i = laoListeners.length - 2; i >= 0; i -= 2)
            {
            if (laoListeners[i] == IEventPortListener.class)
                {
                if (loEvent == null)
                    {
                    String lSParameter = coBufferedParameters.getFirst();
                    loEvent = new EventPortEvent(this, getParent(), lSParameter, loEventPortOut);
                    }

                ((IEventPortListener) laoListeners[i + 1]).onEventPort(loEvent);
                }
            }

        boolean lbDispatched = false;
        if (getParent() instanceof SimpleThread)
            {
            SimpleThread loThread = (SimpleThread) getParent();

            // A separate event with an empty parameter goes to the dispatch protocol, as in the
            // parent.
            loEvent = new EventPortEvent(this, loThread, "", loEventPortOut);
            loThread.getDispatchProtocol().onEventFromPort(loEvent);

            boolean bDispatch = true;

            if(loEventPortOut.getParent() instanceof SimpleThread)
                {
                SimpleThread loThreadSender = (SimpleThread)loEventPortOut.getParent();
                Code code = (Code)loThreadSender.getCurrentCode();
                if(code.cbLastInstructionOfBlockCode)
                    { bDispatch = false; }
                }

            if (bDispatch && loThread.getState() == EThreadState.THREAD_STATE_SUSPENDED)
                if (loThread.getDispatchProtocol().dispatch())
                    {
                    lbDispatched = true;
                    loThread.setJustDispatch(true);
                    loThread.setCounter4Deadline(0);

                    SimpleThread loThreadSource = null;
                    if ( this.coSource != null && this.coSource.getParent() instanceof SimpleThread) {
                        loThreadSource = (SimpleThread)this.coSource.getParent();
                    }

                    // Without a calling thread, or with LSER, the dispatch changes no thread state
                    // here.
                    if ( loThreadSource != null && !"LSER".equals(cSSubprogramCallProtocol) ){
                        loThread.computeExecutionTime();
                        if ( "ASER".equals(cSSubprogramCallProtocol) ){
                            // the thread with the higher priority runs, the other one is ready
                            if ( loThreadSource.getPriority() > loThread.getPriority() ){
                                loThreadSource.setState(EThreadState.THREAD_STATE_READY);
                                loThread.setState(EThreadState.THREAD_STATE_RUNNING);
                                loThread.getProcess().setThreadToBeExecuted( loThread );
                            }else{
                                loThread.setState(EThreadState.THREAD_STATE_READY);
                                loThreadSource.setState(EThreadState.THREAD_STATE_RUNNING);
                                SimpleThread loThreadToBeExecuted = loThreadSource.getProcess().getThreadToBeExecuted();
                                if ( loThreadToBeExecuted == null){
                                    loThreadSource.getProcess().setThreadToBeExecuted( loThreadSource );
                                }
                            }
                            // Change notification comes before setPreviousState, so listeners can
                            // still compare the previous state with the new one.
                            loThreadSource.fireChangeState();
                            loThreadSource.setPreviousState( loThreadSource.getState() );
                        }else{
                            loThread.setState(EThreadState.THREAD_STATE_RUNNING);
                        }
                        loThread.fireChangeState();
                        loThread.setPreviousState( loThread.getState() );
                    }
                }
            }

        // The listeners read the buffered call, so this call's dispatch flushes it only now.
        if (lbDispatched)
            {
            // cBFlushed stops the next beginTick from flushing a second time.
            flushEventPortIn();
            cbFlushed = true;
            }
        }

    @Override
    public void processProperties() throws NumberFormatException, SAXException
        {
        // Children are processed first, and EventPortIn.processProperties is not called, so
        // dequeue_protocol is never read here.
        for (IEntity loEntity : coChildren)
            { loEntity.processProperties(); }

        HashMap<String,ArrayList<String>> loProperties = getProperties();

        Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
        while ( it.hasNext() ){
            Map.Entry<String, ArrayList<String>> e = it.next();

            ArrayList<String> loValues = e.getValue();


            if ("entry_point".equals(e.getKey().toLowerCase())) {
                cSCodeEntryPoint = loValues.get(loValues.size() - 1);

            } else if ("queue_size".equals(e.getKey().toLowerCase())) {
                try {
                    ciSizeFifo = Integer.parseInt(loValues.get(loValues.size() - 1));
                } catch (NumberFormatException ex) {
                    throw ex;
                }

            } else if ("subprogram_call_protocol".equals(e.getKey().toLowerCase())) {
                // The protocol name is uppercased, so "aser" matches "ASER", while the entry point
                // keeps its case.
                cSSubprogramCallProtocol = loValues.get(loValues.size() - 1).toUpperCase(); //HSER, ASER, LSER
            }
            }
        // Always replaces the dequeue protocol with OneItem, whatever was set before.
        this.coDequeueProtocol = (IDequeueProtocol) PluginsRegistry.getInstance().newInstance(IEntity.class, "OneItem");
        if (coDequeueProtocol == null)
            { throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol " + "'OneItem'"); }


        coDequeueProtocol.setEventPortIn( this );
        addEventPortListener ( (IEventPortListener)getParent() );
    }
}
