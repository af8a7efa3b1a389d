/*
 * Callback that Connection implements to receive notifications from its source port.
 */
package com.brasanix.ellidiss.entity.port.eventPort;

import java.util.EventListener;

public interface IEventPortListener extends EventListener
{
  public void onEventPort(EventPortEvent poEvent);
}
