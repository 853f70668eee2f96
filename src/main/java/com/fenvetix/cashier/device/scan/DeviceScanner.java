/*
 * Finds Bluetooth devices for the caller on the main looper. startScan reports bonded devices at
 * once, then registers for discovery results and posts a timeout. The first device whose address
 * equals the target stops everything and is reported alone; otherwise the timeout reports a copy
 * of every device collected. listener doubles as the active flag: stopScan clears it, so later
 * broadcasts are ignored. enableBluetooth runs on its own receiver and reports on/off once.
 */
package com.fenvetix.cashier.device.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.cashier.devicestore.Device2;
import com.fenvetix.cashier.devicestore.DeviceType;

import java.util.HashSet;
import java.util.Set;

/**
 * 蓝牙刷卡器扫描: 先看已配对的设备, 再做一次限时的搜索。要找的地址一出现就停止并报告它, 否则时间到时报告找到的全部设备。
 */
public class DeviceScanner {
    private final Context context;
    /**
     * Null on devices without Bluetooth; check isBluetoothSupported before startScan.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Device2> found = new HashSet<Device2>();
    private ScanListener listener;
    private String target;
    private boolean registered;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            // The listener is kept before stopScan clears it, so the timeout can still report.
            ScanListener finished = listener;
            stopScan();
            if (finished != null) {
                // A copy is passed, so the next startScan clearing found cannot change what the
                // listener holds.
                finished.onFinished(new HashSet<Device2>(found));
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                onFound(device);
            }
        }
    };

    public DeviceScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isBluetoothSupported() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void startScan(int timeoutMillis, String targetAddress, ScanListener listener) {
        // Any earlier scan is stopped first, so its timeout and receiver cannot fire into this
        // one.
        stopScan();
        this.listener = listener;
        target = targetAddress;
        found.clear();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            onFound(device);
        }
        // A bonded device that matched the target already ended the scan, so discovery is skipped.
        if (this.listener == null) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registered = true;
        adapter.startDiscovery();
        // A null target never matches, so such a scan always runs until this timeout.
        handler.postDelayed(finish, timeoutMillis);
    }

    private void onFound(BluetoothDevice bluetoothDevice) {
        // Ignores results after the scan has stopped, such as broadcasts still queued.
        if (listener == null) {
            return;
        }
        Device2 device = new Device2(bluetoothDevice.getName(), bluetoothDevice.getAddress(), DeviceType.BLUETOOTH);
        found.add(device);
        if (device.getAddress().equals(target)) {
            // The listener is kept before stopScan clears it, so the target is reported exactly
            // once.
            ScanListener targetListener = listener;
            stopScan();
            targetListener.onTargetDeviceFound(device);
        }
    }

    public void stopScan() {
        // Safe to call repeatedly: each step checks or clears its own state.
        handler.removeCallbacks(finish);
        listener = null;
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * 打开蓝牙, 开好 (或失败) 后报告
     */
    public void enableBluetooth(final BluetoothEnableListener listener) {
        if (isBluetoothEnabled()) {
            listener.onEnableResult(true);
            return;
        }
        // Registered before enable() so the state change cannot be missed; it unregisters itself
        // on STATE_ON or STATE_OFF and ignores the turning-on and turning-off steps.
        BroadcastReceiver stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    context.unregisterReceiver(this);
                    listener.onEnableResult(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // enable() returning false means no state change is coming, so failure is reported at once
        // and the receiver removed.
        if (adapter == null || !adapter.enable()) {
            context.unregisterReceiver(stateReceiver);
            listener.onEnableResult(false);
        }
    }
}
