/*
 * Describes a routable method by its named, typed params and leaves the actual call to subclasses
 * through invoke. Routes hold a Method and call invoke with a map of params by name.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * a routable method of a module, with the params a route uri gives it
 */
public abstract class Method {
    private final List<Param> params;

    protected Method(Param... params) {
        // Arrays.asList wraps the varargs array in a fixed-size list, and getParams returns that
        // same list, so adding or removing params throws.
        this.params = Arrays.asList(params);
    }

    public List<Param> getParams() {
        return params;
    }

    /**
     * @param params the params by name, converted to their types by the {@link Router.ParamParser}
     */
    public abstract void invoke(Context context, Map<String, Object> params) throws Exception;

    /**
     * a named, typed param of a method
     */
    public static class Param {
        private final String name;
        /**
         * A Type, not a Class, so generic param types can be described.
         */
        private final Type type;
        private final boolean optional;

        public Param(String name, Type type, boolean optional) {
            this.name = name;
            this.type = type;
            this.optional = optional;
        }

        public String name() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public boolean isOptional() {
            return optional;
        }
    }
}
