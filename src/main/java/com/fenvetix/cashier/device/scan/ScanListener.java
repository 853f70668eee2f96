package com.fenvetix.cashier.device.scan;

import com.fenvetix.cashier.devicestore.Device2;

import java.util.Set;

/**
 * 蓝牙扫描结果, 在主线程上到达
 */
public interface ScanListener {
    /** 扫描时间到: 找到的全部设备 (含已配对的) */
    void onFinished(Set<Device2> devices);

    /** 找到了要找的设备, 扫描随即停止 */
    void onTargetDeviceFound(Device2 device);
}
