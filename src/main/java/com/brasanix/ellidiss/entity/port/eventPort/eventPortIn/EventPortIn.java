/*
 * An input event port, normally owned by a SimpleThread, that takes events from output ports or
 * from commands. enable remembers the sending output port, clears errors at most once per tick and
 * buffers the parameter. fireEventPort tells the parent thread's dispatch protocol about the
 * event. If the thread is suspended and the protocol dispatches, the thread is marked as just
 * dispatched, its state and port values are computed, and the port is flushed. beginTick flushes
 * unless fireEventPort already did so since the last beginTick, and processProperties must run
 * first to set the dequeue protocol that getValues and flushing rely on.
 */
package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.Sporadic;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.SAXException;

public class EventPortIn extends EventPort
{
    /**
     * The last EventPortOut that enabled this port; enabling from any other source leaves it
     * unchanged.
     */
    protected EventPortOut coSource = null;
    /**
     * Flush done by a dispatch in fireEventPort, until this port's next beginTick, and tick of the
     * last error clear: an event may arrive before this port's own beginTick (from a thread ticked
     * earlier) or after it (from a command between two ticks).
     */
    protected boolean cbFlushed = false;
    /**
     * -1 means no clear has happened yet.
     */
    protected long clErrorsTick = -1;

    public EventPortIn(IPluginDescriptor poDescriptor) {
        super ( poDescriptor );
    }

    @Override
    public boolean enable(String pSParameter, IEntity poSource)
        {
        // Errors are cleared before super.enable, so an overflow error raised by this very call
        // survives the call. The source is passed on as null.
        if (poSource instanceof EventPortOut)
            { coSource = (EventPortOut) poSource; }

        clearErrors();
        return super.enable(pSParameter, null);
        }



    public LinkedList<String> getValues()
        { return coDequeueProtocol.getValues(); }

    /**
     * loEventPortOut is null when the event comes from a command; the sender check below skips it.
     */
    public void fireEventPort(EventPortOut loEventPortOut)
        {
        if (getParent() instanceof SimpleThread)
            {
            SimpleThread loThread = (SimpleThread) getParent();
            EventPortEvent loEvent = new EventPortEvent(this, loThread, "", loEventPortOut);
            // The dispatch protocol learns of every event, even one that does not lead to a
            // dispatch.
            loThread.getDispatchProtocol().onEventFromPort(loEvent);

            boolean bDispatch = true;

            // no dispatch while the sender is on the last instruction of its code block; an event
            // given by a command (eventport, eventdataport) has no sender
            if(loEventPortOut != null && loEventPortOut.getParent() instanceof SimpleThread)
                {
                SimpleThread loThreadSender = (SimpleThread)loEventPortOut.getParent();
                Code code = (Code)loThreadSender.getCurrentCode();
                if(code.cbLastInstructionOfBlockCode)
                    { bDispatch = false; }
                }
            // Because of short-circuit evaluation, dispatch() is asked only when the sender allows
            // it and the thread is suspended.
            if (bDispatch &&
                loThread.getState() == EThreadState.THREAD_STATE_SUSPENDED &&
                loThread.getDispatchProtocol().dispatch())
                {
                // Order matters here. The thread's state and port values are computed and stored
                // before flushEventPortIn, so the stored values still include this buffer.
                // cbFlushed then stops the next beginTick from flushing again.
                loThread.setJustDispatch(true);
                loThread.setCounter4Deadline(0);
                loThread.computeExecutionTime();
                loThread.computeState();
                loThread.storePortInValues();
                flushEventPortIn();
                cbFlushed = true;
                }
            }
        }

    public int getCount()
        { return coBufferedParameters.size(); }

    /**
     * Returns the newest parameter, since enable inserts at the head, or "" when nothing is
     * buffered.
     */
    public String nextValue()
        {
        if (coBufferedParameters.size()   > 0)    {
            return coBufferedParameters.get(0);
        }
        return "";
        }


    @Override
    public void beginTick()
        {
        // Flushes before clearing errors, at the start of each tick, unless fireEventPort has
        // already flushed for the dispatch since the last beginTick.
        if (!cbFlushed)
            { flushEventPortIn(); }
        cbFlushed = false;

        clearErrors();
        }

    /**
     * Clears the errors once per tick, so an overflow met by an early event stays for the tick.
     */
    protected void clearErrors()
        {
        // Example: two enables in tick 5. The first clears errors and records 5. The second sees 5
        // again, so an error from the first is kept.
        if (clErrorsTick != Scheduler.getScheduler().getCurrentTick())
            { coErrors.clear(); }
        clErrorsTick = Scheduler.getScheduler().getCurrentTick();
        }

    protected void flushEventPortIn()
        {
        IEntity loParent = getParent();

        if (loParent instanceof SimpleThread)
            {
            SimpleThread loThread = (SimpleThread) loParent;

            // Flushes only when the buffer is not empty, the thread has just been dispatched, the
            // thread is Sporadic, and this port is the event that dispatched it; other ports keep
            // their buffers.
            if ( getBufferedParameters().size() !=0 && loThread.isJustDispatch() && loThread.getDispatchProtocol() instanceof Sporadic)
                if (((Sporadic) loThread.getDispatchProtocol()).getDispatcherEventEntity() == this)
                    {
                    // Snapshot taken before the flush, so the event reports the buffer that was
                    // removed as the old state.
                    cSParametersOld = getBufferedParametersStr();
                    coDequeueProtocol.flush();

                    fireEvent("PORT " + this.getClass().getSimpleName().toLowerCase() + " " + getBufferedParameters().size() + " " + getSizeFifo() + " [" + getOldState() + "]->[" + getNewState() + "]");

                    fireChangeState();
                    }
            }
        }

    @Override
    public void endTick()
        { processError(); }

    @Override
    public String getOldState()
        { return cSParametersOld; }

    @Override
    public String getNewState()
        {
        if (coBufferedParameters.size()>0)
            { return getBufferedParametersStr(); }
        else
            { return ""; }
        }

    public void processError(){

    }

    /**
     * For each property only the last value counts, and it is uppercased. A bad queue_size
     * rethrows NumberFormatException. An unknown dequeue_protocol raises SAXException, and when
     * none is given OneItem is used. The parent is then registered as a listener, so it must
     * implement IEventPortListener.
     */
    @Override public void processProperties() throws NumberFormatException, SAXException
        {
        super.processProperties();

        HashMap<String,ArrayList<String>> loProperties = getProperties();

        Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
        while ( it.hasNext() ){
            Map.Entry<String, ArrayList<String>> e = it.next();

            ArrayList<String> loValues = e.getValue();

            // An empty value list fails here with IndexOutOfBoundsException.
            String lSValue = loValues.get(loValues.size()-1).toUpperCase();


            if ("dequeue_protocol".equals(e.getKey().toLowerCase()))
                {
                    coDequeueProtocol = (IDequeueProtocol) PluginsRegistry.getInstance().newInstance(IEntity.class, lSValue);
                    if (coDequeueProtocol == null)
                        { throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol : " + lSValue); }
                }

            if ("queue_size".equals(e.getKey().toLowerCase()))
                {
                try
                    { ciSizeFifo = Integer.parseInt(lSValue); }
                catch (NumberFormatException ex)
                    { throw ex; }
                }
        }


        if (coDequeueProtocol == null)
            {
            this.coDequeueProtocol = (IDequeueProtocol) PluginsRegistry.getInstance().newInstance(IEntity.class, "OneItem");
            if (coDequeueProtocol == null)
                { throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol " + "'OneItem'"); }
            }


        // The protocol is linked back to this port before it can be used to read values or flush.
        coDequeueProtocol.setEventPortIn(this);
        addEventPortListener((IEventPortListener) getParent());
        }
    }
