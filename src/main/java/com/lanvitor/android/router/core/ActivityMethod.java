/*
 * Base for routable methods that open a screen. It adds no behaviour of its own and marks the
 * methods that ActivityRoute runs and passes a request code to.
 */
package com.lanvitor.android.router.core;

/**
 * a method that starts an Activity. It is run through an {@link ActivityRoute}, which hands it the request code
 * its result is filled under ({@link Router#fillEntry(int, java.util.Map)}) as the param {@link #REQUEST_CODE}.
 */
public abstract class ActivityMethod extends Method {
    /**
     * name of the Integer param holding the request code; names in __ are skipped by the param parser
     */
    public static final String REQUEST_CODE = "__requestCode__";

    protected ActivityMethod(Param... params) {
        super(params);
    }
}
