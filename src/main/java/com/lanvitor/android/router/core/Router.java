/*
 * Turns a route uri into a runnable Route and runs it. The pluggable uriParser splits the uri into
 * RouteIntents; buildRequest finds each intent's Module through ModuleLoader and its Method,
 * converts raw query params with paramParser, and wraps the result into an ActivityRoute,
 * MethodRoute or ErrorRoute, grouping several into a RouteGroup. execute launches the route and
 * reduces the outcome to an int. Lookup and parse failures become ErrorRoutes rather than thrown
 * exceptions, and RouteCache holds RouteEntry objects by request code for fillEntry.
 */
package com.lanvitor.android.router.core;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * parses route uris and dispatches them to module methods
 */
public final class Router {
    /**
     * the default UriParser, parses uri like
     * <pre>rn://module_name/method_name?a1=b1&a2=b2&c=d</pre>
     * to module_name and method_name and params
     */
    public static final UriParser defaultUriParser = new UriParser() {
        @NonNull
        @Override
        public RouteIntent[] parseUri(String uriString) throws Exception {
            Uri uri = Uri.parse(uriString);
            String moduleName = uri.getHost();
            if (Utils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("method name is empty");
            }
            final String path = uri.getPath();
            String[] methodNames = path.split("/");
            List<String> params = QueryParams.splitQuery(uri.getEncodedQuery());
            RouteIntent[] requests = new RouteIntent[methodNames.length - 1];
            for (int i = 0; i < requests.length; ++i) {
                requests[i] = RouteIntent.createWithRawParams(methodNames[i + 1], moduleName, params);
            }
            return requests;
        }
    };

    /**
     * generate request codes, cycling through [0x1000, 0xffff]. the codes it generates
     * can be passed into {@link #fillEntry(int, Map)}
     */
    public static final RequestCodeGenerator defaultCodeGenerator = new RequestCodeGenerator() {
        private int code = 0x1000;

        @Override
        public int nextCode(Method method) {
            // Returns the current code, then advances; after 0xffff it wraps to 0x1000, so it
            // yields 61440 distinct codes and then repeats them.
            int ret = code;
            if (++code > 0xffff) code = 0x1000;
            return ret;
        }
    };

    /**
     * Process-wide settings read by parseUri and buildRequest; being package-private, only this
     * package can swap them.
     */
    static UriParser uriParser = defaultUriParser;
    static RequestCodeGenerator codeGenerator = defaultCodeGenerator;
    static ParamParser paramParser = DefaultParamParser.INSTANCE;

    /**
     * @return the current code generator
     */
    public static RequestCodeGenerator getCodeGenerator() {
        return codeGenerator;
    }

    /**
     * Returns -1 on failure, otherwise the route's result as reduced by execute.
     */
    public static int open(Context context, @NonNull String uri) {
        return execute(context, parseUri(uri));
    }

    /**
     * An ActivityRoute returns its launch result; a RouteGroup's result is kept only when
     * positive, else -1; any other route counts 0 if start returns normally. Exceptions from
     * ActivityRoute.launch or start are printed and give -1, while RouteGroup.launch is called
     * without a catch.
     */
    private static int execute(Context context, Route<?> route) {
        int ret = -1;
        if (route instanceof ActivityRoute) {
            try {
                ret = ((ActivityRoute) route).launch(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (route instanceof RouteGroup) {
            ret = ((RouteGroup) route).launch(context);
            if (ret <= 0) ret = -1;
        } else {
            try {
                route.start(context);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * parse a route from a uri link.
     *
     * @param uri the uri in String to be parsed
     * @return the route, you should call {@link Route#start(Context)} to launch it.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Route<?>> T parseUri(@NonNull String uri) {
        // Any exception from the parser or from buildRequest becomes an ErrorRoute, so a parse
        // failure comes back as a route. The cast to T is unchecked, so a caller asking for the
        // wrong route type gets a ClassCastException at its own assignment.
        Route<?> ret;
        try {
            ret = buildRequest(uriParser.parseUri(uri));
        } catch (Exception e) {
            ret = new ErrorRoute(e, "Can't parse protocol, wrong protocol?");
        }
        return (T) ret;
    }

    /**
     * build a route from intents: an error route when none, the single route, or a group of them
     */
    @NonNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Route<?>> T buildRequest(@NonNull RouteIntent... intents) {
        // Each intent adds exactly one route, in order: a missing module, a missing method or a
        // params failure adds an ErrorRoute and moves on, so a group can mix error and working
        // routes. No intents gives an ErrorRoute, one gives that route itself, more give a
        // RouteGroup.
        List routes = new ArrayList<>(intents.length);
        for (RouteIntent intent : intents) {
            String moduleName = intent.getModuleName();
            String methodName = intent.getMethodName();
            Module module = ModuleLoader.getModule(moduleName);
            if (module == null) {
                routes.add(new ErrorRoute(new IllegalArgumentException("Can't find module that names: "
                        + moduleName)));
                continue;
            }
            Method method = module.getMethod(methodName);
            if (method == null) {
                routes.add(new ErrorRoute(new IllegalArgumentException("Can't find method that names: "
                        + methodName)));
                continue;
            }
            Map params;
            // Raw name-value pairs from a uri go through paramParser to match the method's param
            // types; other intents already carry params, used unchanged.
            if (intent.isRawParams()) {
                try {
                    params = paramParser.parseParams(method, intent.getRawParams());
                } catch (Exception e) {
                    routes.add(new ErrorRoute(e, "Can't parse raw params, type conflict?"));
                    continue;
                }
            } else {
                params = intent.getParams();
            }
            // Activity methods get an ActivityRoute, which execute handles apart from other
            // routes.
            if (method instanceof ActivityMethod) {
                routes.add(new ActivityRoute((ActivityMethod) method, params));
            } else {
                routes.add(new MethodRoute(method, params));
            }
        }
        if (routes.size() == 0) {
            return (T) new ErrorRoute(new IllegalArgumentException("routeIntents length is 0"));
        }
        return routes.size() == 1 ? (T) routes.get(0) : (T) new RouteGroup(routes);
    }

    /**
     * @param code   request code
     * @param params filling params
     * @return the entry being filled
     */
    public static RouteEntry fillEntry(int code, Map<String, ?> params) {
        // Removes the entry from the cache, so a second fill with the same code returns null.
        return fillEntry(code, params, true);
    }

    /**
     * take removes the entry, peek leaves it for later fills; returns null when no entry is held
     * for code. The params map is passed raw, without type checks.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RouteEntry fillEntry(int code, Map<String, ?> params, boolean invalidCache) {
        RouteEntry entry;
        if (invalidCache) entry = RouteCache.take(code);
        else entry = RouteCache.peek(code);
        if (entry == null) return null;
        entry.fillParams((Map) params);
        return entry;
    }

    // entries kept by request code
    static class RouteCache {
        /**
         * SparseArray is not thread-safe, so each access takes the class lock; take finds and
         * removes under one lock, so two callers cannot both take the same entry.
         */
        private static final SparseArray<RouteEntry> entries = new SparseArray<>();

        static void put(int code, RouteEntry entry) {
            synchronized (RouteCache.class) {
                entries.put(code, entry);
            }
        }

        static RouteEntry peek(int code) {
            synchronized (RouteCache.class) {
                return entries.get(code);
            }
        }

        static RouteEntry take(int code) {
            synchronized (RouteCache.class) {
                RouteEntry ret;
                int idx = entries.indexOfKey(code);
                if (idx >= 0) {
                    ret = entries.valueAt(idx);
                    entries.removeAt(idx);
                } else {
                    ret = null;
                }
                return ret;
            }
        }
    }

    /**
     * parse a query params to this Type and set a value params.
     */
    public interface ParamParser {
        /**
         * convert rawParams to the params of the method
         *
         * @param method    the method
         * @param rawParams raw params, name-value pair.
         * @return params organised by name
         */
        @NonNull
        Map<String, Object> parseParams(Method method, List<String> rawParams) throws Exception;
    }

    public static class DefaultParamParser implements ParamParser {
        public static final DefaultParamParser INSTANCE = new DefaultParamParser();

        /**
         * Null or a zero-length CharSequence; a List or Map is never empty here.
         */
        protected static boolean isEmpty(Object seq) {
            return seq == null || seq instanceof CharSequence && ((CharSequence) seq).length() == 0;
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }

        /**
         * Case-insensitive: YES gives true, 0 gives false, while 2 or an empty string throws.
         */
        protected Boolean parseBoolean(String string) {
            if (string.equalsIgnoreCase("true") || string.equalsIgnoreCase("1") || string.equalsIgnoreCase("yes")) {
                return Boolean.TRUE;
            } else if (string.equalsIgnoreCase("false") || string.equalsIgnoreCase("0") || string.equalsIgnoreCase("no")) {
                return Boolean.FALSE;
            } else {
                throw new IllegalArgumentException("cannot parse to Boolean");
            }
        }

        /**
         * 5.0 becomes 5; 5.5 or 5.00 still throw NumberFormatException.
         */
        protected long parseLong(String string) {
            // a trailing .0 is dropped before parsing
            if (string.endsWith(".0")) {
                string = string.substring(0, string.length() - 2);
            }
            return Long.parseLong(string);
        }

        /**
         * Values are URL-decoded here. Only declared params are converted; extra query params stay
         * in the map as parsed strings, lists or maps.
         */
        @NonNull
        @Override
        public Map<String, Object> parseParams(Method method, List<String> rawParams) throws Exception {
            Map<String, Object> ret = QueryParams.parseParams(rawParams, true);

            for (Method.Param p : method.getParams()) {
                Type type = p.getType();
                String paramName = p.name();
                // skip an unnamed Context param and any param whose name starts and ends with __
                if (type == Context.class && isEmpty(paramName) || paramName.startsWith("__") && paramName.endsWith("__")) {
                    continue;
                }

                // all necessary param must be exist
                if (!ret.containsKey(paramName)) {
                    // A required param that is absent throws, which buildRequest turns into an
                    // ErrorRoute; an absent optional one is simply left out of the map.
                    if (!p.isOptional()) {
                        throw new IllegalArgumentException("lack of necessary param: " + paramName);
                    } else {
                        continue;
                    }
                }

                Object val = ret.get(paramName);
                // A name given without '=' maps to null and stays null, whatever the param type.
                if (val == null) continue;
                Object newval = convertValue(type, paramName, val);
                // Put back only when conversion built a new object.
                if (newval != val) {
                    ret.put(paramName, newval);
                }
            }

            return ret;
        }

        /**
         * Matches the declared type by identity. For scalar types an empty string gives null; int
         * is parsed as a long and then cast, so 4294967297, which is 2^32 + 1, becomes 1. Array
         * types expect the List that name[] pairs build, e.g. ids[]=1&ids[]=2 for int[] gives {1,
         * 2}, and a plain string there fails the cast. Array elements use valueOf directly, so 1.0
         * fails for int[] though it works for int. Unmatched types are returned unchanged.
         */
        @Nullable
        @SuppressWarnings("unchecked")
        public Object convertValue(Type type, String paramName, @NonNull Object value) {
            Object newval;
            Class<?> cls = getRawType(type);
            if (type == String.class) {
                newval = value.toString();
            } else if ((type == boolean.class || type == Boolean.class)) {
                newval = isEmpty(value) ? null : parseBoolean(value.toString());
            } else if ((type == int.class || type == Integer.class)) {
                newval = isEmpty(value) ? null : (int) parseLong(value.toString());
            } else if ((type == long.class || type == Long.class)) {
                newval = isEmpty(value) ? null : parseLong(value.toString());
            } else if ((type == float.class || type == Float.class)) {
                newval = isEmpty(value) ? null : Float.valueOf(value.toString());
            } else if ((type == double.class || type == Double.class)) {
                newval = isEmpty(value) ? null : Double.valueOf(value.toString());
            } else if (type == String[].class) {
                List<String> valList = (List<String>) value;
                newval = valList.toArray(new String[valList.size()]);
            } else if (type == int[].class) {
                List<String> valList = (List<String>) value;
                int[] a = new int[valList.size()];
                for (int i = 0; i < a.length; ++i) {
                    a[i] = Integer.valueOf(valList.get(i));
                }
                newval = a;
            } else if (type == long[].class) {
                List<String> valList = (List<String>) value;
                long[] a = new long[valList.size()];
                for (int i = 0; i < a.length; ++i) {
                    a[i] = Long.valueOf(valList.get(i));
                }
                newval = a;
            } else if (type == float[].class) {
                List<String> valList = (List<String>) value;
                float[] a = new float[valList.size()];
                for (int i = 0; i < a.length; ++i) {
                    a[i] = Float.valueOf(valList.get(i));
                }
                newval = a;
            } else if (type == double[].class) {
                List<String> valList = (List<String>) value;
                double[] a = new double[valList.size()];
                for (int i = 0; i < a.length; ++i) {
                    a[i] = Double.valueOf(valList.get(i));
                }
                newval = a;
            } else if (type == boolean[].class) {
                List<String> valList = (List<String>) value;
                boolean[] a = new boolean[valList.size()];
                for (int i = 0; i < a.length; ++i) {
                    a[i] = parseBoolean(valList.get(i));
                }
                newval = a;
            } else if (cls == List.class || cls == Map.class) {
                newval = value;
            } else if (cls == type && cls.isInstance(value)) {
                newval = value;
            } else {
                newval = value;
            }
            return newval;
        }
    }

    /**
     * generate a new Request Code for a method
     */
    public interface RequestCodeGenerator {
        int nextCode(Method method);
    }

    /**
     * parse uri in to RouteIntent[], may be a group.
     */
    public interface UriParser {
        /**
         * Must not return null; an empty array ends as an ErrorRoute from buildRequest, and a
         * thrown exception as one from Router.parseUri.
         */
        @NonNull RouteIntent[] parseUri(String uri) throws Exception;
    }

    /**
     * option value of some annotation
     */
    public @interface RouteOption {
        String DEFAULT_VALUE = null;
    }
}
