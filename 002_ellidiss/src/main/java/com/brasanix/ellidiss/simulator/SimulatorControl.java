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

public class SimulatorControl {

    /* ****************************************** *
     * MEMBERS                                    *
     * ****************************************** */
    /**
     * Time in millisecond between two steps.
     */
    protected int     ciTimeBetweenTick  = 500;

    /**
     * Contains Filename of the model, set by the load method.
     */
    protected String cSFileModel         = "";

    //Action d'initialisation
    private Init                         coInitSequence;

    // Ressource manager with
    // automatique reload capability.
    final AutoReloadResourceManager coARManager = new AutoReloadResourceManager(1000);

    /* ****************************************** *
     * SINGLETON                                  *
     * ****************************************** */
    private static final SimulatorControl coSimulatorControl = new SimulatorControl();

    public static SimulatorControl getInstance()
    {
        return coSimulatorControl;
    }

    private SimulatorControl()
    {
        // A value of 0 means the entry is unset, and the 500 ms default is kept.
        final int timetick = Configuration.getInt("/user/scheduler/timetick");
        if (timetick != 0) {
            ciTimeBetweenTick = timetick;
        }
        Scheduler.getScheduler().addControlerListener(new SchedulerAdapter()
                {
                    @Override
                    public void stepBegun(final SchedulerEvent poEvent)
                    {
                    }

                    /**
                     * Waits the configured time between two steps.
                     */
                    @Override
                    public void stepEnded(final SchedulerEvent poEvent)
                    {
                        // Blocks the scheduler after every step for the current tick delay. An
                        // interrupt only shortens the wait and is not passed on.
                        try {
                                Thread.sleep(SimulatorControl.getInstance().getTimeBetweenTick());
                        }
                        catch (final InterruptedException e) {
                            // ignore
                        }
                    }
                });
    }

    /* ****************************************** *
     * PUBLIC METHODS                             *
     * ****************************************** */
    public void fatalError(String pSError)
    {
        // If sending the message fails, the text printed below reports the communication failure
        // instead of the original error.
        try {
            Communication.getInstance().writeMessage("Simulator fatal error (simulator stopped) : " + pSError);
        } catch (Exception e) {
            pSError = "Communication error :" + e.getMessage();
        }
        final String lSLineSep = System.getProperty("line.separator");
        final StringBuffer lSBuffer = new StringBuffer();
        lSBuffer.append(lSLineSep)
                .append(Resources.getString(AbstractMain.class, "fatal_error"))
                .append(" : ").append(lSLineSep)
                .append(pSError);

        System.err.println(lSBuffer);
        // Ends the whole process with status 1, so nothing after a call to this method runs.
        System.exit(1);
    }

    /**
     * Same reporting as fatalError, but the process keeps running.
     */
    public void Error(String pSError) {
        try {
            Communication.getInstance().writeMessage("Simulator fatal error (simulator stopped) : " + pSError);
        } catch (Exception e) {
            pSError = "Communication error :" + e.getMessage();
        }
        final String lSLineSep = System.getProperty("line.separator");
        final StringBuffer lSBuffer = new StringBuffer();
        lSBuffer.append(lSLineSep)
                .append(Resources.getString(AbstractMain.class, "fatal_error"))
                .append(" : ").append(lSLineSep)
                .append(pSError);

        System.err.println(lSBuffer);
    }


    /**
     * Pauses the running simulation.
     *
     * @return True if the running simulation is paused.
     */
    public boolean pause()
    {
        // Only a RUNNING scheduler is paused; any other status returns false with no change.
        if (Scheduler.getScheduler().getRunningStatus() == ERunningStatus.RUNNING) {
            Scheduler.getScheduler().setRunningMode(ERunningMode.PAUSE);
            return true;
        }
        return false;
    }

    /**
     * Resumes the paused simulation.
     *
     * @return True if the paused simulation is resumed.
     */
    public boolean resume()
    {
        // Only a scheduler in PAUSING status is resumed.
        if (Scheduler.getScheduler().getRunningStatus() == ERunningStatus.PAUSING) {
            Scheduler.getScheduler().setRunningMode(ERunningMode.RUN);
            return true;
        }
        return false;
    }

    /**
     * force kill the application
     */
    public void stop(){
        System.exit(0);
    }

    /**
     *Generate version info
     *
     * @return the software name, version and build number
     */
    public String getVersion()
    {
            String szVERSION=AbstractMain.getSoftwareInfo().getName()+" "+AbstractMain.getSoftwareInfo().getVersion().getVersion()+" "+AbstractMain.getSoftwareInfo().getVersion().getBuildNumber();
            return szVERSION;
    }

    /**
     *
     * Reloading the model is not supported.
     *
     * @return always false
     */
    public boolean reloadFile(){
        return false;
   }


    /**
     *
     * Load simulation settings from the given file name. pSfile. If the simulation is already running it's stopped,
     * and reinitialised from the specified file.
     *
     * @return True if the new file is loaded successfully.
     */
    public boolean loadFile(String pSFile)
    {
        final File file = new File(pSFile);

        if (file.exists())
        {
            try {

                    // The file name is recorded before loading, so it is kept even if the load
                    // fails.
                    cSFileModel=pSFile;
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
                    final AutoReloadResourceManager loARManager = new AutoReloadResourceManager(1000);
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

                    		return true;

                } catch (Throwable e) {
                    // Any Throwable during loading, including errors, is reported to the caller
                    // only as false.
                    return false;
                }
            }
            else
            {
                try {
					// If reporting the missing file itself throws, the process exits with status
					// 1.
					Error("File doesn't exist : " + pSFile);
				} catch (Exception e1) {
					System.err.println("Communication error and File doesn't exist : "+pSFile);
					System.exit(1);
				}
				return false;
            }
    }

    public void setTimeBetweenTick(int piTimeBetweenTick) {
        ciTimeBetweenTick = piTimeBetweenTick;
    }

    public int getTimeBetweenTick() {
        return ciTimeBetweenTick;
    }

    /* ****************************************** *
     * PRIVATE CLASSES                            *
     * ****************************************** */
    /**
     *Class the implements the initialization of the simulation
     */
    private class Init extends InitSequence{
        // File to read
        private final String cSFile;

        // Constructor
        Init(final String pSFile) {
            cSFile=pSFile;
        }

        public void run()
        {
            // Parent initialisation runs before the virtual machine and entities are reset.
            super.run();

            final Scheduler loScheduler = Scheduler.getScheduler();
            final VirtualMachine loVM = VirtualMachine.getInstance();

            // Set the tick mode for virtual time simulation.
            loScheduler.setTickMode(ETickMode.VIRTUAL_TIME);

            // Clean up all previous simulation data.
            loVM.reset();

            //Clear entities
            if(Entity.getRoot() != null)
            {
                    // Instruction and code counters restart from 0 only when a previous model was
                    // loaded.
                    Instruction.ciCounterInstruction = 0;
                    Code.ciCounterCode = 0;
                    Entity.getMapEntities().clear();
                    Entity.getRoot().getEntityChildren().clear();
                    Entity.setRoot(null);
            }

            try {
                // The parser is chosen by the file extension through the plugin registry.
                final IParser loParser = PluginsRegistry.getInstance().newInstanceByExtension(IParser.class, FileToolkit.getExtension(cSFile));
                if( loParser == null ) {
                    SimulatorControl.this.fatalError("No available parser to decode the specified file.");
                }

                loParser.parse(cSFile);


            } catch (final ParseException leParse) {
                // On any parse or I/O failure, the error text is stored and the method returns.
                // The scheduler is then not switched to RUN.
                setError(leParse.toString());
                return;
            } catch (final IOException leIO) {
                setError(leIO.toString());
                    return;

            } catch (final Exception le) {
                setError(le.toString());
                return;
            }

           // From here on, the root entity is expected to have been set by the parser.
           final Entity root = Entity.getRoot();
           System.out.println("---------------------------------------");
           root.printEntityTree(0);
           System.out.println("---------------------------------------");
           root.printEntityMap();
           root.start();

            try {
                // Waits one second after starting the root entity before setting the scheduler to
                // RUN.
                Thread.sleep(1000);
            } catch (final InterruptedException ex) {}

            loScheduler.setRunningMode(ERunningMode.RUN);
            Actions.getAction("simulation_stop").setEnabled(true);

        }


    }
}
