package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.ellidiss.entity.IEntity;

import java.util.EventObject;

/**
 * The EventObject source is the data port that fires. coParent is that port's parent, coSource
 * the port that fed it, if any.
 */
public class DataPortEvent extends EventObject
{
	static final long serialVersionUID = 0;
	public IEntity coParent = null;
	public IEntity coSource = null;
	public String  cSParameter = null;

	/**
	 * Constructor.
	 * @param poEntity : the port that fires
	 * @param poParent : the port's parent
	 * @param pSParameter : the value sent
	 * @param poSource : the port that fed it, or null
	 */
	public DataPortEvent(IEntity poEntity, IEntity poParent, String pSParameter, IEntity poSource)
	{
		super(poEntity);

		this.coParent = poParent;
		this.cSParameter = pSParameter;
		this.coSource = poSource;
	} // end CTor
} // end class
