/*
 * Finds and validates a card swiper, either an audio-jack model or a Bluetooth one, and reports
 * each step to a ConnectionListener. connect() picks a path: it validates at once when a device is
 * present or Bluetooth is the saved type, and otherwise scans for Bluetooth swipers. Validation
 * runs in SwiperStateTask, which calls back through onBegin, onStateChecked, onResult and onReady.
 * Those callbacks show the dialogs that retry, open the device picker, or end the flow through
 * notifyFinish. The active and connecting flags are shared by all callbacks, so stop() and a
 * running validation keep late scan results from opening dialogs.
 */
package com.fenvetix.cashier.devicepairing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.alarm.StateListener;
import com.fenvetix.cashier.alarm.SwiperStateTask;
import com.fenvetix.cashier.device.scan.BluetoothEnableListener;
import com.fenvetix.cashier.device.scan.DeviceScanner;
import com.fenvetix.cashier.device.scan.ScanListener;
import com.fenvetix.cashier.devicestore.Device2;
import com.fenvetix.cashier.devicestore.DeviceDatabase;
import com.fenvetix.cashier.swiper.SwiperManager;
import com.fenvetix.cashier.swiper.SwiperState;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.CustomListViewDialog;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 统一设备认证
 */
public class DeviceConnector implements StateListener {

    /**
     * Used to build every dialog and to start validation; setContext can swap it later, but the
     * scanner keeps the context it was built with.
     */
    private Context context;
    private SwiperManager swiper;
    private DeviceScanner scanner;
    private String[] deviceNames;
    private String[] deviceIds;
    /**
     * Devices from the latest finished scan, in the same order as the picker's names, so a picker
     * position indexes this list directly.
     */
    private List<Device2> foundDevices = new ArrayList<Device2>();
    public static final int REQUEST_CODE = 101;
    /**
     * Set in the constructor and cleared by stop(); callbacks return early when it is false, so a
     * stopped connector opens no dialogs.
     */
    private boolean active = false;
    private ConnectionListener listener;
    /**
     * True from onBegin until onResult or onReady, so the scan-finish callback and
     * showDeviceListDialog stay quiet while a validation is running.
     */
    private boolean connecting = false;
    /**
     * The one dialog opened through showDialog; dismissDialog and isDialogShowing act only on this
     * reference.
     */
    private CustomDialog dialog;
    public DeviceConnector(Context context) {
        this.context = context;
        scanner = new DeviceScanner(context);
        swiper = SwiperManager.getInstance(context);
        // When the saved swiper type does not fit, the audio type QV30E is saved and initialised
        // as the starting default.
        if (!swiper.isTypeMatched()) {
            swiper.saveDefaultSwiper(SwiperType.QV30E);
            swiper.initSwiper(SwiperType.QV30E);
        }
        active = true;
    }

    /**
     * Closes any tracked dialog before showing the new one, so at most one tracked dialog is open.
     * Exceptions from show are printed and ignored.
     */
    private void showDialog(CustomDialog dialog) {
        try {
            if (active && !isDialogSuppressed()) {
                dismissDialog();
                this.dialog = dialog;
                this.dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            if (active && dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 停止设备连接
     */
    public void stop() {
        // Clearing active first makes any scan or validation callback that arrives later return
        // without touching the UI.
        active = false;
        scanner.stopScan();
    }

    
    
    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    
    
    /**
     * 开始设备连接
     */
    public void connect() {
        // Does nothing while a tracked dialog is open, so a second call can't stack prompts.
        if (!isDialogShowing() && !isDialogSuppressed()) {
            // A present device, or Bluetooth as the saved type, skips scanning and goes straight
            // to validation.
            if (swiper.isDevicePresent()) {
                startValidation();
            } else if (swiper.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
                startValidation();
            } else {
                // Falls back to the audio type before scanning; a Bluetooth type is set again only
                // once a target device is found or picked.
                if (swiper.getSwiperType() != SwiperType.QV30E) {
                    swiper.saveDefaultSwiper(SwiperType.QV30E);
                    swiper.initSwiper(SwiperType.QV30E);
                }
                if (scanner.isBluetoothSupported()) { // 手机支持蓝牙
                    if (listener != null)
                        listener.onConnectionState(ConnectionState.SEARCHING);
                    // The saved default device's address is the scan target, and an empty string
                    // is passed when none is stored.
                    final Device2 defaultDevice = DeviceDatabase.getInstance().getDefaultDevice();
                    String address = defaultDevice == null ? "" : defaultDevice.getAddress();
                    scanner.startScan(5000, address, new ScanListener() {
                        // Runs when the scan ends. It stays quiet if the connector was stopped, if
                        // validation already started from a target match, or if the swiper is
                        // connected; otherwise it lists what was found.
                        @Override
                        public void onFinished(Set<Device2> result) {
                            if (!active) return;
                            dismissDialog();
                            if (connecting || swiper.getConnected()) return;
                            listener.onConnectionState(ConnectionState.FINISH_SEARCHING);
                            updateFoundDevices(result);
                        }

                        // The saved default device was seen again, so it is reconnected over
                        // Bluetooth without asking the user to pick it.
                        @Override
                        public void onTargetDeviceFound(Device2 device) {
                            swiper.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
                            swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
                            swiper.setConfig(defaultDevice);
                            startValidation();
                        }
                    });
                } else {
                    // Without Bluetooth support, a dialog appears only when no audio swiper is
                    // plugged in; otherwise the case is just logged.
                    if (swiper.isPhysicalDevicePresent(SwiperBusType.AUDIO) || swiper.isDevicePresent()) {
                        Log.d("More", "Unknown  Error \n *\n *\n *\n *");
                    } else {
                        showNoAudioDeviceDialog();
                    }
                }
            }
        }
    }

    private void retryAudioConnect() {
        // Retries only while the audio type is current; with the Bluetooth type it does nothing.
        if (swiper.getSwiperType() == SwiperType.QV30E) {
            startValidation();
        }
    }

    /**
     * 启动刷卡器状态校验
     */
    private void startValidation() {
        // Passes this object's string form and the connector itself as the StateListener, so the
        // results return through onBegin, onStateChecked, onResult and onReady.
        SwiperStateTask.startTask(context, toString(), this);
    }
    
    @Override
    public void onBegin() {
        // Setting connecting here blocks the scan-finish callback and the device picker until a
        // result arrives.
        connecting = true;
        dismissDialog();
        resetState();
        if (listener != null)
            listener.onConnectionState(ConnectionState.SIGN_UP_START);
    }

    @Override
    public void onStateChecked() {
        if (listener != null)
            listener.onConnectionState(ConnectionState.ONLINE_VALIDATING);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(com.fenvetix.cashier.alarm.SwiperStateTask.FailureCause errorType, Object extra,
                         String errorMessage, Exception e) {
        // Cleared before the active check, so a stopped connector does not stay marked as
        // connecting.
        connecting = false;
        if (!active) return;
        // A not-logged-in exception overrides whatever cause was reported, which sends the switch
        // to its silent branch.
        if (ErrorUtil.isNotLoggedIn(e)) {
            errorType = com.fenvetix.cashier.alarm.SwiperStateTask.FailureCause.FAILED_CAUSE_NOT_LOGGED_IN;
        }
        // extra must be a SwiperState or null, or the cast throws.
        SwiperState state = (SwiperState) extra;
        // A disabled swiper is reported as still validating, not as failed; any other state yields
        // a failure state that matches the current bus type.
        if (state == SwiperState.disable) {
            listener.onConnectionState(ConnectionState.ONLINE_VALIDATING);
        } else {
            if (swiper.getSwiperType() == SwiperType.QV30E)
                listener.onConnectionState(ConnectionState.SIGN_UP_FAILED_AUDIO);
            else 
                listener.onConnectionState(ConnectionState.SIGN_UP_FAILED_BLUETOOTH);

        }
        dismissDialog();
        switch (errorType) {
            case FAILED_CAUSE_GET_SWIPER_STATE_FAIL:
                showNetworkPoorDialog();
                break;
            case FAILED_CAUSE_NOT_LOGGED_IN:
                break;
            case FAILED_CAUSE_STATE_NOTUSE:
                handleSwiperState(state);
                break;
            case FAILED_CAUSE_UNTOUCHABLE:
                // The swiper cannot be reached, so its saved setup is deleted before asking the
                // user to reconnect.
                swiper.deleteSwiper();
                showDeviceNotConnectedDialog();
                break;
            default:
                // The other causes depend on the type: an audio swiper leads to the
                // incompatibility prompt, the device picker, or a SEARCHING state, depending on
                // Bluetooth support and whether it is on. A Bluetooth swiper leads to the
                // reconnect prompt.
                if (swiper.getSwiperType() == SwiperType.QV30E) {
                    if (!scanner.isBluetoothSupported()) {
                        showIncompatibleDialog();
                    } else if (!scanner.isBluetoothEnabled()) {
                        showDeviceListDialog();
                    } else {
                        if (listener != null) listener.onConnectionState(ConnectionState.SEARCHING);
                    }
                } else if (swiper.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
                    showDeviceNotConnectedDialog();
                }
                break;
        }
    }

    private void handleSwiperState(SwiperState state) {
        // disable is handled by OpenSwiperActivity; a swiper in any other state can't be used
        if (state != SwiperState.disable) showIncompatibleDialog();
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onReady() {
        // The validation is over whether or not the connector is still active; the UI work below
        // runs only while it is active.
        connecting = false;
        if (!active) return;
        dismissDialog();
        // swipeTypeValidated is sent before the success state, so a listener sees the validation
        // first.
        if (listener != null)
            listener.swipeTypeValidated();
        if (swiper.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
            // Stores the Bluetooth device that just passed, so the next connect() scans for its
            // address and reconnects to it on its own.
            rememberDevice(swiper.getConfig());
            if (listener != null) listener.onConnectionState(ConnectionState.SIGN_UP_SUCCESS_BLUETOOTH);
        } else {
            if (listener != null) listener.onConnectionState(ConnectionState.SIGN_UP_SUCCESS_AUDIO);
        }
    }

    /**
     * Inserts the device only when its address is not stored yet, so repeated successes add no
     * duplicate rows. It then makes this address the only default.
     */
    private void rememberDevice(Device2 defaultDevice) {
        if (defaultDevice == null) return;
        DeviceDatabase database = DeviceDatabase.getInstance();
        if (!database.hasDevice(defaultDevice.getAddress())) {
            database.saveDevice(defaultDevice);
        }
        database.setDefaultDevice(defaultDevice.getAddress());
    }

    private boolean isReady() {
        return false;
    }

    /**
     * Receives progress as ConnectionState values. notifyFinish is called whenever the user
     * cancels or dismisses a prompt that ends the flow.
     */
    public interface ConnectionListener {
        
        void notifyFinish();
        
        void onConnectionState(ConnectionState state);
        
        void swipeTypeValidated();
    }

    /**
     * 连接状态
     */
    public enum ConnectionState {
        /** 正在开启蓝牙 */
        OPENING_BLUETOOTH,
        /** 开始认证 */
        SIGN_UP_START,
        /** 正在扫描 */
        SEARCHING,
        /** 扫描完成 */
        FINISH_SEARCHING,
        /** 认证失败 */
        SIGN_UP_FAILED_AUDIO,
        /**
         * Failure reported when the Bluetooth swiper type is current.
         */
        SIGN_UP_FAILED_BLUETOOTH,
        /** 认证成功 */
        SIGN_UP_SUCCESS_AUDIO,
        /**
         * Success reported after a Bluetooth swiper passed and was saved as the default device.
         */
        SIGN_UP_SUCCESS_BLUETOOTH,
        /** 连接蓝牙设备, 蓝牙未开启,也没有可用的音频设备 */
        NONE_AVAILABLE_AUDIO_DEVICE_WITH_BLUETOOTH_CLOSED,
        /** 正在验证 */
        ONLINE_VALIDATING
    }

    /**
     * Replaces the previous scan's devices instead of appending to them; the picker then shows
     * only this result.
     */
    private void updateFoundDevices(Set<Device2> result) {
        foundDevices.clear();
        foundDevices.addAll(result);
        showDeviceListDialog();
    }

    /**
     * The connect() in the callback runs whatever the enable result is. If Bluetooth is still off
     * and no audio swiper is present, connect() shows the no-audio prompt again.
     */
    private void enableBluetoothAndSearch() {
        if (listener != null) listener.onConnectionState(ConnectionState.OPENING_BLUETOOTH);
        scanner.enableBluetooth(new BluetoothEnableListener() {
                @Override
                public void onEnableResult(boolean result) {
                    dismissDialog();
                    connect();
                }
                
            });
    }

    /**
     * The confirm button sits in the negative slot and turns on Bluetooth and searches again; the
     * cancel button sits in the positive slot and ends the flow.
     */
    private void showNoAudioDeviceDialog() {
        if (listener != null) listener.onConnectionState(ConnectionState.NONE_AVAILABLE_AUDIO_DEVICE_WITH_BLUETOOTH_CLOSED);
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setCanable(false);
        alertDialog.setMessage("没有找到刷卡器，请打开蓝牙或把刷卡器插入耳机孔");
        alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                alertDialog.dismiss();
                enableBluetoothAndSearch();
            }
        });
        alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (listener != null) listener.notifyFinish();
            }
        });
        showDialog(alertDialog);
    }
    
    /**
     * One button only, which ends the flow, because validation needs the network.
     */
    private void showNetworkPoorDialog() {
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setCanable(false);
        alertDialog.setMessage("当前网络不佳,无法验证您的设备");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (listener != null) listener.notifyFinish();
            }
        });
        showDialog(alertDialog);
    }
    
    private void showDeviceNotConnectedDialog() {
        // Resets to the audio type so that a retry without found devices validates the audio
        // swiper.
        if (swiper.getSwiperType() != SwiperType.QV30E) {
            swiper.saveDefaultSwiper(SwiperType.QV30E);
            swiper.initSwiper(SwiperType.QV30E);
        }
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setCanable(false);
        alertDialog.setMessage("设备未连接成功，请重新连接");
        alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (listener != null) listener.notifyFinish();
            }
        });
        alertDialog.setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // If an earlier scan found devices, the user picks again from that list; otherwise
                // the same swiper is validated once more.
                if (foundDevices  != null && foundDevices.size() != 0) {
                    showDeviceListDialog();
                } else {
                    startValidation();
                }
            }
        });
        showDialog(alertDialog);
    }
    
    /**
     * Confirm turns on Bluetooth and searches again through enableBluetoothAndSearch; cancel ends
     * the flow.
     */
    private void showIncompatibleDialog() {
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setCanable(false);
        alertDialog.setMessage("现在连接的刷卡器不适配，请打开蓝牙或重新连接刷卡器");
        alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (listener != null) listener.notifyFinish();
            }
        });
        alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                enableBluetoothAndSearch();
            }
        });
        showDialog(alertDialog);
    }

    private void showDeviceListDialog() {
        // Nothing to offer while a validation is running or after stop().
        if (connecting || !active) return;
        // By Java operator precedence this reads (audio type && type matched) || connected, so a
        // matched audio swiper or any connected swiper skips the picker.
        if (swiper.getSwiperType() == SwiperType.QV30E && swiper.isTypeMatched()|| swiper.getConnected()) return;
        if (foundDevices == null || foundDevices.size() == 0) {
            showNoDeviceDialog();
        } else {
            deviceIds = new String[foundDevices.size()];
            deviceNames = new String[foundDevices.size()];
            for (int i = 0; i < foundDevices.size(); i++) {
                // Devices without a name are labelled "Unknown Device", so the name array stays as
                // long as foundDevices.
                deviceNames[i] = (foundDevices.get(i).getName() == null ? "Unknown Device" : foundDevices.get(i).getName());
            }
            final CustomListViewDialog listDialog = new CustomListViewDialog(context);
            listDialog.setTitle("请选择要连接的蓝牙收款宝");
            listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listDialog.dismiss();
                    // The chosen device becomes the Bluetooth config before validation; position
                    // indexes foundDevices because the names were built in the same order.
                    swiper.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
                    swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
                    swiper.setConfig(foundDevices.get(position));
                    startValidation();
                }
            }, deviceNames);
            listDialog.setCanable(false);
            listDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listDialog.dismiss();
                    if (listener != null) listener.notifyFinish();
                }
            });
            listDialog.setCanable(false);
            if (!isDialogSuppressed()) {
                // The list dialog is shown directly instead of through showDialog, so it is not
                // stored in the dialog field and isDialogShowing does not see it.
                dismissDialog();
                listDialog.show();
            }
        }
    }

    /**
     * Returns false, so every suppression check in this class lets its dialog through.
     */
    private boolean isDialogSuppressed() {
        return false;
    }

    private void showNoDeviceDialog() {
        final CustomDialog alertDialog = new CustomDialog(context);
        alertDialog.setCanable(false);
        alertDialog.setMessage("没有连接设备，请连接示例刷卡器；确认后进入设备管理界面");
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (listener != null) listener.notifyFinish();
            }
        });
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // The context must be an Activity, or this cast throws. The current activity's own
                // intent is sent on to DeviceManagementActivity, so its extras carry over.
                Intent intent = ((Activity) context).getIntent();
                intent.setClass(context, DeviceManagementActivity.class);
                context.startActivity(intent);
            }
        });
        showDialog(alertDialog);
    }
    
    public void onStateChanged(Context context, boolean active) {
    }

    public void onPause() {
    }

    /**
     * Later dialogs and validations use the new context, while the scanner built in the
     * constructor keeps the old one.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private void onDetachContext(Context context) {
    }
    
    /**
     * Called from onBegin; with an empty body it resets nothing.
     */
    private void resetState() {
    
    }
}
