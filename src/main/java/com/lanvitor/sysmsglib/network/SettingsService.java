package com.lanvitor.sysmsglib.network;

/**
 * Settings calls of the message centre; none is used yet.
 */
public interface SettingsService {
}
