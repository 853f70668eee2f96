/*
 * enabled is true only if the adapter was already on or reached STATE_ON.
 */
package com.fenvetix.cashier.device.scan;

/**
 * 打开蓝牙的结果
 */
public interface BluetoothEnableListener {
    void onEnableResult(boolean enabled);
}
