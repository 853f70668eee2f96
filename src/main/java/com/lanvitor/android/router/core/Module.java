/*
 * A router module pairs one fixed name with a lookup from method name to Method. A lookup that
 * finds nothing yields null, so callers must check the result before using it.
 */
package com.lanvitor.android.router.core;

import android.support.annotation.Nullable;

/**
 * a named group of routable methods, the host of a route uri. {@link ModuleLoader} loads a module named
 * <code>name</code> from the class <code>RouteModules$$name</code> through its public no-arg constructor.
 */
public abstract class Module {
    /**
     * true when the module was loaded by its class name
     */
    boolean registered;

    public abstract String getName();

    /**
     * @return the method of that name, or null when the module has none
     */
    @Nullable
    public abstract Method getMethod(String name);
}
