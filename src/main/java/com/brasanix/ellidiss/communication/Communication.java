/*
 * Connects the simulator to its external communication channels as one shared instance, routing
 * commands in and simulator output out. Channels report commands to onEventReceived. Planned
 * commands are queued on the current CommunicationControl, and all others go straight to
 * processEventReceived, which tests the boot, load, pause and similar commands first and then
 * dispatches on the first whitespace-separated word. Outgoing events, state changes and entity
 * errors are written to every channel, filtered by flags that the send_* commands set. start()
 * must run after a boot or load so their acknowledgements go out and the pending flags are
 * cleared.
 */
package com.brasanix.ellidiss.communication;

import com.brasanix.ellidiss.entity.ChangeStateEvent;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.EntityErrorEvent;
import com.brasanix.ellidiss.entity.IChangeStateListener;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.IEntityErrorListener;
import com.brasanix.ellidiss.entity.MessageEvent;
import com.brasanix.ellidiss.entity.device.Device;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.systemRoot.SystemRoot;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Classe gérant la communication avec l'extérieur du simulateur. Les messages sont envoyés par la
 * communication et traités dans cette classe.
 */
public class Communication implements ICommunicationListener, IEntityErrorListener, IChangeStateListener,
        IInternalData {
    /**
     * Every channel added through addChannel, in order of addition; writes and pause or resume
     * calls walk this list in that order.
     */
    public ArrayList<ICommunicationChannel> coChannels = new ArrayList<ICommunicationChannel>();

    /**
     * Set by an accepted boot command and cleared by start() once "Boot OK" has been written;
     * while true, further boot commands are ignored.
     */
    public boolean cbBoot = false;

    /**
     * Name of the file of the last load command, kept until start() acknowledges it; null means no
     * load is pending.
     */
    public String cSFileName = null;

    /**
     * Gates onEntityError; toggled by "send_error on|off" and off until then.
     */
    protected boolean cbSendError = false;

    /**
     * Master gate for changeState output, set by the send_state commands; with it on, only
     * entities in coSendStateEntities are reported unless cbSendAllStates is also on.
     */
    protected boolean cbSendState = false;

    /**
     * Gates only the channel and console output of sendEvent; events are buffered for rendering
     * whatever its value.
     */
    protected boolean cbSendEvent = true;

    /**
     * When true together with cbSendState, every entity's state change is sent, whatever
     * coSendStateEntities holds.
     */
    protected boolean cbSendAllStates = false;

    /**
     * Entities whose state changes are reported, keyed by entity id, so subscribing the same
     * entity twice keeps one entry.
     */
    protected HashMap<String, Entity> coSendStateEntities = new HashMap<String, Entity>();

    /**
     * Control created by start(); while non-null, planned commands are handed to it instead of
     * being processed at once.
     */
    protected CommunicationControl coCommunicationControl = null;

    /**
     * classe interne pour traiter les entrées de simulation
     */
    private class SimulatorEventProcessor implements Runnable {
        /**
         * Thread last started by process(); on the shared processor it is overwritten by each
         * call.
         */
        private Thread coCurrentThread;

        /**
         * Event this processor instance runs; it is set before its thread starts and cleared after
         * run so a second run does nothing.
         */
        private CommunicationEvent coSimulatorEvent = null;

        /**
         * Each call starts a new thread, so the caller returns at once. The event is handed over
         * through the coSimulatorEvent of a processor of its own, so a second event cannot replace
         * it, and handled by the synchronized processEventReceived, so it never overlaps with
         * commands coming from the channels.
         */
        public void process(CommunicationEvent poEvent) {
            SimulatorEventProcessor loProcessor = new SimulatorEventProcessor();
            loProcessor.coSimulatorEvent = poEvent;
            // start new thread to process event
            coCurrentThread = new Thread(loProcessor, "ProcessSimulatorEvent");
            coCurrentThread.start();
        }

        /**
         * Synchronized on this processor, not on Communication; processEventReceived takes the
         * Communication lock on its own.
         */
        @Override
        public synchronized void run() {
            if (coSimulatorEvent != null) {
                Communication.getInstance().processEventReceived(coSimulatorEvent);
            }
            coSimulatorEvent = null;
        }
    }

    /**
     * Used only as a launcher: process() creates a fresh processor per event, so this instance's
     * own event stays null.
     */
    private final SimulatorEventProcessor coSimulatorEventProcessor = new SimulatorEventProcessor();

    /**
     * coEvents collects the events of the tick in progress; at a PROCESS_END_TICK event a copy
     * becomes coEventsRender, a new list each time, and coEvents is emptied for the next tick.
     */
    ArrayList<MessageEvent> coEvents = new ArrayList<MessageEvent>(), coEventsRender = new ArrayList<MessageEvent>();

    /**
     * le constructeur de la classe.
     */
    private Communication() {
    }

    /**
     * Created eagerly when the class loads; it is declared before coRenderableCommunication, so
     * static initialization order makes it non-null when passed to that constructor.
     */
    private static final Communication coCommunication = new Communication();

    /**
     * renvoi l'instance unique de la classe
     * 
     * @return l'instance
     */
    public static Communication getInstance() {
        return coCommunication;
    }

    /**
     * The renderable view is built around the single Communication instance and is shared like it.
     */
    private static final RenderableCommunication coRenderableCommunication = new RenderableCommunication(coCommunication);

    public static RenderableCommunication getRenderable() {
        return coRenderableCommunication;
    }

    public void initRenderable() {
        // Fills coDisplayedEntities from the whole tree under the root entity. The map is not
        // cleared first, so each call appends to the lists already there.
        Communication.getInstance().getEntities(Entity.getRoot(), coDisplayedEntities);
    }

    /**
     * Threads and ports found by initRenderable, grouped under the keys "SimpleThread" and "Port".
     */
    public HashMap<String, ArrayList<IEntity>> coDisplayedEntities = new HashMap<String, ArrayList<IEntity>>();

    /**
     * Walks the tree depth-first from poParent, excluding poParent itself, and adds each
     * SimpleThread under "SimpleThread" and each Port under "Port". The list for a key is created
     * the first time that key is met. Every child is descended into, whether it was collected or
     * not. An entity matching both checks ends up under "Port", since that check runs second.
     */
    public void getEntities(IEntity poParent, HashMap<String, ArrayList<IEntity>> poEntities) {
        for (IEntity loE : poParent.getEntityChildren()) {
            String cls = "";
            if (loE instanceof SimpleThread)
                cls = "SimpleThread";
            if (((Entity) loE) instanceof Port)
                cls = "Port";
            // Entities that are neither threads nor ports are not stored, but their children are
            // still visited below.
            if (!cls.isEmpty()) {
                ArrayList<IEntity> loEntities;
                if (poEntities.containsKey(cls)) {
                    loEntities = poEntities.get(cls);
                } else {
                    loEntities = new ArrayList<IEntity>();
                    poEntities.put(cls, loEntities);
                }
                loEntities.add(loE);
            }
            getEntities(loE, poEntities); // !!! recursif, entites des
            // composants ou sous composants de la
            // racine
        }
    }

    /**
     * ajout d'un cannal dans la communication.
     * 
     * @param poChannel
     *            le canal a ajouter
     */
    public void addChannel(ICommunicationChannel poChannel) {
        // Registers this instance as the channel's listener before storing it, so commands
        // arriving on the channel reach onEventReceived.
        poChannel.addCommunicationListener(this);
        coChannels.add(poChannel);
    }

    /**
     * demarre la communication avec l'exterieur.
     */
    public void startCommunication() {
        // Starts every channel in the order they were added.
        for (ICommunicationChannel loChannel : coChannels) {
            loChannel.startCommunication();
        }
    }

    /**
     * démarage de la communication dans le thread de la classe
     */
    public void start() {
        // A new control is created on each start(), and its planned ticks are updated before its
        // thread starts. The 100 ms wait comes before the boot and load acknowledgements; an
        // interruption just ends the wait.
        // The previous control's unit is suspended, so one unit drains the planned ticks.
        if (coCommunicationControl != null) coCommunicationControl.stop();
        coCommunicationControl = new CommunicationControl();
        coCommunicationControl.updatePlannedTicks();
        coCommunicationControl.start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // A boot accepted by processEventReceived leaves cbBoot true; it is acknowledged here
        // after the control has started, then cleared so a new boot command is accepted.
        if (cbBoot) {
            writeAcknowledge("Boot OK");
            writeAcknowledge("Send a 'simulator r' command to restart simulator.");
            cbBoot = false;
            System.out.println("Wait for a 'simulator r' to restart simulator.");
        }
        // Same for a load: a non-null name means a load was requested, and it is acknowledged with
        // the name, e.g. "load OK (f.xml)." for cSFileName "f.xml".
        if (cSFileName != null) {
            writeAcknowledge(new StringBuilder("load OK (").append(cSFileName).append(").").toString());
            writeAcknowledge("Send a 'simulator r' command to restart simulator.");
            cSFileName = null;
            System.out.println("Wait for a 'simulator r' to restart simulator.");
        }
    }

    /**
     * permet d'envoyer un message sur le cannal de la communication.
     * 
     * @param pSMessage
     *            le message
     */
    public void writeMessage(String pSMessage) {
        // A channel that fails is reported, and the channels after it still get the message.
        for (ICommunicationChannel loChannel : coChannels) {
            try {
                loChannel.writeMessage(pSMessage);
            } catch (IOException loException) {
                System.out.println(new StringBuilder("COMMUNICATION ERROR : ").append(loException.getMessage()).toString());
            }
        }
    }

    /**
     * permet d'envoyer un aquitement sur le cannal de la communication.
     * 
     * @param pSMessage
     *            le message
     */
    public void writeAcknowledge(String pSMessage) {
        // Same loop as writeMessage, but through each channel's acknowledge path; an IOException
        // on one channel is printed and the next channel is still tried.
        for (ICommunicationChannel loChannel : coChannels) {
            try {
                loChannel.writeAcknowledge(pSMessage);
            } catch (IOException loException) {
                System.out.println(new StringBuilder("COMMUNICATION ERROR : ").append(loException.getMessage()).toString());
            }
        }
    }

    /**
     * met en pause la communication avec l'exterieur.
     */
    public void pauseCommunication() {
        // The try wraps the whole loop, so an exception from one channel ends it, and the channels
        // after it are not paused; the exception is dropped without output.
        try {
            for (ICommunicationChannel loChannel : coChannels) {
                loChannel.pauseCommunication();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Relance la communication (pause)
     */
    public void resumeCommunication() {
        // As in pauseCommunication, one failure ends the loop, but here the message is printed.
        try {
            for (ICommunicationChannel loChannel : coChannels) {
                loChannel.resumeCommunication();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuilder("COMMUNICATION ERROR : ").append(ex.getMessage()).toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brasanix.ellidiss.entity.IEntityErrorListener#onEntityError(com.brasanix.ellidiss.entity.
     * EntityErrorEvent)
     */
    @Override
    public void onEntityError(EntityErrorEvent poEvent) {
        // Errors become events named "SIMULATOR_ERROR_" plus the error text, e.g.
        // "SIMULATOR_ERROR_X" for error "X". They then pass through sendEvent, so they are also
        // subject to cbSendEvent and buffered for rendering.
        if (cbSendError) {
            MessageEvent loEvent = new MessageEvent((Entity) poEvent.getSource(), poEvent.clTick, new StringBuilder(
                    "SIMULATOR_ERROR_").append(poEvent.cSError).toString());
            sendEvent(loEvent);
        }
    }

    /**
     * Writes "tick=<tick> <message> <entity id>" to the console and to each channel, e.g. "tick=12
     * PROCESS_END_TICK T1". It then adds the event to the tick buffer.
     */
    @Override
    public void sendEvent(MessageEvent poEvent) {
        if (cbSendEvent) {
            StringBuffer lSMessage = new StringBuffer("tick=");
            lSMessage.append(poEvent.clTick).append(" ");
            lSMessage.append(poEvent.cSMessage).append(" ");
            lSMessage.append(((Entity) poEvent.getSource()).getId());
            System.out.println(lSMessage);
            try {
                // The try wraps the loop, so an IOException stops the writes to the remaining
                // channels for this message and is dropped.
                for (ICommunicationChannel loChannel : coChannels) {
                    loChannel.writeMessage(lSMessage.toString());
                }
            } catch (IOException loException) {
            }
        }
        // Buffering happens even when cbSendEvent is off, so rendering sees every event.
        coEvents.add(poEvent);
        // Any message containing PROCESS_END_TICK, anywhere in its text, closes the batch; that
        // event is the last one of the copied batch.
        if (poEvent.cSMessage.indexOf("PROCESS_END_TICK") != -1) {
            coEventsRender = new ArrayList<MessageEvent>(coEvents);
            coEvents.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.brasanix.ellidiss.entity.IChangeStateListener#changeState(com.brasanix.ellidiss.entity.
     * ChangeStateEvent)
     */
    @Override
    public void changeState(ChangeStateEvent poEvent) {
        // Reports only when cbSendState is on and either all states are wanted or the source
        // entity's id was subscribed.
        if (cbSendState
                && (cbSendAllStates || coSendStateEntities.containsKey(((Entity) poEvent.getSource()).getId()))) {
            // Writes "CHANGE STATE tick=<tick> <label> [old]->[new]", e.g. "CHANGE STATE tick=5 T1
            // [A]->[B]". The label is the event's message when present, otherwise the source
            // entity's id.
            StringBuffer lSMessage = new StringBuffer("CHANGE STATE tick=");
            lSMessage.append(poEvent.clTick).append(" ");
            if (poEvent.cSMessage != null) {
                lSMessage.append(poEvent.cSMessage).append(" ");
            } else {
                lSMessage.append(((Entity) poEvent.getSource()).getId()).append(" ");
            }
            lSMessage.append("[").append(poEvent.cSOldState).append("]").append("->").append("[")
                    .append(poEvent.cSNewState).append("]");
            try {
                for (ICommunicationChannel loChannel : coChannels) {
                    loChannel.writeMessage(lSMessage.toString());
                }
            } catch (IOException loException) {
            }
        }
    }

    /**
     * receptione un event venant de la communication.
     * 
     * @param poEvent
     *            l'event.
     */
    @Override
    public synchronized void onEventReceived(CommunicationEvent poEvent) {
        // Synchronized on this instance, as processEventReceived is, so a command from a channel
        // and one from a simulator-event thread never run at the same time.
        if (poEvent.isValidCmd()) {
            // Planned commands are deferred to the control when one exists; before the first
            // start() they run at once like the other commands.
            if (poEvent.isPlannedCmd()) {
                if (coCommunicationControl != null) {
                    coCommunicationControl.addEvent(poEvent);
                } else {
                    processEventReceived(poEvent);
                }
            } else {
                processEventReceived(poEvent);
            }
        } else {
            // Invalid commands are only acknowledged with their full text; nothing is executed.
            writeAcknowledge(new StringBuilder(
                    "MARZHIN unknown command or bad command syntax or bad context (")
                    .append(poEvent.getMessage()).append(").").toString());
        }
    }

    /**
     * Unlike onEventReceived, this skips the validity check and the planned queue: the event runs
     * through processEventReceived on a new thread, and the caller does not wait.
     */
    public void processSimulatorEventReceived(CommunicationEvent poEvent) {
        coSimulatorEventProcessor.process(poEvent);
    }

    /**
     * receptione un event venant de l'entre du simulateur.
     * 
     * @param poEvent
     *            l'event.
     */
    public synchronized void processEventReceived(CommunicationEvent poEvent) {
        try {
            // The commands recognised by the event's own predicates are handled first, before any
            // tokenizing, and each returns at once.
            if (poEvent.isResumeCmd()) {
                // The acknowledgement and channel resume happen only if the simulator accepted the
                // resume.
                if (SimulatorControl.getInstance().resume()) {
                    writeAcknowledge("Resume OK");
                    resumeCommunication();
                }
                return;
            }

            if (poEvent.isPauseCmd()) {
                // "Pause OK" is written before the channels are paused, with a one-second wait
                // between the two.
                if (SimulatorControl.getInstance().pause()) {
                    writeAcknowledge("Pause OK");
                    Thread.sleep(1000);
                    pauseCommunication();
                }
                return;
            }

            if (poEvent.isExitCmd()) {
                // The acknowledgement is written before the 500 ms wait and the stop of the
                // simulator.
                writeAcknowledge("Exit simulator");
                Thread.sleep(500);
                SimulatorControl.getInstance().stop();
                return;
            }

            if (poEvent.isBootCmd()) {
                // A boot while a previous one is still unacknowledged (cbBoot true) is ignored
                // without a reply.
                if (cbBoot == false) {
                    cbBoot = true;
                    if (SimulatorControl.getInstance().boot()) {
                        // After a successful boot the scheduler is put in PAUSE mode unless it is
                        // already pausing. The channels are paused after a one-second wait, and
                        // the acknowledgement itself comes later from start().
                        if (Scheduler.getScheduler().getRunningStatus() != ERunningStatus.PAUSING) {
                            Scheduler.getScheduler().setRunningMode(ERunningMode.PAUSE);
                        }
                        Thread.sleep(1000);
                        pauseCommunication();
                    } else {
                        // Nothing was booted, so start() will not clear the flag.
                        cbBoot = false;
                    }
                }
                return;
            }

            if (poEvent.isLoadCmd()) {
                // The message is split on single spaces, and the file name is the third word
                // (index 2), e.g. "f.xml" in "x y f.xml".
                String[] st = poEvent.getMessage().split(" ");
                // "no file" is the name kept when the message has no third word; a failed load
                // resets it to null so start() acknowledges nothing.
                cSFileName = "no file";
                if (st.length > 2) {
                    cSFileName = st[2];
                    System.out.println(new StringBuilder("load : '").append(cSFileName).append("'").toString());
                    if (SimulatorControl.getInstance().loadFile(cSFileName, true) == false) {
                        writeAcknowledge(new StringBuilder("load failed (").append(cSFileName).append(").").toString());
                        cSFileName = null;
                    }
                } else {
                    writeAcknowledge("load failed : no file to load.");
                }
                // The scheduler is put in PAUSE mode in every load case, whether the load
                // succeeded, failed or had no file.
                Scheduler.getScheduler().setRunningMode(ERunningMode.PAUSE);
                return;
            }

            if (poEvent.isVersionCmd()) {
                System.out.println(new StringBuilder("VERSION : ")
                        .append(SimulatorControl.getInstance().getVersion()).toString());
                // The version is both printed on the console and acknowledged on the channels.
                writeAcknowledge(SimulatorControl.getInstance().getVersion());
                return;
            }
            IEntity loEntity;
            // Tokens are split on whitespace. The first is the command name, lowercased so names
            // match in any case, and the second is the value with its case kept, usually an entity
            // id. Both are "" when missing.
            StringTokenizer st = new StringTokenizer(poEvent.getMessage());

            // Command name
            String lSCommandName = "";
            if (st.hasMoreTokens()) {
                lSCommandName = st.nextToken().toLowerCase();
            }

            // Command value
            String lSCommandValue = "";
            if (st.hasMoreTokens()) {
                lSCommandValue = st.nextToken();
            }

            // commande dataport (in uniquement)
            if ("dataport".equals(lSCommandName)) {
                // An input data port needs a value word after its id; "dataport P" with no value
                // is reported as unknown even when P exists.
                loEntity = Entity.getEntity(lSCommandValue);
                // !!! on controle que l'entity est un port de donnees en entree
                if (((loEntity != null)) && (st.hasMoreTokens()) && (loEntity instanceof DataPortIn)) {
                    DataPortIn loDataPort = (DataPortIn) loEntity;
                    // Sets the port's data to the third word.
                    loDataPort.enable(st.nextToken(), null);
                } else {
                    writeAcknowledge(new StringBuilder("Unknown dataport : ").append(lSCommandValue).toString());
                }
                return;
            }

            // commande eventPort (in et out)
            // ou commande eventDataPort (in uniquement) avec parametre
            else if ("eventport".equals(lSCommandName) || "eventdataport".equals(lSCommandName)) {
                loEntity = Entity.getEntity(lSCommandValue);
                if ((loEntity != null)) {
                    // Subtype checks come first: an event data port needs a data word, and its
                    // event fires only when that value was accepted; without a data word nothing
                    // happens and nothing is acknowledged.
                    if (loEntity instanceof EventDataPortIn) {
                        if (st.hasMoreTokens()) {
                            EventDataPortIn loEventDataPort = (EventDataPortIn) loEntity;
                            String newData = st.nextToken();
                            // on place d'abord une valeur sur la donnee
                            // associe
                            if (loEventDataPort.enable(newData, null)) {
                                // on genere l'evenement associe
                                loEventDataPort.fireEventPort(null);
                            }
                        }
                    } else if (loEntity instanceof EventPortIn) {
                        EventPortIn loEventPort = (EventPortIn) loEntity;
                        // A plain input event port is enabled with the marker "!" and fires only
                        // if the enable succeeded.
                        if (loEventPort.enable("!", null)) {
                            loEventPort.fireEventPort(null);
                        }
                    } else if (loEntity instanceof EventPortOut) {
                        EventPortOut loEventPort = (EventPortOut) loEntity;
                        // Reports the buffered parameter count and FIFO size, e.g. 2 and 4 give
                        // "PORT_SEND2 4", before the port is enabled. As a send instruction does,
                        // the event is stored for a COMPLETION output time.
                        loEventPort.fireEvent(new StringBuilder("PORT_SEND")
                                .append(loEventPort.getBufferedParameters().size()).append(" ")
                                .append(loEventPort.getSizeFifo()).toString());
                        // The output port is enabled with "!" and the value is also stored on its
                        // parent thread, which is cast to SimpleThread.
                        loEventPort.enable("!");
                        ((SimpleThread) loEventPort.getParent()).storedPortOutValue(loEventPort.getId(), "!");
                    }
                } else {
                    writeAcknowledge(new StringBuilder("Unknown eventport : ").append(lSCommandValue).toString());
                }
                return;
            }

            // commande device (sortie uniquement)
            else if ("device".equals(lSCommandName)) {
                loEntity = Entity.getEntity(lSCommandValue);
                // The named entity must be a child of a Device; the optional third word is the
                // parameter and stays null when absent.
                if (loEntity != null && loEntity.getParent() instanceof Device) {
                    String lSParameter = null;
                    if (st.hasMoreTokens()) {
                        lSParameter = st.nextToken();
                    }
                    // The entity fires a "DEVICE" event before its Device forwards the parameter
                    // to the output port.
                    loEntity.fireEvent("DEVICE");
                    ((Device) loEntity.getParent()).sendToPortOut(loEntity, lSParameter);
                } else {
                    writeAcknowledge(new StringBuilder("Unknown Entity or not a Device : ").append(lSCommandValue)
                            .toString());
                }
                return;
            }

            // subscribe simulator errors
            else if ("send_error".equals(lSCommandName)) {
                // "on" and "off" match in any case; any other value changes nothing and is not
                // acknowledged.
                if ("on".equals(lSCommandValue.toLowerCase())) {
                    cbSendError = true;
                    writeAcknowledge("Send errors on");
                } else if ("off".equals(lSCommandValue.toLowerCase())) {
                    cbSendError = false;
                    writeAcknowledge("Send errors off");

                }
                return;
            }

            else if ("send_event".equals(lSCommandName)) {
                // Unlike send_error, both settings are silent: no acknowledgement is written.
                if ("on".equals(lSCommandValue.toLowerCase())) {
                    cbSendEvent = true;
                } else if ("off".equals(lSCommandValue.toLowerCase())) {
                    cbSendEvent = false;
                }
                return;
            }

            // subscribe state changes
            if ("send_state".equals(lSCommandName)) {
                if ("on".equals(lSCommandValue.toLowerCase())) {
                    // With a third word, "all" turns on every state change, an entity id
                    // subscribes that entity, and a type name subscribes every entity of that
                    // type. A word matching none of these turns state reporting off entirely.
                    if (st.hasMoreTokens()) {
                        cbSendState = true;
                        // all or entity or entity type
                        String lSValue = st.nextToken();
                        if ("all".equals(lSValue.toLowerCase())) {
                            cbSendAllStates = true;
                            writeAcknowledge("Send all state changes on");
                            return;
                        }
                        Entity loEntity2 = Entity.getEntity(lSValue);
                        if (loEntity2 != null) {
                            coSendStateEntities.put(loEntity2.getId(), loEntity2);
                            writeAcknowledge(new StringBuilder("Send state change ").append(loEntity2.getId())
                                    .append(" on").toString());
                            return;
                        }
                        HashMap<String, Entity> loEntities = Entity.getEntityByType(lSValue);
                        if (loEntities.size() != 0) {
                            coSendStateEntities.putAll(loEntities);
                            writeAcknowledge(new StringBuilder("Send state changes of '").append(lSValue).append("'")
                                    .toString());
                            return;
                        }
                        cbSendState = false;
                        writeAcknowledge("Send state changes off");
                        return;
                    }
                    // "send_state on" alone only sets the master flag, so only entities already
                    // subscribed, or all if cbSendAllStates is set, are reported.
                    cbSendState = true;
                    writeAcknowledge("Send state changes on");
                    return;

                } else if ("off".equals(lSCommandValue.toLowerCase())) {
                    // "off all" clears only cbSendAllStates, leaving the per-entity subscriptions
                    // and cbSendState as they were.
                    if (st.hasMoreTokens()) {
                        // all or entity or entity type
                        String lSValue = st.nextToken();
                        if ("all".equals(lSValue.toLowerCase())) {
                            cbSendAllStates = false;
                            writeAcknowledge("Send all state changes off");
                            return;

                        }
                        Entity loEntity2 = Entity.getEntity(lSValue);
                        if (loEntity2 != null) {
                            coSendStateEntities.remove(loEntity2.getId());
                            writeAcknowledge(new StringBuilder("Send state change ").append(loEntity2.getId())
                                    .append(" off").toString());
                            return;
                        }
                        HashMap<String, Entity> loEntities = Entity.getEntityByType(lSValue);
                        // Unsubscribing by type removes each entity of that type and writes no
                        // acknowledgement.
                        if (loEntities.size() != 0) {
                            for (Map.Entry<String, Entity> e : loEntities.entrySet()) {
                                coSendStateEntities.remove(e.getKey());
                            }
                            return;
                        }
                        cbSendState = false;
                        writeAcknowledge("Send state changes off");

                        return;
                    }
                    // "send_state off" alone turns off all reporting but keeps the subscription
                    // map for a later "on".
                    cbSendState = false;
                    writeAcknowledge("Send state changes off");

                    return;
                }
            }

            // commande de modification du timetick
            if ("set_timetick".equals(lSCommandName)) {
                try {
                    // A non-numeric value skips the return. The command then matches none of the
                    // later names and ends in the final unknown-command acknowledgement, e.g.
                    // "set_timetick abc" gives "... (set_timetick).".
                    int liTimeBetweenTick = Integer.parseInt(lSCommandValue);
                    SimulatorControl.getInstance().setTimeBetweenTick(liTimeBetweenTick);
                    writeAcknowledge(new StringBuilder("Change time between tick OK : ").append(liTimeBetweenTick)
                            .append("ms").toString());
                    return;
                } catch (NumberFormatException e) {
                }
            }

            // commande de lecture du timetick
            if ("get_timetick".equals(lSCommandName)) {
                // The interval is read back from SimulatorControl and reported in milliseconds.
                writeAcknowledge(new StringBuilder("time between tick : ")
                        .append(SimulatorControl.getInstance().getTimeBetweenTick()).append("ms").toString());
                return;
            }

            else if ("get_entity_all_properties".equals(lSCommandName)) {
                // Lists the names of the entity's exposed fields after its id, as a message rather
                // than an acknowledgement, e.g. "T1 a b" for fields a and b.
                Entity loEntity2 = Entity.getEntity(lSCommandValue);
                if (loEntity2 != null) {
                    StringBuffer lSMessage = new StringBuffer(lSCommandValue);
                    for (Field loField : loEntity2.getExposedFields()) {
                        lSMessage.append(" ").append(loEntity2.getFieldName(loField));
                    }
                    writeMessage(lSMessage.toString());
                    return;
                }
                writeAcknowledge(new StringBuilder("No entity found or bad entity name : ").append(lSCommandValue)
                        .toString());
                return;
            }

            else if ("get_entity_properties".equals(lSCommandName)) {
                // The reply starts "PROPERTIES tick=<current tick> <id>", and each remaining word
                // is looked up as a property name.
                StringBuffer lSMessage = new StringBuffer("PROPERTIES tick=");
                lSMessage.append(Scheduler.getScheduler().getCurrentTick()).append(" ");
                lSMessage.append(lSCommandValue);
                Entity loEntity2 = Entity.getEntity(lSCommandValue);
                if (loEntity2 != null) {
                    boolean lbFind = false;
                    while (true) {
                        if (st.hasMoreTokens() == false) {
                            if (lbFind == false) {
                                lSMessage.append(" no property found or bad property name.");
                            }
                            writeAcknowledge(lSMessage.toString());
                            return;
                        }
                        String lSPropertyName = st.nextToken();
                        // An empty value means the name is not exposed, and it is left out; e.g.
                        // "get_entity_properties T1 a z" with only a known gives "PROPERTIES
                        // tick=N T1 a <value>".
                        String lSValue = loEntity2.getExposedFieldValue(lSPropertyName);
                        if (!"".equals(lSValue)) {
                            lSMessage.append(" ").append(lSPropertyName).append(" ").append(lSValue);
                            lbFind = true;
                        }
                    }
                }
                writeAcknowledge(new StringBuilder("No entity found or bad entity name : ").append(lSCommandValue)
                        .toString());
                return;
            }

            // set properties
            else if ("set_entity_property".equals(lSCommandName)) {
                // Reads name/value pairs until the words run out. The acknowledgement holds only
                // the tick and the id, plus an error suffix naming the last property when the last
                // pair handled did not set lbFind.
                StringBuffer lSMessage = new StringBuffer("PROPERTIES tick=");
                lSMessage.append(Scheduler.getScheduler().getCurrentTick()).append(" ");
                lSMessage.append(lSCommandValue);
                Entity loEntity2 = Entity.getEntity(lSCommandValue);
                if (loEntity2 != null) {
                    boolean lbFind = false;
                    String lSPropertyName = "";
                    while (true) {
                        if (st.hasMoreTokens() == false) {
                            if (lbFind == false) {
                                lSMessage
                                        .append(
                                                " no property found or bad property name or bad value for property : ")
                                        .append(lSPropertyName);
                            }
                            writeAcknowledge(lSMessage.toString());
                            return;
                        }
                        // A trailing name with no value is skipped, and the loop ends on the next
                        // check.
                        lSPropertyName = st.nextToken();
                        if (st.hasMoreTokens()) {
                            String lSPropertyNewValue = st.nextToken();

                            // CET is routed to the current code of a SimpleThread. A value of 0 is
                            // refused and clears lbFind; on any other entity type lbFind is left
                            // as the previous pair set it.
                            if ("CET".equals(lSPropertyName)) {
                                try {
                                    if (loEntity2 instanceof SimpleThread) {
                                        int liValue = Integer.valueOf(lSPropertyNewValue);
                                        if (liValue != 0) {
                                            SimpleThread loThread = (SimpleThread) loEntity2;
                                            loThread.getCurrentCode().setComputeExecutionTime(liValue);
                                            lbFind = true;
                                        } else {
                                            lbFind = false;
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            } else {
                                // Other names must be exposed fields; an unknown name leaves
                                // lbFind unchanged, so a first pair "zz 1" ends with the error
                                // suffix naming zz.
                                Field loField = loEntity2.getExposedField(lSPropertyName);
                                if (loField != null) {
                                    try {
                                        double ldValue = Double.valueOf(lSPropertyNewValue);
                                        // Field.setDouble throws IllegalArgumentException on an
                                        // int field, while Field.setInt widens into a double
                                        // field. So "3" fails here and succeeds below on an int
                                        // field, and on a double field both calls store 3.0. A
                                        // failed int attempt leaves lbFind as the double one set
                                        // it, so "2.5" on a double field succeeds.
                                        loField.setDouble(loEntity2, ldValue);
                                        lbFind = true;
                                    } catch (Exception ex) {
                                        lbFind = false;
                                    }
                                    try {
                                        int liValue = Integer.valueOf(lSPropertyNewValue);
                                        loField.setInt(loEntity2, liValue);
                                        lbFind = true;
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    }
                }
                writeAcknowledge(new StringBuilder("No entity found or bad entity name : ").append(lSCommandValue)
                        .toString());
                return;
            }

            else if ("set_text_display_padding".equals(lSCommandName)) {
                try {
                    // A non-numeric value falls through to the final unknown-command
                    // acknowledgement; a valid one is stored and then read back from the
                    // configuration for the reply.
                    int liNewPadding = Integer.parseInt(lSCommandValue);
                    Configuration.set("/user/text_display/entity_padding", liNewPadding);
                    writeAcknowledge(new StringBuilder("display padding modified : ").append(
                            Configuration.getInt("/user/text_display/entity_padding")).toString());
                    return;
                } catch (NumberFormatException e) {
                }
            }

            // display exec unit
            if ("set_text_display_exec_unit".equals(lSCommandName)) {
                // Only "on" or "off", in any case, change the setting; any other value just
                // acknowledges the current setting.
                if ("on".equals(lSCommandValue.toLowerCase())) {
                    Configuration.set("/user/scheduler/display_exec_unit", true);
                }
                if ("off".equals(lSCommandValue.toLowerCase())) {
                    Configuration.set("/user/scheduler/display_exec_unit", false);
                }
                writeAcknowledge(new StringBuilder("display exec unit modified : ").append(
                        Configuration.getBoolean("/user/scheduler/display_exec_unit")).toString());
                return;
            }

            else if ("get_ports".equals(lSCommandName)) {
                // Builds "PORTS=<r>" followed by one <p n='key' t='value'/> per entry of
                // Port.getPorts(), closed by "</r>".
                StringBuffer lSMessage = new StringBuffer("PORTS=<r>");
                for (Map.Entry<String, String> ep : Port.getPorts().entrySet()) {
                    lSMessage.append("<p n='").append(ep.getKey()).append("' t='").append(ep.getValue()).append("'/>");
                }
                lSMessage.append("</r>");
                writeAcknowledge(lSMessage.toString());
                return;
            }

            else if ("get_devices".equals(lSCommandName)) {
                // Same layout per device: a <d n='device'> element holding one <p> element per
                // entry of that device's map.
                StringBuffer lSMessage = new StringBuffer("DEVICES=<r>");
                for (Map.Entry<String, HashMap<String, String>> e : Device.getDevices().entrySet()) {
                    lSMessage.append("<d n='").append(e.getKey()).append("'>");
                    for (Map.Entry<String, String> ep : e.getValue().entrySet()) {
                        lSMessage.append("<p n='").append(ep.getKey()).append("' t='").append(ep.getValue())
                                .append("'/>");
                    }
                    lSMessage.append("</d>");
                }
                lSMessage.append("</r>");
                writeAcknowledge(lSMessage.toString());
                return;
            }

            // commande de modification du current tick
            else if ("set_current_tick".equals(lSCommandName)) {
                try {
                    // The tick is parsed as a long; a non-numeric value returns silently with no
                    // acknowledgement.
                    long llCurrentTick = Long.parseLong(lSCommandValue);
                    SimulatorControl.getInstance().setCurrentTick(llCurrentTick);
                    writeAcknowledge(new StringBuilder("Change current tick OK : ").append(llCurrentTick).toString());
                } catch (NumberFormatException e) {
                }
                return;
            }

            // commande de lecture du current tick
            else if ("get_current_tick".equals(lSCommandName)) {
                try {
                    writeAcknowledge(new StringBuilder("Current tick : ").append(
                            Scheduler.getScheduler().getCurrentTick()).toString());
                } catch (NumberFormatException e) {
                }
                return;
            }

            else if ("set_optimization".equals(lSCommandName)) {
                // Any value other than "true" or "false", case-sensitive, also clears the option
                // and is acknowledged as NOK; the root entity is cast to SystemRoot.
                try {
                    SystemRoot loSystemRoot = (SystemRoot) Entity.getRoot();
                    if (lSCommandValue.equals("true")) {
                        loSystemRoot.setOpt1(true);
                        writeAcknowledge(new StringBuilder("Set Optimization OK : ").append(lSCommandValue).toString());
                    } else if (lSCommandValue.equals("false")) {
                        loSystemRoot.setOpt1(false);
                        writeAcknowledge(new StringBuilder("Set Optimization OK : ").append(lSCommandValue).toString());
                    } else {
                        loSystemRoot.setOpt1(false);
                        writeAcknowledge("Set Optimization NOK, unset option");
                    }
                } catch (NumberFormatException e) {
                }
                return;
            }

            else {
                // Reached by names matching no branch, and by set_timetick,
                // set_text_display_padding and send_state commands whose value was not accepted.
                writeAcknowledge(new StringBuilder("MARZHIN unknown command or bad command syntax or bad context (")
                        .append(lSCommandName).append(").").toString());
                return;
            }

        } catch (Exception ex) {
            // Any other exception from a command is printed on the console only; the sender
            // receives no acknowledgement.
            System.out.println(new StringBuilder("COMMUNICATION ERROR : ").append(ex.getMessage()).toString());
        }
    }

    @Override
    public Communication clone() {
        return null;
    }

}
