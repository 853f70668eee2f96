package com.lanvitor.android.sdk.prome.download;

/**
 * Wifi went away during a wifi-only download.
 */
public class FileDownloadNetworkPolicyException extends RuntimeException {
}
