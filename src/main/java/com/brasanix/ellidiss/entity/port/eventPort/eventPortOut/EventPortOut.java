package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.outputTime.Completion;
import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.entity.port.outputTime.Start;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.xml.sax.SAXException;

/**
 * Classe EventPortOut
 * 
 * Gestion des places de sortie de type evenement
 */
public class EventPortOut extends EventPort {

	/**
	 * Output mode, set by processProperties or setOutputTime. enable() calls transmits() on it, so
	 * it must be set before the port is enabled.
	 */
	protected IOutputTime coOutputTime = null;

	// ancien état et état actuel
	protected String cSParameterOld = "";
	protected String cSParameter = "";

	protected boolean cbThreadJustComplete = false; // Indique un fin de traitement dans le thread

	// Constructeur
	public EventPortOut(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	// returns if event port is enable for a token or not (without delay)
	@Override
	public boolean isEnable() {
		// Any non-empty parameter counts as enabled, including "0". Only the empty string set by
		// disable() means the port is inactive.
		return "".equals(this.cSParameter) ? false : true;
	}

	// setter
	public void setOutputTime(IOutputTime poOutputTime) {
		this.coOutputTime = poOutputTime;
	}

	// enables event port for a token
	public void enable(String pSParameter) {
		// ancien paramètre
		this.cSParameterOld = this.cSParameter;
		// On change d'état (valeur aléatoire si le paramètre est rand)
		if ("rand".equals(pSParameter)) {
			int min = 1;
			int max = 5;
			Random r = new Random();
			// nextInt(max - min) returns 0 to 3, so a "rand" parameter becomes 1 to 4. The value 5
			// is never drawn.
			this.cSParameter = Integer.toString(min + r.nextInt(max - min));
		} else
			this.cSParameter = pSParameter;

		// Changement de l'état affiché
		this.fireChangeState();
		// The old state is saved before the change so that the trace reads [old]->[new].
		this.fireEvent("PORT " + this.getClass().getSimpleName().toLowerCase() + " [" + this.getOldState() + "]->["
				+ this.getNewState() + "]");

		// Transmet le jeton à la transition ou la ressource en entrée de l'arc par
		// le biais ou non d'un arc
		this.coOutputTime.transmits();
	}

	// disables event port for a token
	public void disable() {
		// ancien paramètre
		this.cSParameterOld = this.cSParameter;

		// On change d'état
		this.cSParameter = "";

		// Changement de l'état affiché
		this.fireChangeState();
		this.fireEvent("PORT " + this.getClass().getSimpleName().toLowerCase() + " [" + this.getOldState() + "]->["
				+ this.getNewState() + "]");
	}

	public String getParameter() {
		return this.cSParameter;
	}

	/**
	 * Notifie les ecouteurs des changements d'etat de cette place d'evenements
	 */
	public void fireEventPort() {
		this.fireEventPort(this.cSParameter);
	}

	/**
	 * Notifie les ecouteurs des changements d'etat de cette place d'evenements d'une
	 * nouvelle valeur
	 * 
	 * @param pSParameter Parametre transmis aux ecouteurs
	 */
	public void fireEventPort(String pSParameter) {
		Object[] laoListeners = this.coEventPortListeners.getListenerList();
		EventPortEvent loEvent = null;

		// The listener list holds (class, listener) pairs, so the loop steps by two and reads the
		// listener at i + 1. Walking backwards notifies the last registered listener first.
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i] == IEventPortListener.class) {
				if (loEvent == null)
					loEvent = new EventPortEvent(this, this.getParent(), pSParameter, null); // N'a besoin d'etre instancie que si une occurence en a besoin

				((IEventPortListener) laoListeners[i + 1]).onEventPort(loEvent);
			}
		}
	}

	// Methodes de gestion de l'execution avec le controleur parent IThread
	/**
	 * Execute le traitement à effectuer au tir
	 */
	@Override
	public void beginTick() {
		// The parent must be a SimpleThread, or the cast fails.
		SimpleThread loThread = (SimpleThread) this.getParent();

		// Si le port est actif, on le désactive
		if (this.isEnable()) {
			// An output stays enabled for a single tick and is cleared at the start of the next
			// one.
			this.disable(); // on repasse à 0 le transmitter

			if (this.coOutputTime instanceof Start) { // Les valeurs stockées ne sont supprimées que si le mode est en DEMARRAGE
				loThread.getStoredPortOutValues().remove(this.getId());
			}
		}

		// Dans le cas où la transition vient de sortir et que le mode est
		// COMPLETION, on émet les valeurs stockées
		if (this.cbThreadJustComplete) {
			// In Completion mode endTick set the flag, so stored values go out one tick after the
			// thread completes. They are then removed so they are not sent twice.
			this.coOutputTime.output(loThread.getStoredPortOutValue(this.getId()));
			loThread.getStoredPortOutValues().remove(this.getId());
			this.cbThreadJustComplete = false;
		}
	}

	/**
	 * Execute le traitement à effectuer à la fin du tir
	 */
	@Override
	public void endTick() {
		SimpleThread loThread = (SimpleThread) this.getParent();

		// Dans le cas où la transition vient de sortir et que le mode est
		// COMPLETION
		if (loThread.isJustComplete()) {
			if (this.coOutputTime instanceof Completion) {
				// Only Completion mode defers output. In Start mode the values already went out in
				// enable() through transmits().
				this.cbThreadJustComplete = true;
			}
		}
	}

	/**
	 * Renvoie l'ancien etat de ce port
	 * 
	 * @return ancien état du port
	 */
	@Override
	public String getOldState() {
		return this.cSParameterOld;
	}

	/**
	 * Renvoie le nouvel etat de ce port
	 * 
	 * @return nouvel état du port
	 */
	@Override
	public String getNewState() {
		return this.cSParameter;
	}

	// Methodes internes
	/**
	 * Traite les proprietes de la place
	 * 
	 * @throws NumberFormatException, SAXException
	 */
	@Override
	public void processProperties() throws NumberFormatException, SAXException {
		super.processProperties();

		HashMap<String, ArrayList<String>> loProperties = this.getProperties();

		// On traite les propriétés de ce port
		for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ArrayList<String>> e = it.next();
			ArrayList<String> loValues = e.getValue();
			// When a property is given several times, only the last value counts. It is
			// upper-cased to build the plugin name, e.g. "start" gives OUTPUT_TIME_START.
			String lSValue = loValues.get(loValues.size() - 1).toUpperCase();

			// Moment de sortie du port
			if ("output_time".equals(e.getKey()
					.toLowerCase())) {
				// On instancie une classe en fonction du type de time du port
				this.coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,
						"OUTPUT_TIME_" + lSValue);

				// An unknown output_time value fails parsing instead of falling back to the
				// default.
				if (this.coOutputTime == null) {
					throw new SAXException(
							"Unknowned type or no plugin found for EventPortOut output_time property." + "'" + lSValue
									+ "' for '" + this.getId() + "'");
				}
			}
		}

		// Attribution par défaut du output time
		if (null == this.coOutputTime) {
			// Without an output_time property the port uses the OUTPUT_TIME_COMPLETION plugin.
			this.coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,
					"OUTPUT_TIME_COMPLETION");
		}

		// On transmet au controleur le port
		this.coOutputTime.setPortOut(this);
	}

}
