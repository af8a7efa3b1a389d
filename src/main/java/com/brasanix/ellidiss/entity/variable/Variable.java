package com.brasanix.ellidiss.entity.variable;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simulation variable of type String.
 */
public class Variable
    extends Entity
    implements IInternalData, IVariable
{

    /**
     * Sub-handler responsible of parsing XML resources nodes.
     */
    protected class ResourceHandler
        extends EntityHandler
    {

        /**
         * True while the node of this entity itself has not been read yet.
         */
        boolean cbCurrentNode = true;

        /**
         * Current created resource
         */

        private IEntity coEntity;

        /**
         * Build an instance of ResourcesHandler.
         */
        protected ResourceHandler()
        {
            super();
        }

        /**
         * Parse instruction
         * @param pSUri
         *    Unused.
         *
         * @param pSLocalName
         *     Unused.
         *
         * @param pSName
         *    Name in the current node.
         *
         * @param poAttributes
         *    Collection of property of the current node identified by pSName.
         */
        public void startElement( String pSUri, String pSLocalName, String pSName, Attributes poAttributes )
            throws SAXException, NumberFormatException
        {
            // A "property" node adds a property to this variable; a missing or empty-string name or
            // value is skipped.
            if ("property".equals(pSName))
            {
                // if the property is not well-formed, nothing is done
                String lSName = poAttributes.getValue("name");
                String lSValue = poAttributes.getValue("value");
                if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue))
                {
                    Variable.this.addProperty(lSName, lSValue);
                }
            }

            if ("entity".equals(pSName))
            {
                String lSType = poAttributes.getValue("type");
                if (cbCurrentNode) // we want the name of the current entity before to create child entities
                {
                    // The first "entity" node is this variable's own node, and its name is
                    // required. Only later "entity" nodes become children.
                    Variable.this.cSName = poAttributes.getValue("name");
                    if (Variable.this.cSName == null)
                        throw new SAXException("entity '" + lSType + "' node : Attribute 'name' required.");
                    cbCurrentNode = false;
                }
                else
                {
                    if (lSType == null)
                        throw new SAXException("'entity' node : Attribute 'type' required.");

                    // The child's type is looked up in the plugin registry. An unknown type aborts
                    // the parse.
                    coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
                    if (null == coEntity)
                        throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");

                    // The child's own handler takes over from this element, so the child's nested
                    // nodes and properties go to the child, not to this variable.
                    startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

                    Variable.this.addEntity(coEntity);

                    // The child is attached before it is registered. A duplicate name aborts the
                    // parse, and the child stays attached.
                    if (!VirtualMachine.getInstance().register(coEntity))
                        throw new SAXException("ResourcesHandler : '" + coEntity.getName() + "' already exists.");
                }
            }
        }

        public void endElement( String pSUri, String pSLocalName, String pSName )
            throws SAXException
        {
            if ("entity".equals(pSName))
            {
                // Closing an "entity" node ends this handler's parse.
                endDocument();
            }
        }

        /**
         * Called when a sub-parse ends; nothing to do here.
         * 
         * @param pPoSubHandler
         *    Handler of the finished sub-parse.
         */
        protected void endOfSubParse( ChainedHandler pPoSubHandler )
            throws SAXException
        {
        }

    };

    protected String cSInitialValue = null;

    protected String cSValue = null;

    protected String cSOldValue = null;

    /**
     * Builds an instance of Variable.
     * 
     * @param poDescriptor
     *    Plugin descriptor that constructs the current object.
     */
    public Variable( IPluginDescriptor poDescriptor )
    {

        super(poDescriptor);
    }

    /**
     * Gets the current value of this variable.
     * 
     * @copydocs IVariable#getValue()
     */
    public String getValue()
    {
        return cSValue;
    }

    /**
     * Sets the old value and new value of this variable.
     * 
     * @copydocs IVariable#setValue(String)
     */
    public void setValue( String pSValue )
    {
        // The previous value is kept so that the event text and getOldState report the transition,
        // e.g. "VARIABLE [3]->[7]".
        cSOldValue = cSValue;
        cSValue = pSValue;

        fireEvent("VARIABLE [" + cSOldValue + "]->[" + cSValue + "]");
        fireChangeState();
    }

    /**
     * Set the value of this variable to his initial value.
     */
    public void setToInitialValue()
    {
        cSOldValue = cSValue;
        // With no initial value, the reset value is "0".
        if (cSInitialValue != null)
            cSValue = cSInitialValue;
        else
            cSValue = "0";

        fireEvent("VARIABLE [" + cSOldValue + "]->[" + cSValue + "]");
        fireChangeState();
    }

    public String getOldState()
    {

        return (cSOldValue);
    }

    public String getNewState()
    {

        return (cSValue);
    }

    /**
     * Clones a variable
     * 
     * @copydocs Entity#clone()
     */
    public Variable clone()
    {
        return null;
    }

    /**
     * Creates the renderable object of this variable.
     */
    public IRenderableObject createRenderable()
    {

        return new RenderableVariable(this);
    }

    /**
     * Nothing happens at start because the value is already set in processProperties.
     */
    public void start()
    {
        // nothing todo here
        // value set during the processProperty
    }

    public void stop()
    {
    // nothing todo here
    }

    /**
     * Processes the properties of the children, then the "value" property of this variable.
     */
    public void processProperties()
        throws NumberFormatException, SAXException
    {

        // Children are processed before this variable's own properties.
        for (IEntity loEntity : coChildren)
        {
            loEntity.processProperties();
        }

        HashMap<String, ArrayList<String>> loProperties = getProperties();
        Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();

        // These defaults mean a variable with no "value" property starts at "0".
        cSValue = "0";
        cSInitialValue = "0";

        while (it.hasNext())
        {
            Map.Entry<String, ArrayList<String>> e = it.next();
            ArrayList<String> loValues = e.getValue();
            // Only the last value recorded for a property counts. For example, values ["1", "5"]
            // give "5".
            String lSValue = loValues.get(loValues.size() - 1);
            // The key is matched case-insensitively, so "Value" and "VALUE" also set the value.
            if ("value".equals(e.getKey().toLowerCase()))
            {
                cSValue = lSValue;
                cSInitialValue = lSValue;
                fireEvent("VARIABLE []->[" + cSValue + "]");
            }
        }
        // The variable is registered with a parent Code only after its value is settled.
        if (getParent() instanceof Code)
            ((Code) getParent()).addVariable(this);
    }

    /**
     * Generates a handler to process XML with Apache SAX library.
     */
    public ChainedHandler fromXML()
    {
        return new ResourceHandler();
    }

}
