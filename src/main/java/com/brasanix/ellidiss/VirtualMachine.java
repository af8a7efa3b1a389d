package com.brasanix.ellidiss;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.Scene;
import com.brasanix.vcore.util.Configuration;

/**
 * Classe singleton pour la gestion de la machine virtuelle
 *
 */
public final class VirtualMachine
{
    /**
     * Eager singleton. The Scene exists as soon as the class is loaded.
     */
    private static final VirtualMachine coInstance      = new VirtualMachine();
    
    protected final Scene         coScene;

    public static VirtualMachine getInstance()
    {
        return coInstance;
    } // end getInstance()

    /**
     * Constructeur par défaut, permet d'instancier la classe VirtualMachine
     */
    private VirtualMachine()
    {
        coScene     = new Scene();
    } // end CTor

    public boolean getDisplayExecUnit()
    {
        return Configuration.getBoolean("/user/scheduler/display_exec_unit");
    } // end getDisplayExecUnit

    /**
     * Fonction de reset de la simulation
     */
    public void reset()
    {
        coScene.clear();
    } // end reset

    /**
     * Ajout d'un composant a la scene, sauf si seule la communication est affichee
     */
    public boolean register(final IEntity poComponent)
    {

        // With a default of true, nothing is rendered unless the key is explicitly false.
        if(!Configuration.getBoolean("/user/scheduler/display_only_communication", true))
        { // OK

            IRenderableObject loRenderable = poComponent.createRenderable();
            if(loRenderable != null)
            {
                Entity.addRenderableObject(poComponent.getId(), loRenderable);
                coScene.add(loRenderable);
            } // end if
        } // end if

        // Always returns true, even when no renderable was added.
        return true;
    } // end register

    public Scene getScene()
    {
        return coScene;
    } // end getScene
} // end class
