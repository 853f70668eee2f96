/*
 * Resolves a Module by name from a process-wide cache; on a miss it instantiates by reflection the
 * class named RouteModules$$ plus the name in this package, sets its registered flag and caches
 * it.
 */
package com.lanvitor.android.router.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the module loader, resolve Module by name. a Module is loaded by reflection the first time it is asked for
 */
public final class ModuleLoader {
    private static final Map<String, Module> modules = new ConcurrentHashMap<>();

    private static Module register(@NonNull Module module, boolean isDynamicLoad) {
        module.registered = isDynamicLoad;
        synchronized (ModuleLoader.class) {
            return modules.put(module.getName(), module);
        }
    }

    @Nullable
    public static Module getModule(String moduleName) {
        Module module = modules.get(moduleName);
        // Rechecked under the lock, so two threads that miss at the same time create only one
        // instance.
        if (module == null) {
            synchronized (ModuleLoader.class) {
                module = modules.get(moduleName);
                if (module == null) {
                    try {
                        Class<?> clazz = Class.forName("com.lanvitor.android.router.core.RouteModules$$" +
                                moduleName);
                        // Any failure, such as no such class or a failed cast, returns null
                        // without caching, so later calls retry.
                        module = (Module) clazz.newInstance();
                        register(module, true);
                    } catch (Exception e) {
                        // ignore
                        module = null;
                    }
                }
            }
        }
        return module;
    }
}
