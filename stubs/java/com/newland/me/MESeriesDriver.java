package com.newland.me;

import android.content.Context;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the ME-series driver. There is no reader: a Bluetooth connect succeeds for an address in {@link #reachable}, an audio-port connect when {@link #audioPlugged}; each connect is logged in {@link #connects}. The connected reader answers a card read, a PIN entry and an EMV run with what a test has set here: the card presented ({@link #card}, a magnetic stripe or IC card, none: the read times out), its number and tracks, the KSN, the PIN block and random number. */
public class MESeriesDriver implements DeviceDriver {
    public static final Set<String> reachable = new CopyOnWriteArraySet<>();
    public static final List<String> connects = new CopyOnWriteArrayList<>();
    public static volatile boolean audioPlugged;
    public static volatile String ksn;
    public static volatile ModuleType card;
    public static volatile String cardNo;
    public static volatile String track1;
    public static volatile String track2;
    public static volatile String track3;
    public static volatile byte[] pinBlock;
    public static volatile byte[] random;
    public static volatile int pinLength;

    @Override
    public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> closeListener)
            throws IOException {
        // The close listener is never called in this stub, not even from destroy, whereas the SDK
        // reports a closed link to it.
        String address = params instanceof BlueToothV100ConnParams ? ((BlueToothV100ConnParams) params).getAddress()
                : "audio";
        if (params instanceof BlueToothV100ConnParams ? !reachable.contains(address) : !audioPlugged) {
            throw new IOException("no reader at " + address);
        }
        connects.add(address);
        return new Device() {
            private boolean alive = true;

            @Override
            public Object getStandardModule(ModuleType type) {
                switch (type) {
                    case COMMON_SECURITY:
                        return new SecurityModule();
                    case COMMON_CARDREADER:
                        return new CardReader();
                    case COMMON_PININPUT:
                        return new PinInput();
                    case COMMON_NCCARD:
                        return new QPBOCModule();
                    case COMMON_EMV:
                        return new EmvModule();
                    case COMMON_SWIPER:
                        return new Swiper();
                    case COMMON_DEVICEMANAGER:
                        return new DeviceManager();
                    default:
                        return null;
                }
            }

            @Override
            public boolean isAlive() {
                return alive;
            }

            @Override
            public void destroy() {
                alive = false;
            }
        };
    }
}
