package com.brasanix.ellidiss.simulator;

import com.brasanix.ellidiss.IParser;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.parser.ParseException;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.ETickMode;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.SchedulerAdapter;
import com.brasanix.vagent.SchedulerEvent;
import com.brasanix.vagent.render.gui.actions.Actions;
import com.brasanix.vagent.render.gui.actions.InitSequence;
import com.brasanix.vagent.render.gui.actions.PlayPauseAction;
import com.brasanix.vcore.io.AutoReloadOperation;
import com.brasanix.vcore.io.AutoReloadResourceManager;
import com.brasanix.vcore.io.FileToolkit;
import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.AbstractMain;
import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.event.EventListenerList;

/**
 * Simulator: This class is used to control simulation and external ellidiss's user
 * This class is accessed by the communication layer to control ellidiss.
 */
public class SimulatorControl
{

    /**
     * some heuristics are INTRODUCED
     */
    public boolean heuristicsActivation = true;

    /**
     * interval's time in millisecondes between two instant in the simulation
     * default = 500 ms if not defined in the configuration
     */
    protected int ciTimeBetweenTick = 500;

    /**
     * This manager, allows to reload automatically the file
     */
    final AutoReloadResourceManager coARManager = new AutoReloadResourceManager(500);

    /**
     * files used for the ARManager
     */
    protected HashMap<File, Init> coFileToCheck = new HashMap<File, Init>();

    /**
     * option to save the tick counter during the file's reloading
     */
    protected boolean cbSavedCurrentTick = false;

    /**
     * File used by the simulation
     * <p/>
     * coCurrent = null to know if there is a bootable file.
     */
    protected File coCurrentFile = null;

    /**
     * Contains Filename of the model, set by the deprecated loadFile(String).
     */
    protected String cSFileModel         = "";

    //Action d'initialisation
    private Init                         coInitSequence;

    /**
     * Watcher of the model file loaded by the deprecated loadFile(String).
     */
    private AutoReloadResourceManager    coFileARManager;

    /**
     * true = save the tick counter during the file's reloading
     * FALSE = tick counter is reset
     *
     * @return the cbSavedCurrentTick
     */
    public boolean getSavedCurrentTick()
    {

        return cbSavedCurrentTick;
    }

    /**
     * Listeners of the set current tick event
     */
    public final EventListenerList coEventSetCurrentTickListeners = new EventListenerList();

    /**
     * This singleton is created when the class loads. Its constructor reads the configuration and
     * registers the scheduler listener, so both happen before the first getInstance returns.
     */
    private static final SimulatorControl coSimulatorControl = new SimulatorControl();

    /**
     * Singleton pattern
     *
     * @return instance of the simulator
     */
    public static SimulatorControl getInstance()
    {

        return coSimulatorControl;
    }

    /**
     * Construction of the Simulator.
     */
    private SimulatorControl()
    {
        // retrieve the time between tick desired
        int timetick = Configuration.getInt("/user/scheduler/timetick");
        // A configured value of 0 keeps the 500 ms default.
        if (timetick != 0) ciTimeBetweenTick = timetick; // override the default one.

        // listener in order to realise particular action at the beginning and at the end of the instant
        Scheduler.getScheduler().addControlerListener(new SchedulerAdapter()
        {

            /**
             * launch when the instant is begun
             *
             * @see com.brasanix.vagent.SchedulerAdapter#stepBegun(SchedulerEvent)
             */
            public void stepBegun( SchedulerEvent poEvent)
            {
            }

            /**
             * launch after the instant, before the next instant
             *
             * @see com.brasanix.vagent.SchedulerAdapter#stepEnded(SchedulerEvent)
             */
            public void stepEnded( SchedulerEvent poEvent)
            {

                // Sleeping after each step paces virtual time to wall time. For example, with 500
                // ms, ten steps take at least five seconds. An interrupt only cuts the current
                // pause short.
                try
                {
                    // the main thread is stopped during the time defined between two ticks
                    Thread.sleep(SimulatorControl.getInstance().getTimeBetweenTick());
                }
                catch (InterruptedException e)
                {
                    // DO NOTHING
                }

            }
        });
    }

    /**
     * Register a listener for the current tick event.
     *
     * @param poListener A kind listener
     */
    public void addSetCurrentTickListener( ISetCurrentTickListener poListener)
    {

        coEventSetCurrentTickListeners.add(ISetCurrentTickListener.class, poListener);
    }

    /**
     * Raise there is a fatal error during the simulation
     *
     * @param pSError message error
     */
    public void fatalError( String pSError)
    {
        // The communication layer is told first. If that fails, the communication failure replaces
        // the original text in the printed message.
        try
        {
            Communication.getInstance().writeMessage("Simulator fatal error (simulator stopped) : " + pSError);
        }
        catch (Exception e)
        {
            pSError = "Communication error :" + e.getMessage();
        }

        final String lSLineSep = System.getProperty("line.separator");

        StringBuffer lSBuffer = new StringBuffer();
        lSBuffer.append(lSLineSep).append(Resources.getString(com.brasanix.vcore.util.AbstractMain.class, "fatal_error")).append(
                " : ").append(lSLineSep).append(pSError);

        System.err.println(lSBuffer);

        // The process always exits with status 1, so callers never continue past fatalError.
        System.exit(1);
    }

    /**
     * Raise there is a  error during the simulation
     *
     * @param pSError message error
     */
    public void Error( String pSError)
    {

        try
        {
            Communication.getInstance().writeMessage("Simulator error : " + pSError);
        }
        catch (Exception e)
        {
            // Unlike fatalError, a communication failure here is appended to the message, and the
            // process keeps running.
            pSError = pSError + " - Communication error :" + e.getMessage();
        }

        final String lSLineSep = System.getProperty("line.separator");

        StringBuffer lSBuffer = new StringBuffer();
        lSBuffer.append(lSLineSep)
                .append(lSLineSep)
                .append(pSError);

        System.err.println(lSBuffer);
    }

    /**
     * Pause the simulation
     *
     * @return True Running status was RUNNING
     */
    public boolean pause()
    {

        // Only a RUNNING simulation can be paused, and only a PAUSING one can be resumed. Any
        // other status returns false with no change.
        if (Scheduler.getScheduler().getRunningStatus() == ERunningStatus.RUNNING)
        {
            Scheduler.getScheduler().setRunningMode(ERunningMode.PAUSE);
            return true;
        }
        else
            return false;
    }

    /**
     * Resume the simulation, if we have paused.
     *
     * @return True if the simulation have changed state
     * False if the simulation was not pausing
     */
    public boolean resume()
    {

        if (Scheduler.getScheduler().getRunningStatus() == ERunningStatus.PAUSING)
        {
            Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
            return true;
        }
        else
            return false;
    }

    /**
     * Notifies the registered listeners that a new current tick is desired.
     *
     * @param plNewTick Desired tick
     */
    public void setCurrentTick( long plNewTick)
    {
        // raise the event to do the setCurrentTick
        Object laoListeners[] = coEventSetCurrentTickListeners.getListenerList();

        SetCurrentTickEvent loEvent = null;
        // EventListenerList stores pairs of (class, listener). Stepping back from length-2 by 2
        // visits listeners newest first. For example, 3 listeners give an array of length 6,
        // visited at indexes 4, 2, 0.
        for (int i = laoListeners.length - 2; i >= 0; i -= 2)
        {

            if (laoListeners[i] == ISetCurrentTickListener.class)
            {
                // The event is created only if at least one listener matches, and then only once.
                if (loEvent == null)
                    loEvent = new SetCurrentTickEvent(this, Scheduler.getScheduler().getCurrentTick(), plNewTick);
                ((ISetCurrentTickListener) laoListeners[i + 1]).onSetCurrentTick(loEvent);
            }
        }

    }

    /**
     * Stops the simulation by ending the process.
     */
    public void stop()
    {
        // Stopping ends the whole process with status 0.
        System.exit(0);
    }

    /**
     * Returns the software name, version and build number.
     *
     * @return current version of the application
     */
    public String getVersion()
    {
        return AbstractMain.getSoftwareInfo().getName() + " " + AbstractMain.getSoftwareInfo().getVersion().getVersion() + " " + AbstractMain.getSoftwareInfo().getVersion().getBuildNumber();
    }

    /**
     * Reload the current file.
     *
     * @return always false
     */
    public boolean reloadFile()
    {
        return false;
    }

    /**
     * Load and parse an input file.
     *
     * @param pSFile           Input file to parse.
     * @param pbSavedCurrentTick
     *                         True to save the tick counter when the file is reloaded,
     *                         False to reset it
     * @return False if error during loadfile.
     */
    public boolean loadFile( String pSFile, boolean pbSavedCurrentTick)
    {
        // A missing file is reported through Error and returns false, and the current simulation,
        // the current file and the tick-saving flag are left as they are.
        if (new File(pSFile).exists())
        {
            // set the savecurrenttick in the variable
            cbSavedCurrentTick = pbSavedCurrentTick;

            // current file is set
            coCurrentFile = new File(pSFile);

            try
            {
                // A running simulation is stopped and waited for before re-initialising. The
                // tick-saving flag reaches the scheduler only on this path.
                if (Scheduler.getScheduler().getRunningMode() != ERunningMode.STOP)
                {
                    // stop the current simulation
                    Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
                    Scheduler.getScheduler().waitForStop();
                    Scheduler.getScheduler().setSavedCurrentTick(cbSavedCurrentTick);
                }

                Init loInitSequence = null;

                // Each file gets one Init and one auto-reload registration. Loading the same file
                // again reuses both, so change watchers are never stacked.
                if (!coFileToCheck.containsKey(coCurrentFile))
                {
                    loInitSequence = new Init(pSFile);
                    coFileToCheck.put(coCurrentFile, loInitSequence);

                    coARManager.addResource(ResourceResolver.getInstance().resolveResourceFile(pSFile),
                            new AutoReloadOperation()
                            {
                                public boolean reloadResource( Object poResource)
                                {
                                    // The auto_reload setting is read on every change, so toggling
                                    // it takes effect without re-registering. While it is off, the
                                    // change is acknowledged with true and nothing is reloaded.
                                    if (Configuration.getBoolean("/user/scheduler/auto_reload", false))
                                    {
                                        try
                                        {
                                            // stop all previous step.
                                            Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
                                            Scheduler.getScheduler().waitForStop();

                                            // The flag read here is the one from the latest
                                            // loadFile call, not the one in effect at
                                            // registration.
                                            Scheduler.getScheduler().setSavedCurrentTick(cbSavedCurrentTick);
                                            Init loInitSequence = coFileToCheck.get((File) poResource);
                                            loInitSequence.run();
                                            // The simulation resumes and the stop action is
                                            // re-enabled only if re-initialisation succeeded.
                                            if (!loInitSequence.hasFailed())
                                            {
                                                Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
                                                Actions.getAction("simulation_stop").setEnabled(true);
                                                return true;
                                            }
                                            else
                                            {
                                                SimulatorControl.this.Error("reloading file error.");
                                                return false;
                                            }

                                        }
                                        catch (Exception e)
                                        {
                                            // fatalError ends the process, so this return is never
                                            // reached.
                                            SimulatorControl.this.fatalError("reloading file error : " + e.getMessage());
                                            return true;
                                        }
                                    }
                                    else
                                    {
                                        return true;
                                    }
                                }
                            });
                }
                else
                {
                    loInitSequence = coFileToCheck.get(coCurrentFile);
                }

                PlayPauseAction loActionPlay = (PlayPauseAction) Actions.getAction("simulation_play_pause");
                loActionPlay.setInitSequence(loInitSequence);
                // Performing the play action runs the init sequence, which is why its failure
                // state can be checked right after.
                loActionPlay.actionPerformed(null);

                // return code calculated during the perform
                if (loInitSequence.hasFailed())
                {
                    // A failed initial load ends the process.
                    fatalError(loInitSequence.getErrorMessage());
                }

                // The reload manager thread is started only once, on the first successful load.
                if (!coARManager.isAlive())
                {
                    coARManager.start();
                }

                return true;
            }
            catch (Throwable leThrowable)
            {
                // Any throwable during loading, including errors, yields false.
                System.out.println("Exception" + leThrowable.getStackTrace().toString() + " " + leThrowable.getMessage());
                return false;
            }
        }
        else
        {
            try
            {
                Error("File doesn't exist : " + pSFile);
            }
            catch (Exception e)
            {
                System.err.println("Communication error and File doesn't exist : " + pSFile);
                // If even error reporting fails, the process exits with status 1.
                System.exit(1);
            }
            return false;
        }
    }

    /**
     *
     * Load simulation settings from the given file name. pSfile. If the simulation is already running it's stopped,
     * and reinitialised from the specified file.
     *
     * @return True if the new file is loaded successfully.
     * @deprecated older version of loadFile(String, boolean): each call replaces the auto-reload
     *             watcher of the previous one, ignores /user/scheduler/auto_reload and does not stop
     *             a running simulation first.
     */
    @Deprecated
    public boolean loadFile(String pSFile)
    {
        if (new File(pSFile).exists())
        {
            try {

                    // transform file model in the init class and run it
                    coInitSequence = new Init(pSFile);
                    // The play/pause action is given the new init sequence and then triggered with
                    // no event.
                    final PlayPauseAction loActionPlay = (PlayPauseAction) Actions.getAction("simulation_play_pause");
                    loActionPlay.setInitSequence(coInitSequence);
                    loActionPlay.actionPerformed(null);

                    // print error
                    if (coInitSequence.hasFailed()) {
                        // A failed initial load ends the process here; the auto-reload watcher is
                        // never set up.
                        fatalError(coInitSequence.getErrorMessage());
                    }

                    // Create an auto reload ressource manger to restart the simulation if the model file changed.
                    // The watcher of the previous call stops, so only the file loaded last is watched.
                    if (coFileARManager != null) coFileARManager.interrupt();
                    final AutoReloadResourceManager loARManager = new AutoReloadResourceManager(1000);
                    coFileARManager = loARManager;
                    // A new watcher is created on each successful load, and it reruns the same
                    // Init when the model file changes.
                    loARManager.addResource(ResourceResolver.getInstance().resolveResourceFile(pSFile),                    		new AutoReloadOperation()
                    		{
							public boolean reloadResource(Object poResource)
                    		{
                    			try {
                    				// The scheduler must be fully stopped before Init clears and
                    				// rebuilds the entity tree.
                    				Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
                    				Scheduler.getScheduler().waitForStop();
                    				coInitSequence.run();
                    				if(coInitSequence.hasFailed()) {
                    					// A failed reload is reported without exiting and returns
                    					// false; the scheduler stays stopped.
                    					Error("reloading file error.");
                    					return false;
                    				} else {

                    					Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
                    					Actions.getAction("simulation_stop").setEnabled(true);

                    				}
                    			} catch (Exception e) {
                    				// Any exception during a reload ends the process.
                    				fatalError("reloading file error : "+e.getMessage());
                    			}

                    			return true;
                    		}
                    		});
                    		loARManager.start();
                    		// The file name is recorded once the file is loaded and watched.
                    		cSFileModel=pSFile;

                    		return true;

                } catch (Throwable e) {
                    // Any Throwable during loading, including errors, is reported and gives false.
                    Error("loading file error : " + e);
                    return false;
                }
            }
            else
            {
                try {
					// If reporting the missing file itself throws, the process exits with status
					// 1.
					Error("File doesn't exist : " + pSFile);
				} catch (Exception e) {
					System.err.println("Communication error and File doesn't exist : "+pSFile);
					System.exit(1);
				}
				return false;
            }
    }

    /**
     * Initialization sequence
     */
    private class Init
            extends InitSequence
    {

        private final String cSFile;

        Init(String pSFile)
        {
            super();
            cSFile = pSFile;
        }


        public void run()
        {

            // The base sequence runs before the scheduler and virtual machine are prepared.
            super.run();

            Scheduler loScheduler = Scheduler.getScheduler();
            VirtualMachine loVM = VirtualMachine.getInstance();

            loScheduler.setTickMode(ETickMode.VIRTUAL_TIME);


            // The virtual machine is reset before the communication renderable is added, so that
            // renderable survives the reset.
            loVM.reset();

            loVM.getScene().add(Communication.getRenderable()); // FOR SIMULATION

            // reset the entity map
            if (Entity.getRoot() != null)
            {
                // The counters restart at 0 so a reloaded tree is numbered as if loaded fresh.
                Instruction.ciCounterInstruction = 0;
                Code.ciCounterCode = 0;

                Entity.getMapEntities().clear();
                Entity.getRenderableObjects().clear();

                // The old tree's dispatch protocols no longer follow set_current_tick.
                for (ISetCurrentTickListener loListener : coEventSetCurrentTickListeners.getListeners(ISetCurrentTickListener.class))
                    coEventSetCurrentTickListeners.remove(ISetCurrentTickListener.class, loListener);

                // The old root is stopped before its children and the global maps are discarded.
                // Clearing the root lets the parser build a new one. A root left by a failed parse
                // never started, and its threads have no dispatch protocol to stop.
                if (Entity.getRoot().isActive())
                    Entity.getRoot().stop();
                Entity.getRoot().getEntityChildren().clear();
                Entity.setRoot(null);
            }

            // build the entity tree from parsing file
            try
            {
                IParser loParser = PluginsRegistry.getInstance().newInstanceByExtension(IParser.class,
                        FileToolkit.getExtension(cSFile));
                
                // fatalError ends the process, so parse is never called on a null parser.
                if (loParser == null)
                {
                    // stop the simulation
                    SimulatorControl.this.fatalError("No available parser to decode the specified file.");
                }
                
                loParser.parse(cSFile);
            }
            catch (ParseException leParse)
            {
                // Failures are recorded with setError and the root is not started. Callers read
                // the result through hasFailed and getErrorMessage.
                setError(leParse.toString());
                return;
            }
            catch (IOException leIO)
            {
                setError(leIO.toString());
                return;
            }
            catch (Exception le)
            {
                setError(le.toString());
                return;
            }

            Entity loRoot = Entity.getRoot();

            // When display_entities is set, the built tree and entity map are printed for
            // inspection.
            if (Configuration.getBoolean("/user/scheduler/display_entities"))
            {
                System.out.println("---------------------------------------");
                loRoot.printEntityTree(0);
                System.out.println("---------------------------------------");
                loRoot.printEntityMap();
            }
            // Renderables are initialised after parsing and before the root starts, so they cover
            // the new entities.
            Communication.getInstance().initRenderable();

            loRoot.start();
        }
    }

    /**
     * @param piTimeBetweenTick the ciTimeBetweenTick to set
     */
    public void setTimeBetweenTick( int piTimeBetweenTick)
    {
        ciTimeBetweenTick = piTimeBetweenTick;
        // Written to the key read by getTimeBetweenTick, so the new delay is the one used.
        Configuration.set("/user/chronogram/refresh-delay", piTimeBetweenTick);
    }

    /**
     * @return the delay between two steps in ms: /user/chronogram/refresh-delay (set by -pause
     * and the preferences tab) when present, else ciTimeBetweenTick
     */
    public int getTimeBetweenTick()
    {
        return Configuration.getInt("/user/chronogram/refresh-delay", ciTimeBetweenTick);
    }

    public boolean boot()
    {
        // Boot reloads the last loaded file with the tick counter reset. It returns false if no
        // file has been loaded yet.
        if (coCurrentFile != null)
            return loadFile(coCurrentFile.getPath(), false);

        return false;
    }
}
