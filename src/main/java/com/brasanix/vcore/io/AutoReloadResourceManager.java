package com.brasanix.vcore.io;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread (daemon) qui surveille des fichiers : a chaque periode, il relit leur date de
 * modification et lance l'operation de ceux qui ont change. Les fichiers peuvent etre ajoutes
 * avant ou apres start().
 */
public class AutoReloadResourceManager extends Thread
{
	/** Periode de surveillance en ms. */
	protected final long                       clPeriod;

	/** Fichiers surveilles. */
	private final Map<File, WatchedResource>   coResources      = new ConcurrentHashMap<File, WatchedResource>();

	/**
	 * @param plPeriod periode de surveillance en ms
	 */
	public AutoReloadResourceManager(long plPeriod)
	{
		super("AutoReloadResourceManager");
		this.clPeriod = plPeriod;
		this.setDaemon(true);
	}

	/**
	 * Surveille un fichier a partir de sa date de modification actuelle. Un fichier deja surveille
	 * prend la nouvelle operation.
	 * @param poFile le fichier
	 * @param poOperation l'operation lancee quand il change
	 */
	public void addResource(File poFile, AutoReloadOperation poOperation)
	{
		this.coResources.put(poFile, new WatchedResource(poOperation, poFile.lastModified()));
	}

	/**
	 * Boucle de surveillance, jusqu'a l'interruption du thread.
	 */
	@Override
	public void run()
	{
		while( true )
		{ // Each period

			try
			{ // Wait

				Thread.sleep(this.clPeriod);
			} catch( InterruptedException leInterrupted )
			{ // Stop

				return;
			} // end try catch

			for( Map.Entry<File, WatchedResource> loEntry : this.coResources.entrySet() )
			{ // Check

				long llModified = loEntry.getKey().lastModified();
				// A file missing at this moment (0: being rewritten) is checked again at the
				// next period.
				if( llModified != 0 && llModified != loEntry.getValue().clLastModified )
				{ // Changed

					loEntry.getValue().clLastModified = llModified;
					loEntry.getValue().coOperation.reloadResource(loEntry.getKey());
				} // end if
			} // end for
		} // end while
	}

	/**
	 * Operation et derniere date connue d'un fichier surveille.
	 */
	private static class WatchedResource
	{
		/** Operation lancee au changement. */
		final AutoReloadOperation              coOperation;

		/** Derniere date de modification vue. */
		volatile long                          clLastModified;

		/**
		 * @param poOperation operation lancee au changement
		 * @param plLastModified date de modification actuelle
		 */
		WatchedResource(AutoReloadOperation poOperation, long plLastModified)
		{
			this.coOperation    = poOperation;
			this.clLastModified = plLastModified;
		}
	} // end class
} // end class
