package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vagent.DefaultRenderable;

/**
 * Renderable object of an entity, base of the entity renderables that give a tool tip text.
 * No rendering is attached: it draws nothing.
 */
public class 
RenderableEntity extends DefaultRenderable<IEntity>
{
	/**
	 * Line separator of the tool tip texts.
	 */
	public static final String ENTITY_LINESEP_STR = System.getProperty("line.separator");

	/**
	 * Constructor.
	 * 
	 * @param poEntity : the rendered entity
	 */
	protected 
	RenderableEntity( IEntity poEntity )
	{
		super(poEntity);
	}

	/**
	 * @return the rendered entity
	 */
	public IEntity
	getEntity()
	{
		return getInternalData();
	}

	/**
	 * Tool tip information: the entity's type and name, one line.
	 * @return the text
	 */
	public String
	getToolTipInformation()
	{
		return new StringBuilder( getEntity().getType() ).append(" : ").append( getEntity().getName() )
				.append(ENTITY_LINESEP_STR).toString();
	}

}
