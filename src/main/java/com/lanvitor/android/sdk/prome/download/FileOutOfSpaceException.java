package com.lanvitor.android.sdk.prome.download;

/**
 * Too little free space for the file being downloaded.
 */
public class FileOutOfSpaceException extends java.io.IOException {
}
