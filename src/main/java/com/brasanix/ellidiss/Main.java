package com.brasanix.ellidiss;

import com.brasanix.ellidiss.communication.ChannelNamedPipe;
import com.brasanix.ellidiss.communication.ChannelSocket;
import com.brasanix.ellidiss.communication.Communication;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.gui.MainSettingsPreferenceTab;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.ERunningStatus;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.DefaultWindow;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.ViewportContainer;
import com.brasanix.vagent.render.gui.actions.Actions;
import com.brasanix.vagent.render.gui.actions.PreferencesAction;
import com.brasanix.vagent.spi.Registry;
import com.brasanix.vcore.util.AbstractMain;
import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;
import com.brasanix.vcore.util.version.SoftwareVersion;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Cette classe gere le lancement de l'execution de toute la simulation
 * ainsi que la Thread de gestion du clavier
 *
 */
public class Main extends AbstractMain
{
	protected String                         cSFile           = "";

	private Main(SoftwareVersion poVersion)
	{
		super(poVersion);
	}

	/**
	 * Cette classe herite de PrintStream et surcharge les methodes de print et println de maniere a les rendre "vides"
	 * Ceci permet d'empecher 
	 * 	a System.out d'afficher sur la console
	 *  et de donner l'illusion de ne pas voir les systems println dans la console
	 *
	 */
	private class InterceptorSystemOutPrintln extends PrintStream {

		/**
		 * Constructeur par défaut, permet d'instancier la classe
		 * @param pout flux de sortie encapsule
		 */
		public InterceptorSystemOutPrintln(OutputStream pout)
		{
			// Autoflush is on for anything that still reaches the wrapped stream.
			super(pout, true);
		}

		/**
		 * Surcharge de la methode print
		 * Pour ne rien afficher lorsque la fonction est appelee
		 */
		public void print(String s)	{}
		public void print(boolean b){}
		public void print(char c){}
		public void print(char[] s){}
		public void print(double d)	{}
		public void print(float f){}
		public void print(int i){}
		public void print(long l){}
		public void print(Object obj){}

		/**
		 * Surcharge de la methode println
		 * Pour ne rien afficher lorsque la fonction est appelee
		 */
		public void println(String s){}
		public void println(boolean b){}
		public void println(char c){}
		public void println(char[] s){}
		public void println(double d){}
		public void println(float f){}
		public void println(int i){}
		public void println(long l){}
		public void println(Object obj){}
	} // end InterceptorSystemOutPrintln

	/**
	 * Cette classe permet de creer un nouveau Thread qui va assurer
	 * la gestion de l'ecoute du clavier puis l'affichage des methodes selon les touches tapees
	 *
	 */
	class KeyboardManager extends Thread
	{
		InputStreamReader reader = new InputStreamReader (System.in);
		final Scheduler loScheduler = Scheduler.getScheduler();

		/**
		 * Permet de retranscrire les entrees clavier  
		 */
		public void run()
		{
			try
			{
				int i         = 1;

				BufferedReader loBufferedReader = new BufferedReader(reader);
				boolean lbSnapShot = false;

				// i never changes, so the loop only ends through System.exit or an exception.
				while(i==1)
				{ // Thread d'attente clavier

					// A line is read only when one is ready, so the loop keeps checking the
					// pending snapshot while no key is typed.
					if( loBufferedReader.ready() )
					{
						String key = loBufferedReader.readLine();

						if( "s".equals(key) || "S".equals(key) )
						{ // Exit

							System.out.println("SIMULATOR EXIT.");
							System.exit(0);
						} // end if

						if( loScheduler.getRunningStatus() == ERunningStatus.RUNNING )
						{ // Running

							if( "p".equals(key) || "P".equals(key) )
							{ // Pause

								loScheduler.setRunningMode(ERunningMode.PAUSE);
								System.out.println("SIMULATOR PAUSED ('r' to resume)");
							} // end if

							if( "f".equals(key) || "F".equals(key) )
							{ // File

								// 'f' only asks for a pause. The snapshot below is written once
								// the scheduler reports PAUSING, which may be on a later pass.
								loScheduler.setRunningMode(ERunningMode.PAUSE);
								lbSnapShot = true;
							} // end if
						} // end if

						if( loScheduler.getRunningStatus()==ERunningStatus.PAUSING )
						{ // Paused

							if( "r".equals(key) || "R".equals(key) )
							{ // Resume

								loScheduler.setRunningMode(ERunningMode.RUN);
							} // end if
						} // end if
					} // end if

					if( lbSnapShot && loScheduler.getRunningStatus() == ERunningStatus.PAUSING )
					{ // File

						StringBuffer lSSnapShot = new StringBuffer();
						Entity.getRoot().snapShot(lSSnapShot);

						// Overwrites chronogramme.txt in the working directory on every snapshot.
						FileWriter writer = new FileWriter("./chronogramme.txt");
						writer.write("THREAD STATE SUSPENDED         : .\n");
						writer.write("THREAD STATE RUNNING           : |\n");
						writer.write("THREAD STATE READY             : _\n");
						writer.write("THREAD STATE AWAITING_RETURN   : *\n");
						writer.write("THREAD STATE AWAITING_RESOURCE : ~\n\n");

						writer.write(lSSnapShot.toString());
						writer.close();

						System.out.println("FILE SAVE 'chronogramme.txt' ('r' to resume)");
						lbSnapShot = false;

					} // end if
				} // end while

			} catch(IOException e){
				System.out.println("Keyboard manager IOException : "+e.getMessage());
				System.exit(0);
			}  finally {
				// finally runs after any exit from the try, including unchecked exceptions, so
				// this thread always ends the whole process.
				System.out.println("Keyboard manager Exception");
				System.exit(0);
			} // end finally
		} // end run
	} // end class

	@Override
	protected void execute(String[] paSArgs, Switch[] paoTokens)
	{
		super.execute(paSArgs, paoTokens);

		// The "pause" switch defaults to 500 ms. Only a positive value overrides the chronogram
		// refresh delay.
		int liValue = Configuration.getInt("/commandline/pause");
		if( liValue > 0 )
		{ // Pause

			Configuration.set("/user/chronogram/refresh-delay", liValue);
		} // end if

		// Both socket ports must be non-zero. The pipe check below is independent, so both
		// channels may be added.
		if( Configuration.getInt("/user/communication/socket/port_command") != 0 &&
			Configuration.getInt("/user/communication/socket/port_data") != 0 )
		{ // Communication

			Communication.getInstance().addChannel(new ChannelSocket());
		} // end if

		if( Configuration.getString("/user/communication/pipe/read") != null &&
			Configuration.getString("/user/communication/pipe/write") != null )
		{ // Pipe

			Communication.getInstance().addChannel(new ChannelNamedPipe());
		} // end if

		// Started only after every configured channel has been added.
		Communication.getInstance().startCommunication();

		if( Configuration.getBoolean("/user/scheduler/keyboard") )
		{ // Keyboard

			new KeyboardManager().start();
		} // end if

		if( Configuration.getBoolean("/user/scheduler/display_out_console", true) )
		{ // Console

			VirtualMachine   loVM             = VirtualMachine.getInstance();
			Registry         loRegistry       = Registry.getRegistry();
			ISceneViewport   loSceneViewport  = loRegistry.createSceneViewport("Text");

			if( loSceneViewport == null )
			{ // Out

				System.err.println("Avertissement : Aucun viewport Text disponible sur le systeme - L'affichage Texte sera desactive");
			} else {

				loSceneViewport.setScene(loVM.getScene());

				ViewportContainer loVPContainer = new ViewportContainer();

				if( loVPContainer.addViewportToBack(loSceneViewport) == false )
				{ // Erreur

					System.err.println("Avertissement : Le viewport utilise une technologie non disponible sur le systeme" );

				} else {

					// Any reflective failure is ignored, leaving the viewport without a text
					// output component.
					try
					{ // Write the result in a text component

						Class<?> loClass = Class.forName("com.brasanix.vagent.render.gui.StreamTextComponent");
						IRenderComponent loTextComponent =
							loRegistry.createRenderComponent(loClass, new String[]{ "GenericText" } );

						if( loTextComponent != null )
						{ // Write

							// System.out is still the real console stream here, because the
							// interceptor is installed only in the other branch.
							loClass.getMethod("setStream", new Class[] { java.io.OutputStream.class } ).invoke(loTextComponent, new Object[] { System.out });
							loTextComponent.setViewports(loVPContainer);
						} // end if
					} catch( Exception ex ) { // nothing to do
					} // end try catch
				} // end if
			} // end if
		} else { // end if

			// Only the overridden print/println overloads are silenced. Direct write calls still
			// reach the wrapped stream, and System.err is unaffected.
			System.setOut (new InterceptorSystemOutPrintln (System.out));
		} // end if

		if( Configuration.getBoolean("/commandline/gui") )
		{ // Window

			// Opened before the model loads, so that the status bar hears the first mode changes.
			((PreferencesAction) Actions.getAction("simulation_prefs")).addPreferenceTab(new MainSettingsPreferenceTab());
			new DefaultWindow(getSoftwareInfo().getName()).setVisible(true);
		} // end if

		try
		{ // Charge ElliDiss file

			List<String> loTokens = Configuration.getCommandLineExtraTokens();
			for( String loToken : loTokens )
			{ // Get Files

				// Tokens containing '=' are skipped. Only the first token without '=' is loaded,
				// and later files are ignored.
				if( loToken.indexOf('=') == -1 )
				{ // First file only

					SimulatorControl.getInstance().loadFile(loToken, false);
					break;
				} // end if
			} // end for
		} catch( Throwable leThrowable )
		{ // Une erreur est survenue

			// Catches Throwable, so errors as well as exceptions during loading go to fatalError.
			SimulatorControl.getInstance().fatalError("Error : "+leThrowable.getLocalizedMessage());
		} // end try catch
	} // end execute

	/**
	 * Fonction principale de la classe
	 * @param paSArgs arguments de la ligne de commande
	 */
	static public void main(String[] paSArgs)
	{
		// Chargement de la version du logiciel
		SoftwareVersion loSoftwareVersion = new SoftwareVersion();

		try
		{ // Loading version

			// A missing or unreadable version descriptor ends in InternalError, so the program
			// does not start.
			XMLReader loXMLReader = XMLReaderFactory.createXMLReader();
			loXMLReader.setContentHandler(
				new DefaultChainedHandlersManager(loSoftwareVersion.fromXML()) );
			loXMLReader.parse(
				new InputSource(ClassLoader.getSystemResourceAsStream(
					"META-INF/version/softwaredescriptor.xml") )
			);
		} catch(Exception leSAX) {
			// Demarrage impossible
			throw new InternalError("Software corrupted."+leSAX);
		} // end try catch

		(new Main(loSoftwareVersion)).execute(
			paSArgs,
			new Switch[]
           	{
				new ValuedSwitch("pause",
								 "Indique le delai d'attente entre deux pas de simulation en ms",
								 Integer.class, new Integer(500)
				),
				new Switch("gui", "Ouvre la fenetre de controle de la simulation"),
            }
		);
	} // end main
} // end class
