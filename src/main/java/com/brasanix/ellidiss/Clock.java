package com.brasanix.ellidiss;

/**
 * Cette classe permet de definir un top horloge pour l'execution des cycles CPU et SCHEDULER
 *
 */
public class Clock
{

    public static int ciValue   = 10;
    public static int ciCounter = 0;
    public static boolean cbTick  = false;

    /**
     * Constructeur par défaut
     */
    public Clock()
    {
    } // end CTor

    /**
     * Permet de repositionner le compteur a 0 et de passer le tick a faux
     */
    public static void reset()
    {
        ciCounter  = 0;
        cbTick = false;
    } // end reset

    /**
     * Test si un top horloge
     *
     * @return vrai si horloge activée
     */
    public static boolean isTick()
    {
        return cbTick;
    } // end isTick

    /**
     * Permet d'incrémenter le compteur. Ce dernier active l'horloge lorsqu'il atteint ciValue
     */
    public static void plus()
    {
        // Post-increment compares the old value, so with ciValue 10 the tick turns true on the
        // 11th call after reset. The counter keeps rising and the tick stays true until reset.
        if( ciCounter++ == ciValue )
        {
            cbTick = true;
        } // end if
    } // end plus
} // end class
