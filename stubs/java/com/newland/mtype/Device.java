package com.newland.mtype;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a connected reader. */
public interface Device {
    Object getStandardModule(ModuleType type);

    boolean isAlive();

    void destroy();
}
