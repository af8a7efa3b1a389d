/*
 * Renders a thread's chronogram as text, one line for each render call. Each call picks one symbol
 * for the thread's current state and appends it to a chronogram buffer that persists in this
 * instance, so the chronogram gains one column per call. It then writes a padded label, the
 * chronogram and any localized error messages to the Writer taken from the render context. The
 * label holds the parent and thread names, the buffered port values and, while the thread runs,
 * its current code.
 */
package com.brasanix.ellidiss.entity.thread;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Rendering class for thread chronograms into textual format.
 */
public class ChronogramTextRendering implements IRendering
{
    /**
     * Text chronogram.
     */
    private final StringBuilder cSChronogram;

    /**
     * Related object.
     */
    private final RenderableThread coThread;

    /**
     * Constructor
     * @param poThread related renderable thread.
     */
    public ChronogramTextRendering(RenderableThread poThread)
    {
        // The same builder is kept for the life of this rendering and is returned as is by
        // getChronogram, so callers see the live chronogram.
        this.cSChronogram = new StringBuilder();
        this.coThread = poThread;
    }

    /**
     * @see com.brasanix.vagent.IRendering#getType()
     */
    public String getType()
    {
        return "Text";
    }

    /**
     * Get related object
     * @return IRenderableObject subclass related to this rendering
     */
    public IRenderableObject getObject()
    {
        return coThread;
    }

    /**
     * Get generated chronogram.
     * @return StringBuilder object.
     */
    public StringBuilder getChronogram()
    {
        return cSChronogram;
    }

    /**
     * @see com.brasanix.vagent.IRendering#render(com.brasanix.vagent.IRenderContext)
     */
    public void render(IRenderContext poContext)
    {
    	
        // The context's graphics object must be a Writer; the cast happens before the try, so any
        // other type throws a ClassCastException out of render.
        Writer loWriter = (Writer) poContext.getGraphics();
        try
        {
            SimpleThread loThread = coThread.getInternalData();
            String parentName;

            // A thread without a parent is labelled with "Unknowed" in place of the parent name.
            if (loThread.getParent() == null)
            {
                parentName = "Unknowed";
            }
            else
            {
                parentName = loThread.getParent().getName();
            }

            char state = ' ';
            // A non-zero dispatch jitter or thread-swap counter overrides the state with ','. For
            // example, a jitter of 2 gives ',' even while running. With both at zero, a disabled
            // behaviour gives '-'.
            if(loThread.getDispatchJitter() == 0 && loThread.getThreadSwapExecutionTimeCounter() == 0)
            {
	            if(loThread.isBehaviourEnable()){
		            // A state not matched by any case keeps the blank symbol set above.
		            switch(loThread.getState()){
	            		case THREAD_STATE_NONE :
	            			state = '#';
	            			break;
	            		case THREAD_STATE_READY :
	            			state = '_';
	            			break;
	            		case THREAD_STATE_RUNNING :
	            			state = '|';
	            			break;
	            		case THREAD_STATE_AWAITING_RESOURCE :
	            			state = '~';
	            			break;
	            		case THREAD_STATE_AWAITING_RETURN :
	            			state = '*';
	            			break;
	            		case THREAD_STATE_SUSPENDED :
	            			state = '.';
	            			break;
	            	}
	            }
	            else{
	            	state = '-';
	            }
            }
            else 
            {
            	state = ',';
            }
            

            // The oldest characters are dropped before appending, so the chronogram grows to
            // window-size plus one and then slides, and shrinks at once when window-size is
            // lowered. With the default of 50 it holds 51 symbols, the oldest first.
            while(cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50))
            {
                cSChronogram.deleteCharAt(0);
            }
            cSChronogram.append(state);

            String lSName = "THR " + parentName + "." + loThread.getName();

            // Concat values sent to buffer.
            if(loThread.getStoredPortInValues().size() != 0)
            {
                // Each value list is printed through LinkedList.toString with no separator between
                // lists. For example, lists [1, 2] and [3] give " i{[1, 2][3]}".
                lSName += " i{";
                for(LinkedList<String> loValues : loThread.getStoredPortInValues().values())
                {
                    lSName += loValues;
                }
                lSName += "}";
            }
            if(loThread.getStoredPortOutValues().size() != 0)
            {
                lSName += " o{";
                for(LinkedList<String> loValues : loThread.getStoredPortOutValues().values())
                {
                    lSName += loValues;
                }
                lSName += "}";
            }

            
            StringBuilder lSBuffer = new StringBuilder();
            // The label is padded to this width, 30 by default, and is followed by one space and
            // then the chronogram.
            int liPadding = Configuration.getInt("/user/text_display/entity_padding", 30);
            
            // The current code is read only when the running symbol '|' was chosen.
            if(state == '|'){
            	lSName += "(" + loThread.getCurrentCode().getName() + ")";
            }
            lSBuffer.append(StringUtil.rightPadding(lSName, ' ', liPadding)).append(" ").append(cSChronogram);

            List<String> loErrors = loThread.getErrors();
            if(loErrors.isEmpty() == false)
            {
                lSBuffer.append(" ");

                // Each error string is a key into this bundle. A key missing from the bundle is
                // replaced by the MISSINGRESOURCE_EXCEPTION message.
                ResourceBundle loBundle = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN");
                boolean lbNotFirst = false;
                // Messages are joined with " + ", so two errors A and B render as "A + B".
                for(String lSError : loErrors)
                {
                    // Display " + " for all other errors(s).
                    if(lbNotFirst)
                    {
                        lSBuffer.append(" + ");
                    }
                    else
                    {
                        lbNotFirst = true;
                    }

                    try
                    {
                        lSBuffer.append(loBundle.getString(lSError));

                    }
                    catch(MissingResourceException leMissing)
                    {
                        // Error message not found !
                        lSBuffer.append(loBundle.getString("MISSINGRESOURCE_EXCEPTION"));

                        // The next render will display the information.
                        loThread.addError("MISSINGRESOURCE_EXCEPTION", "");
                    }
                }
            }

            // New line.
            lSBuffer.append("\n");

            // Write to output.
            loWriter.write(lSBuffer.toString());
            // The writer is flushed after every line. An IOException from write or flush leaves
            // this call's line unwritten, and the symbol stays appended.
            loWriter.flush();
        }
        catch(IOException e)
        {
            // Nothing we can do!
        }
    }
}
