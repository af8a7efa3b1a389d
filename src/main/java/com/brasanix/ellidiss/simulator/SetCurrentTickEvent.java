package com.brasanix.ellidiss.simulator;

public class SetCurrentTickEvent
{

    public long clNewTick;

    public long clCurrentTick;

    /**
     * Constructs a new event.
     * 
     * @param plNewTick
     *     newtick set by the user
     */
    public SetCurrentTickEvent( SimulatorControl simulatorControl, long CurrentTick, long plNewTick )
    {
        // Holds the tick at the moment of the request and the requested tick. Creating the event
        // prints both to standard output.
        clNewTick = plNewTick;
        clCurrentTick = CurrentTick;
        System.out.println("__INFO__ :: CurrentTick -> " + CurrentTick);
        System.out.println("__INFO__ :: NewTick -> " + plNewTick);

    }

}
