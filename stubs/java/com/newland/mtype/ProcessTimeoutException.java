package com.newland.mtype;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a device operation timed out. */
public class ProcessTimeoutException extends Exception {
}
