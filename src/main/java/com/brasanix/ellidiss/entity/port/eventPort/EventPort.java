/*
 * An event port that buffers string parameters in a FIFO whose capacity is ciSizeFifo, 1 unless a
 * subclass changes it, with the newest parameter at the head. enable adds a parameter while there
 * is room, keeps the earlier buffer text as the old state, then notifies state-change listeners
 * and the event stream. When the FIFO is full, enable records an error instead. start and stop are
 * passed on to each child entity, and the port is drawn by a RenderableEventPort.
 */
package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

import javax.swing.event.EventListenerList;

/**
 * An event port holding its buffered parameters in a FIFO.
 */
public class EventPort extends Port
    {
    /**
     * Index 0 holds the newest parameter, because enable uses addFirst; an empty list means the
     * port is not enabled.
     */
    protected LinkedList<String> coBufferedParameters  = new LinkedList<String>();
    /**
     * Text of the buffer before the latest change, reported as the old state in event messages; it
     * stays "" when the buffer was empty.
     */
    protected String cSParametersOld                    = "";

    /**
     * dequeue protocol
     */
    protected IDequeueProtocol coDequeueProtocol = null;

    /**
     * size of FIFO
     */
    protected int ciSizeFifo = 1;

    /**
     * list of event port listeners
     */
    public final EventListenerList coEventPortListeners = new EventListenerList();

    /**
     * constructor
     */
    public EventPort(IPluginDescriptor poDescriptor)
        {
        super(poDescriptor);
        }

    /**
     * @param poListener a listener
     */
    public void addEventPortListener(IEventPortListener poListener)
      { coEventPortListeners.add(IEventPortListener.class, poListener); }

    /**
     * @param poListener a listener
     */
    public void removeEventPortListener(IEventPortListener poListener)
      { coEventPortListeners.remove(IEventPortListener.class, poListener); }

    /**
     * Upper bound on the buffered parameters; enable refuses new parameters once the size reaches
     * it.
     */
    public int getSizeFifo()
        { return ciSizeFifo; }

    /**
     * @return buffered parameters
     */
    public LinkedList<String> getBufferedParameters()               { return coBufferedParameters; }
    /**
     * @return buffered parameters as a string
     */
    public String getBufferedParametersStr()               { return coBufferedParameters.toString(); }

    public IDequeueProtocol getDequeueProtocol()     { return coDequeueProtocol; }

    /**
     * True as soon as at least one parameter is buffered, whatever the FIFO capacity.
     */
    public boolean isEnable()
        {
        if ( coBufferedParameters.size() != 0 )
            { return true; }
        return false;
        }

    @Override public void start() 
        {
        for (IEntity loEntity : coChildren)
            {
            loEntity.start();
            }
        }

    @Override public void stop()
        {
        for (IEntity loEntity : coChildren)
            {
            loEntity.stop();
            }
        }

    /**
     * The size check allows a parameter only while size < ciSizeFifo. With capacity 1, the first
     * call buffers the parameter and returns true. A second call before any flush records
     * EventPortIn_SIZE_FIFO_ERROR, leaves the buffer as it was and returns false. poSource is not
     * read here.
     */
    public boolean enable(String pSParameter, IEntity poSource)
        {
        if ( coBufferedParameters.size() < ciSizeFifo )
            {
            // Reset first, so an empty buffer gives an old state of "" and not the text "[]".
            cSParametersOld   = "";

            if ( coBufferedParameters.size() > 0 )
                { computeParametersOld(); }

            coBufferedParameters.addFirst(pSParameter);
            // Listeners run after addFirst, so they see the new size. The event message carries
            // the lowercase class name, the buffer size, the capacity, and the old and new state.
            fireChangeState();
            fireEvent("PORT " + this.getClass().getSimpleName().toLowerCase() + " " + getBufferedParameters().size() + " " + getSizeFifo() + " [" + getOldState() + "]->[" + getNewState() + "]");
            return true;
            }
        else
            { addError("EventPortIn_SIZE_FIFO_ERROR",""); }

        return false;
        }

    public void computeParametersOld()
        { cSParametersOld = getBufferedParametersStr(); }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventPort clone()
        { return null; }

    @Override
    public IRenderableObject createRenderable() {
        return new RenderableEventPort(this);
    }
    }
