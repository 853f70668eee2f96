package com.uart.jnilib;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the UART JNI library of the POS card reader (com.uart.jnilib, a device driver that no registry serves).
 * There is no serial port: each read hands back the next chunk that a test or a device stand-in queued with
 * {@link #queue}, or null when none is queued (a read timeout), and every frame written is kept in {@link #written}.
 * The timing arguments are unused.
 */
public class Uart {
    public static class ReadData {
        public int lReadLen;
        public byte[] caReadBuf;
    }

    private static final Deque<byte[]> pending = new ArrayDeque<>();
    public static final List<byte[]> written = new ArrayList<>();

    public static synchronized void queue(byte[]... chunks) {
        for (byte[] chunk : chunks) {
            pending.add(chunk);
        }
    }

    public static synchronized void WriteToUart(byte[] data) {
        written.add(data);
    }

    public static synchronized ReadData ReadFromUart(int timeout, int size, int interval) {
        byte[] chunk = pending.poll();
        if (chunk == null) {
            return null;
        }
        ReadData data = new ReadData();
        data.caReadBuf = chunk;
        data.lReadLen = chunk.length;
        return data;
    }

    public static ReadData read(int timeout, int size, int interval) throws InterruptedException {
        return ReadFromUart(timeout, size, interval);
    }

    public static synchronized ReadData WriteAndRead(byte[] data, int timeout, int size, int interval)
            throws InterruptedException {
        WriteToUart(data);
        return ReadFromUart(timeout, size, interval);
    }
}
