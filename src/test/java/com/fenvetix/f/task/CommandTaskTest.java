/*
 * Exercises CommandTask and ReaderCommand against Uart, which hands out its queued byte arrays one
 * per read and records writes in Uart.written. A CommandTask runs on a worker thread and waits
 * until Session is open. It then sends a frame for its command number and posts a Bundle to the
 * main-looper handler under that number, and the tests read it after idling the looper. Other
 * tests call ReaderCommand directly with split, empty, unreadable or repeated reads, and with the
 * thread interrupted.
 */
package com.fenvetix.f.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.f.protocol.ProtocolCodec;
import com.fenvetix.reader.Session;
import com.fenvetix.reader.protocol.ReaderCommand;
import com.uart.jnilib.Uart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommandTaskTest {
    /**
     * Keyed by msg.what, so a second message with the same what replaces the first.
     */
    private final Map<Integer, Object> posted = new LinkedHashMap<>();
    /**
     * Messages arrive only when a test idles the main looper, which happens after the worker is
     * joined.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.put(msg.what, msg.obj);
        }
    };

    @Before
    public void setUp() {
        Uart.written.clear();
    }

    @After
    public void tearDown() {
        // Closing the session makes the next test's task wait again. Thread.interrupted clears any
        // interrupt flag a test left on the runner thread.
        Session.close();
        Thread.interrupted();
    }

    /** A reader frame: 55 AA, type, seq, length (command byte and data, little-endian), command, data, XOR, CC 33. */
    private static byte[] frame(int type, int seq, int cmd, int... data) {
        // Ten fixed bytes plus the data: two header bytes, type, sequence, two length bytes,
        // command, XOR and two trailer bytes.
        byte[] frame = new byte[data.length + 10];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) type;
        frame[3] = (byte) seq;
        // The high length byte at index 5 stays 0. The low byte is the data length plus one for
        // the command byte, e.g. 3 for two data bytes.
        frame[4] = (byte) (data.length + 1);
        frame[6] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            frame[7 + i] = (byte) data[i];
        }
        // XOR runs from the type through the last data byte. For frame(0x51, 10, 0x02) that is
        // 0x51 ^ 0x0A ^ 0x01 ^ 0x00 ^ 0x02 = 0x58.
        for (int i = 2; i < frame.length - 3; i++) {
            frame[frame.length - 3] ^= frame[i];
        }
        frame[frame.length - 2] = (byte) 0xCC;
        frame[frame.length - 1] = 0x33;
        return frame;
    }

    private Bundle run(int command, byte[] payload) throws InterruptedException {
        posted.clear();
        Thread worker = new Thread(new CommandTask(command, payload, handler));
        worker.start();
        worker.join(10000);
        // Idling delivers whatever the worker posted, so the returned Bundle is null if the task
        // posted nothing under this command.
        shadowOf(Looper.getMainLooper()).idle();
        return (Bundle) posted.get(command);
    }

    @Test
    public void tasksRunReaderCommandsOnceTheSessionIsOpen() throws InterruptedException {
        // card info: the reader answers the phone's command 6
        Uart.queue(frame(0x41, 0, 0x06, 0x00, 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 2, 1, 0,
                0, 0, 0, 0, 0, 0, 0, 1, 0x62, 0x28, 0x48, 0x12, 0x34, 0x25, 0x12, 4, '6', '2', '2', '8', 0xAB, 0xCD));
        posted.clear();
        Thread worker = new Thread(new CommandTask(6, null, handler));
        worker.start();
        // A worker still alive after 200 ms shows that the task blocks until Session.open.
        worker.join(200);
        assertTrue("waits for the session", worker.isAlive());
        Session.open();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The phone's frame carries the counter's value after the command, so it is read once the
        // task is done.
        int seq = ReaderCommand.counter;
        assertArrayEquals(frame(0x51, seq, 0x06), Uart.written.get(0));
        assertEquals("0,0123456789ABCDEF,2,1,0,0000000000000001,622848XXXXXXXX1234,2512,6228,ABCD",
                ((Bundle) posted.get(6)).getString("strValue"));

        // status: the reader's request 0x82 comes in two reads; the phone acknowledges it
        byte[] request = frame(0x51, 200, 0x82, 0x34, 0x12, 5, 6, 7);
        // Splitting the request after eight bytes makes the reader's frame arrive over two reads.
        Uart.queue(Arrays.copyOf(request, 8), Arrays.copyOfRange(request, 8, request.length));
        Bundle status = run(130, null);
        // Besides the status, a message with what 10 carrying a Thread is posted.
        assertTrue(posted.get(10) instanceof Thread);
        // The first two data bytes are little-endian: 0x34, 0x12 gives 0x1234 = 4660.
        assertEquals("4660,5,6,7", status.getString("strValue"));
        // The acknowledgement answers with type 0x41 and the phone's counter, not the reader's
        // sequence 200.
        assertArrayEquals(frame(0x41, ReaderCommand.counter, 0x82), Uart.written.get(Uart.written.size() - 1));

        // command 129 carries the task's byte
        Uart.written.clear();
        Uart.queue(frame(0x41, 0, 0x81, 0));
        // The task's payload byte 0x5A becomes the data of the written command.
        assertTrue(run(129, new byte[]{0x5A}).getBoolean("booValue"));
        assertArrayEquals(frame(0x51, ReaderCommand.counter, 0x81, 0x5A), Uart.written.get(0));

        // the reader's own request 5 is taken and acknowledged
        Uart.written.clear();
        Uart.queue(frame(0x51, 200, 0x05, 0x00, 0x01));
        assertTrue(run(5, null).getBoolean("booValue"));
        assertArrayEquals(frame(0x41, ReaderCommand.counter, 0x05), Uart.written.get(0));
    }

    @Test
    public void aReaderRequestWhoseSecondPartNeverComesFails() {
        // Only eight bytes of each request arrive and the next read has nothing. The first call
        // gives up with false and the second with null.
        Uart.queue(Arrays.copyOf(frame(0x51, 200, 0x05, 0x00, 0x01), 8));
        assertFalse(ReaderCommand.processUartResponses(1));
        Uart.queue(Arrays.copyOf(frame(0x51, 200, 0x82, 0x34, 0x12, 5, 6, 7), 8));
        assertNull(ReaderCommand.readDeviceStatus(1));
    }

    @Test
    public void readsWithNothingToAnswerGetNoReply() {
        ReaderCommand.codec = new ProtocolCodec(); // no reply parsed yet
        // unreadable bytes, a repeated packet (answered with an error), an empty read, then the request
        Uart.queue(new byte[]{0x01, 0x02}, frame(0x51, 0, 0x05, 0x00, 0x01), new byte[0], frame(0x51, 200, 0x05, 0x00, 0x01));
        assertTrue(ReaderCommand.processUartResponses(100));
        assertEquals(2, Uart.written.size());
        // There are two writes in all: the error reply, then the acknowledgement, which carries
        // the 100 passed in as its sequence.
        assertArrayEquals(frame(0x41, 100, 0x05), Uart.written.get(1));

        ReaderCommand.codec = new ProtocolCodec();
        Uart.written.clear();
        Uart.queue(new byte[]{0x01, 0x02}, new byte[]{0x01, 0x02}, new byte[]{0x01, 0x02});
        // Three unreadable reads give no status, and nothing is written back.
        assertNull(ReaderCommand.readDeviceStatus(1));
        assertTrue(Uart.written.isEmpty());
    }

    @Test
    public void aCalledOffTaskStopsAtAnEmptyRead() {
        byte[] request = frame(0x51, 200, 0x05, 0x00, 0x01);
        Uart.queue(new byte[0], request);
        // With the thread interrupted, the empty read ends the call. The request queued behind it
        // stays unread, as the direct ReadFromUart then shows.
        Thread.currentThread().interrupt();
        assertFalse(ReaderCommand.processUartResponses(1));
        assertArrayEquals(request, Uart.ReadFromUart(20, 1000, 40).caReadBuf);

        byte[] status = frame(0x51, 200, 0x82, 0x34, 0x12, 5, 6, 7);
        Uart.queue(new byte[0], status);
        Thread.currentThread().interrupt();
        assertNull(ReaderCommand.readDeviceStatus(1));
        assertArrayEquals(status, Uart.ReadFromUart(25, 1000, 40).caReadBuf);
    }

    @Test
    public void readerCommandsForPresenceInfoAndRestart() {
        Uart.queue(frame(0x41, 0, 0x02));
        assertTrue(ReaderCommand.isDevicePresent(9));
        // The second call finds no queued answer.
        assertFalse("no answer", ReaderCommand.isDevicePresent(9));

        Uart.queue(frame(0x41, 0, 0x02, 0x51, 0x56, 0x33, 0x30));
        assertEquals("51563330", ReaderCommand.readDeviceInfo(10));
        // Index 2 is the third write: two presence commands, then the info command with sequence
        // 10.
        assertArrayEquals(frame(0x51, 10, 0x02), Uart.written.get(2));

        Uart.written.clear();
        ReaderCommand.sendCommand134(11);
        // Command 134 goes out as 0x86.
        assertArrayEquals(frame(0x51, 11, 0x86), Uart.written.get(0));
    }
}
