/*
 * Draws an event port as one text line per render call, written to the context's Writer only when
 * display_port is on. The line holds a kind tag, parent.port name with the current value in
 * parentheses, padded to a fixed width. It is followed by a chronogram with one character per
 * call, and then the port's error messages taken from a resource bundle. The chronogram lives
 * inside the anonymous rendering, so it builds up over successive calls and its length is capped
 * by the window-size setting.
 */
package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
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

public class RenderableEventPort extends DefaultRenderable<EventPort> {

    /**
     * Set back to true on each render in which the port is not enabled.
     */
    protected boolean cbFirstDisplay = true;

    public RenderableEventPort(EventPort poDevice) {
        super(poDevice);

        attachRendering(new IRendering() {

            // One character per render call, oldest first, kept for as long as this rendering
            // lives.
            private final StringBuilder cSChronogram = new StringBuilder();

            @Override
            public String getType() {
                return "Text";
            }

            @Override
            public IRenderableObject getObject() {
                return RenderableEventPort.this;
            }

            @Override
            public void render(IRenderContext poContext) {
                if (Configuration.getBoolean("/user/text_display/display_port")) {
                    try {
                        // The "Text" rendering needs a Writer as its graphics; anything else fails
                        // this cast.
                        Writer loWriter = (Writer) poContext.getGraphics();


                        EventPort loEventPort = getInternalData();

                        String state = " ";

                        // "." marks an idle port and "+" an enabled one. Input ports show their
                        // buffered count while it is below 10, so 3 buffered gives "3" and 12
                        // gives "+". Output ports show their parameter instead.
                        if ( loEventPort.isEnable()){
                            state = "+";
                            if ( ((loEventPort instanceof EventPortIn) || (loEventPort instanceof EventDataPortIn)) ){
                                if (loEventPort.getBufferedParameters().size()<10)  state = Integer.toString( loEventPort.getBufferedParameters().size() );
                            }else{
                                if ( (loEventPort instanceof EventPortOut) ){

                                        EventPortOut loEventPortOut = (EventPortOut)getInternalData();
                                        state = loEventPortOut.getParameter();


                                    if ( (loEventPort instanceof EventDataPortOut) ) {
                                            //DataPort
                                            try{
                                                Double valDouble = Double.valueOf( state );
                                                if ( valDouble < 10) state = loEventPortOut.getParameter();
                                            }catch(Exception e ) {
                                            }

                                    }
                                }
                            }
                        }else{
                            // An idle port also gets an empty value in the parentheses, as lSValue
                            // below shows.
                            state = ".";
                            cbFirstDisplay = true;
                        }

                        // Trimmed before the append, so the length settles at window-size + 1,
                        // at once when window-size is lowered. With the default 50: 51 > 50,
                        // delete gives 50, the append gives 51 again.
                        while (cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50)) {
                            cSChronogram.deleteCharAt(0);
                        }


                        // The value in parentheses is the full state text before it is cut to one
                        // character, and an idle port gives "".
                        String lSValue = (".".equals(state))?"":state;

                        // Replaced before truncation, otherwise "NaN" would show as "N".
                        if ("NaN".equals(state)) state = "?";

                        // Only the first character is appended, so a parameter "12.5" adds "1". An
                        // empty state adds nothing, so the chronogram does not advance on that
                        // call.
                        if (state.length()>1) state = state.substring(0, 1);
                        cSChronogram.append(state);

                        StringBuilder lSName = new StringBuilder();

                        // The data kinds are tested first, so a port that is an instance of both
                        // an output or input type and its data type gets the data tag.
                        if (loEventPort instanceof EventDataPortOut) { lSName.append("EDO ");}
                        else if (loEventPort instanceof EventPortOut)   {lSName.append("EPO ");}
                        else if (loEventPort instanceof EventDataPortIn) {lSName.append("EDI ");}
                        else if (loEventPort instanceof EventPortIn)    {lSName.append("EPI ");}
                        else    {lSName.append("    ");  }

                        lSName.append(loEventPort.getParent().getName() + "." + loEventPort.getName())
                                .append("(" + lSValue + ")");

                        StringBuilder lSBuffer = new StringBuilder();

                        // Padding the name to a common width, 25 by default, lines up the
                        // chronograms of different ports.
                        int liPadding = Configuration.getInt("/user/text_display/entity_padding", 25);
                        lSBuffer.append(StringUtil.rightPadding(lSName.toString(), ' ', liPadding)).append(" ").append(cSChronogram);

                        List<String> loErrors = loEventPort.getErrors();

                        if (!loErrors.isEmpty()) {

                            lSBuffer.append(" ");

                            // Each error key is looked up in the bundle, and a missing key prints
                            // the UNKNOWN_ERROR text. Several errors are joined with " + ".
                            ResourceBundle loBundle = ResourceBundle.getBundle("com.brasanix.ellidiss.resources.MARZHIN");

                            boolean lbNotFirst = false;

                            for (String lSError : loErrors) {
                                if (lbNotFirst) {
                                    lSBuffer.append(" + ");
                                } else {
                                    lbNotFirst = true;
                                }

                                try {
                                    lSBuffer.append(loBundle.getString(lSError));
                                } catch (MissingResourceException leMissing) {
                                    lSBuffer.append(loBundle.getString("UNKNOWN_ERROR"));
                                }
                            }
                        }

                        lSBuffer.append("\n");

                        // Flushed after every line. An IOException is swallowed, so that line is
                        // simply lost.
                        loWriter.write(lSBuffer.toString());
                        loWriter.flush();

                    } catch (IOException leException) {
                    }

                }
            }
        });
    }

}
