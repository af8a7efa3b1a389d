/*
 * Listener that SimulatorControl.setCurrentTick notifies when a new tick is requested.
 */
package com.brasanix.ellidiss.simulator;

import java.util.EventListener;

public interface ISetCurrentTickListener extends EventListener
{

    /**
     * Called for each registered listener, the one added last first, with one shared event.
     */
    void onSetCurrentTick( SetCurrentTickEvent poEvent);
}
