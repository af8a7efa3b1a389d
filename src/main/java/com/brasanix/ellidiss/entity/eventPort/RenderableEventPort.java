/*
 * Draws an event port as one text line per render call: the padded "parent.port" name, a rolling
 * chronogram of one state mark per call, then any error messages. The history buffer lives inside
 * the attached rendering, so it accumulates across calls. The writer is taken from the render
 * context's graphics object, and the line is flushed at once.
 */
package com.brasanix.ellidiss.entity.eventPort;

import com.brasanix.ellidiss.entity.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.eventPort.eventPortOut.EventPortOut;
import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RenderableEventPort extends DefaultRenderable<EventPort>
{  
  protected boolean cbFirstDisplay = true;
  
  /**
   * Constructor
   * @param poDevice
   */
  public RenderableEventPort(EventPort poDevice)
  {
    super(poDevice);
    
    // Adds the text rendering (chronogram line)
    attachRendering(
        new IRendering() 
        {
          // Holds the chronogram history; each render appends the current state string.
          private final StringBuilder cSChronogram = new StringBuilder();
          
					public String getType() { return "Text"; }
					public IRenderableObject getObject() { return RenderableEventPort.this; }
					public void render(IRenderContext poContext)
					{
						try
						{
						  Writer       loWriter    = (Writer) poContext.getGraphics();
						  EventPort    loEventPort = (EventPort)RenderableEventPort.this.getInternalData();
						  // A blank is drawn when an enabled port is neither an output nor an
						  // input port.
						  String state=" ";
						  
						  if(loEventPort.isEnable()==true)
						  {
						    if(RenderableEventPort.this.getInternalData() instanceof EventPortOut)
						    {
						      EventPortOut loEventPortOut = (EventPortOut)RenderableEventPort.this.getInternalData();
						      // An enabled output port shows its current parameter string.
						      state = loEventPortOut.getParameter();
						    }
						    if(RenderableEventPort.this.getInternalData() instanceof EventPortIn)
						    {
						      EventPortIn loEventPortIn = (EventPortIn)RenderableEventPort.this.getInternalData();
						      // An enabled input port shows its queue length as one digit, e.g. 3
						      // buffered gives "3"; 10 or more gives "+", keeping each tick one
						      // column wide.
						      if(loEventPortIn.getBufferedParameters().size() < 10)
						        state = Integer.toString(loEventPortIn.getBufferedParameters().size());
						      else
						        state = "+";
						    }
						  }
						  else
						  {
						    state = ".";
						    cbFirstDisplay = true;
						  }
						  
						  // Trimming happens before the append, so with the default 50 and
						  // one-character states the history stops growing at 51 marks: length 51
						  // drops one, then appends back to 51.
						  if(cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size",50))
						    cSChronogram.deleteCharAt(0);
						  
						  cSChronogram.append(state);
						  
						  // Requires a non-null parent entity.
						  String       lSName      = loEventPort.getParent().getName() 
						                               + "."
						                               + loEventPort.getName();						  
						  StringBuilder lSBuffer    = new StringBuilder();
						  // Padding the name to a configured width, 25 by default, keeps the
						  // chronograms of all ports aligned.
						  int liPadding = Configuration.getInt("/user/text_display/entity_padding",25);						  
						  lSBuffer.append(StringUtil.rightPadding(lSName, ' ', liPadding));
						  
						   lSBuffer.append(" ");
						   lSBuffer.append(cSChronogram);						  
						  
						  List<String> loErrors = loEventPort.getErrors();
						  if(loErrors.isEmpty() == false)
						  {
						    lSBuffer.append(" ");
                
                ResourceBundle loBundle = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN");
                boolean lbNotFirst = false;
                
                // Error keys are translated through the resource bundle and joined with " + ".
                for(String lSError : loErrors)
                {
                  if(lbNotFirst==true)
                    lSBuffer.append(" + ");
                  else
                    lbNotFirst=true;
                  
                  try
                  {
                    lSBuffer.append(loBundle.getString(lSError));
                  }
                  catch(MissingResourceException leMissing)
                  {
                    // Unknown keys fall back to a generic message; if that key is missing too, the
                    // MissingResourceException escapes, since only IOException is caught.
                    lSBuffer.append(loBundle.getString("UNKNOWN_ERROR"));
                  }
                }
						  }
						  
              lSBuffer.append("\n");
              loWriter.write(lSBuffer.toString());
              loWriter.flush();
						}
						catch(IOException e){}							
					}
        }
    );
  }
}
