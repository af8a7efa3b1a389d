package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * RequireResource
 * 
 * Place sortante de demande de ressource
 */
public class RequireResource extends EventPortOut{
	
	// Constructeur
	public RequireResource( IPluginDescriptor poDescriptor ) {
		super( poDescriptor );
	}
	
	@Override
	public void enable(String pSParameter) {
		super.enable(pSParameter);
		// Listeners get the new parameter here, on top of any notification already sent by the
		// output mode's transmits().
		this.fireEventPort();
	}
	
	/**
	 * Recupere la liste des ressources en reponse du enable de l'outport
	 * @return ArrayList<SimpleResource> 
	 */
	protected ArrayList<SimpleResource> getDestinationsResource() {
		ArrayList<SimpleResource> luDestinationsResource = new ArrayList<SimpleResource>();
		
		// The list mixes listener classes and listeners. The instanceof test keeps only
		// connections, and only the first connection found is used.
		for( Object lObjet: this.coEventPortListeners.getListenerList() ) {
			if( lObjet instanceof Connection ) {
				// On determine les ressources de destination
				luDestinationsResource = ((Connection)lObjet).getDestinationsResource();
				break;
			}
		}
		// Returns an empty list, never null, when no connection is registered.
		return luDestinationsResource;
	}
		
	/**
	 * Renvoie la valeur de la ressource affectee a cet outport
	 * @return La valeur de la premiere ressource associee, ou null s'il n'y en a pas
	 */
	public String getValue() {
		String lSValue = null;
		ArrayList<SimpleResource> loResources = this.getDestinationsResource();

		// On lit la valeur si une ressource est presente
		if( !loResources.isEmpty() ) {
			SimpleResource loResource = loResources.get(0);
			// With several resources only the first is read, while setValue writes to all of them.
			lSValue = loResource.getValue();
		}
		return lSValue;
	}
	
	/**
	 * Attribue une valeur dans la ressource affectee a cet outport
	 */
	public void setValue(String pSValue) {
		for(SimpleResource loResource: this.getDestinationsResource()){
			// On affecte toutes les valeurs si les ressources sont présentes
			loResource.setValue(pSValue);
		}
	}

}
