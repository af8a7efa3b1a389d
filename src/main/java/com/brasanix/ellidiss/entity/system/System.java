package com.brasanix.ellidiss.entity.system;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.systemRoot.SystemRoot;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A system entity built from an XML node; nested entity nodes become its children, and lifecycle
 * calls are passed on to them.
 */
public class System extends Entity implements IInternalData
{
    /**
     * Constructor
     * @param poDescriptor plugin descriptor.
     */
    public System(IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }

    //
    //
    // Lifecycle
    //
    //
    
    /**
     * See interface description.
     * @see com.brasanix.vagent.ILifecycleManaged#start()
     */
    public void start()
    {
        // Only children are started here; this entity keeps no active flag of its own.
        for(IEntity loEntity : coChildren)
        {
            loEntity.start();
        }
    }

    /**
     * See interface description.
     * @see com.brasanix.vagent.ILifecycleManaged#stop()
     */
    public void stop()
    {
        for(IEntity loEntity : coChildren)
        {
            loEntity.stop();
        }
    }

    // Clone

    /**
     * See interface description.
     * @see IEntity#clone()
     */
    public System clone()
    {
        // --- Not needed here ---
        return null;
    }

    //
    //
    // Persistence layer
    //
    //

    /**
     * Returns an instance of the System persistence handler.
     *
     * @return a SystemHandler instance.
     * @see IEntity#fromXML()
     */
    public ChainedHandler fromXML()
    {
        // Each call returns a fresh handler, so every parse starts with cbCurrentNode set.
        return new SystemHandler();
    }

    /**
     * Persistence handler for this entity.
     */
    protected class SystemHandler extends EntityHandler
    {
        /**
         * True until the first root or entity node is seen; that node names this system itself,
         * and every later one is a child.
         */
        boolean cbCurrentNode = true;
        private IEntity coEntity;

        /**
         * Default constructor.
         */
        protected SystemHandler()
        {
        }

        /**
         * See interface documentation.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#startElement(java.lang.String,java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)
            throws SAXException, NumberFormatException
        {
            // Manage properties.
            if ("property".equals(pSName))
            {
                String lSName = poAttributes.getValue("name");
                String lSValue = poAttributes.getValue("value");
                if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue))
                {
                    // The name match ignores case, but the value must be exactly "opt1"; the
                    // property is still stored below. Entity.getRoot() must be a SystemRoot for
                    // the cast to hold.
                    if("option".equals(lSName.toLowerCase()) && lSValue.equals("opt1")){
                        ((SystemRoot)Entity.getRoot()).setOpt1(true);
                    }
                    addProperty(lSName, lSValue);
                }
            }

            // Manage entities to add.
            if ("root".equals(pSName) || "entity".equals(pSName))
            {
                //  First node is this system's own node, so we can directly take its name.
                String lSType = poAttributes.getValue("type");
                if (cbCurrentNode)
                {
                    cSName = poAttributes.getValue("name");
                    if (cSName == null)
                    {
                        // Name is required
                        throw new SAXException("entity '" + lSType + "' node : Attribute 'name' required.");
                    }
                    cbCurrentNode = false;
                }
                else
                {
                    // Child nodes need a non-empty type, which selects the plugin to instantiate.
                    if (lSType == null || "".equals(lSType))
                    {
                        // Type is required
                        throw new SAXException("'entity' node : Attribute 'type' required.");
                    }

                    // Search in the plugin registry the entity.
                    coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
                    // A null instance means no plugin is registered for the type, and the parse
                    // stops.
                    if (coEntity == null)
                    {
                        // Unknowed type or no plugin found for ...
                        throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
                    }

                    // Launch a sub-parse of this entity.
                    startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

                    // Register entity
                    addEntity(coEntity);

                    // Register into the VM
                    if(!VirtualMachine.getInstance().register(coEntity))
                    {
                        // register returns false when the VM already holds this entity, which
                        // aborts the parse. By then the child has already been added to this
                        // system.
                        throw new SAXException("ProcessHandler : '" + coEntity.getName() + "' already exists.");
                    }
                }
            }
        }

        /**
         * See interface documentation.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#endElement(java.lang.String,java.lang.String, java.lang.String)
         */
        public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
        {
            // Only closing an entity node ends this handler; closing a root node does not.
            if ("entity".equals(pSName))
            {
                endDocument();
            }
        }

        /**
         * See interface documentation.
         * @see com.brasanix.vcore.xml.sax.ChainedHandler#endOfSubParse(com.brasanix.vcore.xml.sax.ChainedHandler)
         */
        protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException
        {
        }
    }

}
