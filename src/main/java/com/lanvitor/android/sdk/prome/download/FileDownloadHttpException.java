package com.lanvitor.android.sdk.prome.download;

/**
 * The server answered neither 200 nor, for a resume, 206.
 */
public class FileDownloadHttpException extends Exception {
}
