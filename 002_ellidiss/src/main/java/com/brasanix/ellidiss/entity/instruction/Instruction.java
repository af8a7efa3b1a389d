package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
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
 * Base for all instructions. It holds the computation times and duration read from properties, and
 * locks or unlocks resources on behalf of the enclosing thread.
 */
public class Instruction extends Entity implements IInternalData, IInstruction {

    /**
     * Instructions counter
     */
    public static int ciCounterInstruction = 0;

    /**
     * computation time
     */
    protected int ciComputeExecutionTime = -1;
    /**
     * computation time min
     */
    protected int ciComputeExecutionTimeMin = -1;
    /**
     * computation time max
     */
    protected int ciComputeExecutionTimeMax = -1;

    /**
     * duration
     */
    protected double cdDuration = 1.0;

    public Instruction(IPluginDescriptor poDescriptor) {
        super(poDescriptor);

        // The counter is incremented before the name is built, so numbering starts at 1.
        ciCounterInstruction++;
        cSDefaultName = new StringBuilder("instruction_").append(ciCounterInstruction).toString();
    }

    /**
     * Redefined for each instruction
     */
    @Override
    public void setValue(String pSValue) {
        // default do nothing
    }

    /**
     * @return the computation time
     */
    public int getComputeExecutionTime() {
        return ciComputeExecutionTime;
    }

    /**
     * stores this instruction computation time
     */
    public void setComputeExecutionTime(int piComputeExecutionTime) {
        ciComputeExecutionTime = piComputeExecutionTime;
    }

    /**
     * @return the computation time min
     */
    public int getComputeExecutionTimeMin() {
        return ciComputeExecutionTimeMin;
    }

    /**
     * stores this instruction computation time min
     */
    public void setComputeExecutionTimeMin(int piComputeExecutionTimeMin) {
        ciComputeExecutionTimeMin = piComputeExecutionTimeMin;
    }

    /**
     * @return the computation time max
     */
    public int getComputeExecutionTimeMax() {
        return ciComputeExecutionTimeMax;
    }

    /**
     * stores this instruction computation time max
     */
    public void setComputeExecutionTimeMax(int piComputeExecutionTimeMax) {
        ciComputeExecutionTimeMax = piComputeExecutionTimeMax;
    }

    /**
     * @return true if this instruction has a variable computation ie if
     * Compute_Execution_Time_Min and Compute_Execution_Time_Max is used.
     */
    public boolean hasVariableComputation() {

        // Only requires both bounds to be set. The values themselves are not compared, so a min
        // greater than the max still counts as variable.
        if ((ciComputeExecutionTimeMin != -1) && (ciComputeExecutionTimeMax != -1)) {
            return true;
        }

        return false;
    }

    /**
     * @return duration of this instruction
     */
    public double getDuration() {
        return cdDuration;
    }

    /**
     * @return the Ellidiss thread parent or null
     */
    public SimpleThread findThreadParent() {
        SimpleThread loThread = null;

        // search a SimpleThread parent
        IEntity loParent = getParent();
        // Walks up the ancestors, and the nearest SimpleThread wins. Returns null when there is
        // none.
        while (loParent != null) {
            if (loParent instanceof SimpleThread) {
                loThread = (SimpleThread) loParent;
                break;
            }

            loParent = loParent.getParent();
        }

        return loThread;
    }

    protected boolean lockResource(String resourceId) {
        // Returns false when the id is unknown, names something other than a SimpleResource, or
        // this instruction has no enclosing thread. Otherwise it returns the result of lock.
        // unlockResource follows the same rules.
        if ((Entity.getEntity(resourceId) != null) && (Entity.getEntity(resourceId) instanceof SimpleResource)) {
            SimpleResource resource = (SimpleResource) Entity.getEntity(resourceId);

            // search a SimpleThread parent
            IEntity poLocker = findThreadParent();
            if (poLocker != null) {
                return resource.lock(poLocker);
            }
        }

        return false;
    }

    protected boolean unlockResource(String resourceId) {
        if ((Entity.getEntity(resourceId) != null) && (Entity.getEntity(resourceId) instanceof SimpleResource)) {
            SimpleResource resource = (SimpleResource) Entity.getEntity(resourceId);

            // search a SimpleThread parent
            IEntity poLocker = findThreadParent();
            if (poLocker != null) {
                return resource.unlock(poLocker);
            }
        }

        return false;
    }

    /**
     * execute this instruction
     *
     * @return the duration of the instruction
     */
    public double execute(Entity poEntity) {
        // The base instruction does nothing and takes no time; subclasses override this.
        return 0;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void processProperties() throws NumberFormatException, SAXException {
        // process children properties first
        for (IEntity loEntity : coChildren) {
            loEntity.processProperties();
        }
        // init properties
        HashMap<String, ArrayList<String>> loProperties = getProperties();
        Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<String>> e = it.next();
            ArrayList<String> loValues = e.getValue();

            // Keys match case-insensitively. If a property repeats, the last value wins: values
            // ["5", "8"] give 8.
            if ("compute_execution_time".equals(e.getKey().toLowerCase())) {
                try {
                    // A malformed integer is rethrown unchanged, which ends the loop; properties
                    // not yet visited are left unread.
                    ciComputeExecutionTime = Integer.parseInt(loValues.get(loValues.size() - 1));
                } catch (NumberFormatException ex) {
                    throw ex;
                }
            } else if ("compute_execution_time_min".equals(e.getKey().toLowerCase())) {
                try {
                    ciComputeExecutionTimeMin = Integer.parseInt(loValues.get(loValues.size() - 1));
                } catch (NumberFormatException ex) {
                    throw ex;
                }
            } else if ("compute_execution_time_max".equals(e.getKey().toLowerCase())) {
                try {
                    ciComputeExecutionTimeMax = Integer.parseInt(loValues.get(loValues.size() - 1));
                } catch (NumberFormatException ex) {
                    throw ex;
                }
            } else if ("duration".equals(e.getKey().toLowerCase())) {
                try {
                    cdDuration = Double.parseDouble(loValues.get(loValues.size() - 1));
                } catch (NumberFormatException ex) {
                    // Unlike the computation times, a malformed duration does not fail and falls
                    // back to 1.
                    cdDuration = 1;
                }
            }

        }

        // The pairing is checked only after the loop, because map iteration order gives no
        // guarantee that min and max are seen together.
        if ((ciComputeExecutionTimeMin != -1) && (ciComputeExecutionTimeMax == -1)) {
            throw new NumberFormatException(
                    new StringBuilder("Compute_Execution_Time_Min must be accompagned with a Compute_Execution_Time_Max property : '")
                            .append(getId()).append("'").toString());

        } else if ((ciComputeExecutionTimeMax != -1) && (ciComputeExecutionTimeMin == -1)) {
            throw new NumberFormatException(
                    new StringBuilder("Compute_Execution_Time_Max must be accompagned with a Compute_Execution_Time_Min property : '")
                            .append(getId()).append("'").toString());
        }

        // Signaling that this instruction has a variable computation
        if (hasVariableComputation() && (getParent() instanceof ICode)) {
            ICode loCode = (ICode) getParent();
            loCode.setVariableInstructionComputeExecutionTime(true);

        }

    }

    // returning null: instructions are not cloned
    @Override
    public Instruction clone() {
        return null;
    }

    @Override
    public IRenderableObject createRenderable() {
        return new RenderableInstruction(this);
    }

    // ////////////////////////////////////////////////////////////////
    // IXMLable impl
    // ////////////////////////////////////////////////////////////////
    @Override
    public ChainedHandler fromXML() {
        InstructionHandler handler = new InstructionHandler();
        return handler;
    }

    protected class InstructionHandler extends Entity.EntityHandler {
        /**
         * True until the first entity element, which is this instruction itself. Every later
         * entity element is a sub-entity.
         */
        boolean cbCurrentNode = true;
        // entity being extended
        private IEntity coEntity;

        protected InstructionHandler() {
            super();
        }

        /**
         * Reads the properties and the sub-entities of this instruction.
         */
        @Override
        public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes)
                throws SAXException, NumberFormatException {
            if ("property".equals(pSName)) {
                String lSName = poAttributes.getValue("name");
                String lSValue = poAttributes.getValue("value");
                if (!"".equals(lSName) && !"".equals(lSValue)) {
                    Instruction.this.addProperty(lSName, lSValue);
                }
            }
            if ("entity".equals(pSName)) {
                if (cbCurrentNode) {
                    Instruction.this.setDefaultName();

                    cbCurrentNode = false;
                } else {
                    // subentity
                    String lSType = poAttributes.getValue("type");
                    if (lSType == null) {
                        throw new SAXException("'entity' node : Attribute 'type' required.");
                    }
                    // The type name is resolved through the plugin registry. An unknown type
                    // aborts the parse with a SAXException.
                    coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
                    if (coEntity == null) {
                        throw new SAXException(
                                new StringBuilder("Unknowed type or no plugin found for '").append(lSType).append("'")
                                        .toString());
                    }
                    // The sub-entity is parsed by its own handler before it is added as a child
                    // and registered.
                    startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);
                    Instruction.this.addEntity(coEntity);


                    // 1) The entity must not be already registered
                    // Registry the entity in the virtual machine
                    if (!VirtualMachine.getInstance().register(coEntity)) {
                        throw new SAXException(
                                new StringBuilder("InstructionHandler : '").append(coEntity.getName()).append("' already exists.")
                                        .toString());
                    }
                }
            }
        }

        /**
         * Everything is done now.
         */
        @Override
        public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException {
            if ("entity".equals(pSName)) {
                // The closing entity tag ends this handler's document.
                endDocument();
            }
        }

        /**
         * Entity parsed do whatever is required.
         */
        @Override
        protected void endOfSubParse(ChainedHandler pPoSubHandler) throws SAXException {
        }
    }
}
