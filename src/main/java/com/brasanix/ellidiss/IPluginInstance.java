package com.brasanix.ellidiss;

/**
 * An object created by the plugins registry from a plugin descriptor: entities, protocols,
 * output times and parsers. No member is called through this type; each plugin interface
 * extending it declares its own.
 */
public interface IPluginInstance
{
} // end interface
