package com.brasanix.vcore.io;

/**
 * Operation lancee par un AutoReloadResourceManager quand une ressource surveillee a change.
 */
public interface AutoReloadOperation
{
	/**
	 * Recharge la ressource qui a change.
	 * @param poResource la ressource (le File enregistre par addResource)
	 * @return true si le changement est pris en compte, false si le rechargement a echoue ; dans
	 * les deux cas, l'operation est relancee au prochain changement seulement
	 */
	public boolean reloadResource(Object poResource);
} // end interface
