package com.jockey.util;

/**
 * Stand-in for the Jockey JS bridge's switch (see README "Stand-ins"): when set, {@link com.jockey.Jockey} logs each
 * message it takes from or hands to the page.
 */
public class JockeyUtil {
    public static boolean DEBUG;
}
