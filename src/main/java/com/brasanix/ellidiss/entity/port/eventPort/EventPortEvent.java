/*
 * Carries one event port notification: the firing entity as the EventObject source, its parent, a
 * parameter string such as "!", "<" or ">", and an originating entity.
 */
package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.IEntity;

import java.util.EventObject;

public class EventPortEvent extends EventObject
{
  static final long serialVersionUID = 0;
  public IEntity coParent = null;
  public IEntity coSource = null;
  public String  cSParameter = null;
  
  public EventPortEvent(IEntity poEntity, IEntity poParent, String pSParameter, IEntity poSource)
  {
    super(poEntity);
    
    this.coParent = poParent;
    this.cSParameter = pSParameter;
    this.coSource = poSource;
  }
}
