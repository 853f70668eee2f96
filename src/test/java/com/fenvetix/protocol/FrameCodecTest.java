/*
 * Checks that FrameCodec builds command frames with rising sequence numbers and parses swipe-head
 * answers into command types, fields and result codes. Replies are built by reply with a
 * big-endian length and an XOR over every byte, including the lead byte. A bad checksum gives
 * CMD_MAX with ERROR_CHECK. After a full wrap of the sequence byte, an answer carrying the
 * sequence of a frame two before the newest gives CMD_MAX with ERROR_FRAME.
 */
package com.fenvetix.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvetix.protocol.FrameHandler.CommandType;
import com.fenvetix.protocol.FrameHandler.ResultCode;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class FrameCodecTest {
    private static final byte ADDRESS = 0x11;
    /**
     * JUnit creates a new instance for each test, so each test starts with a fresh codec and
     * sequence.
     */
    private final FrameCodec codec = new FrameCodec(ADDRESS);

    /** The swipe head's answer: 0x8F, seq, cmd, address, length (big-endian), content, XOR of all before. */
    private static byte[] reply(byte seq, int cmd, byte[] content) {
        // Seven bytes of framing: lead, seq, cmd, address, two length bytes, and the checksum.
        byte[] frame = new byte[content.length + 7];
        frame[0] = (byte) 0x8F;
        frame[1] = seq;
        frame[2] = (byte) cmd;
        frame[3] = ADDRESS;
        frame[4] = (byte) (content.length >> 8);
        frame[5] = (byte) content.length;
        System.arraycopy(content, 0, frame, 6, content.length);
        // Unlike reader frames, the XOR here includes the lead byte 0x8F.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    private static void field(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        // The length is a single byte; ByteArrayOutputStream.write(int) keeps only the low 8 bits,
        // so fields longer than 255 bytes would not round-trip.
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    @Test
    public void buildsCommandFramesAndParsesTheAnswers() {
        CommandType[] commands = {CommandType.CMD_TO_ID, CommandType.CMD_TO_AUTHCLEAN, CommandType.CMD_TO_CARD,
                CommandType.CMD_TO_DATA, CommandType.CMD_TO_FINISH};
        int[] codes = {0x21, 0x32, 0x22, 0x23, 0x25};
        byte seq = 0;
        for (int i = 0; i < commands.length; i++) {
            byte[] frame = codec.buildCommand(commands[i]);
            // Each built frame's seq is one more than the previous frame's, in byte arithmetic.
            if (i > 0) {
                assertEquals((byte) (seq + 1), frame[1]);
            }
            seq = frame[1];
            byte[] expected = {(byte) 0x8D, seq, (byte) codes[i], ADDRESS, 0, 0, 0};
            // Command frames have no content, so the two zero length bytes leave the XOR of the
            // first four bytes unchanged.
            expected[6] = (byte) (0x8D ^ seq ^ codes[i] ^ ADDRESS);
            assertArrayEquals(expected, frame);
        }
        // CMD_TO_RAND has no outgoing frame, so buildCommand returns null.
        assertNull(codec.buildCommand(CommandType.CMD_TO_RAND));

        // Answers carry the newest built seq; reply codes 0x22, 0x2F, 0x24 and 0x25 map to the
        // card, rand, timeout and finish types.
        assertEquals(CommandType.CMD_FROM_CARD, codec.parseFrame(reply(seq, 0x22, new byte[]{0})));
        assertEquals(CommandType.CMD_FROM_RAND, codec.parseFrame(reply(seq, 0x2F, new byte[]{1, 2, 3, 4})));
        assertEquals(CommandType.CMD_FROM_TIMEOUT, codec.parseFrame(reply(seq, 0x24, new byte[0])));
        assertEquals(CommandType.CMD_FROM_FINISH, codec.parseFrame(reply(seq, 0x25, new byte[0])));

        char[] extra = new char[200];
        Arrays.fill(extra, 'e');
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        field(data, "张三");
        field(data, "898310048990001");
        // Three two-byte big-endian values 1, 2 and 3; the second and third come back as flagB and
        // flagC.
        data.write(new byte[]{0, 1, 0, 2, 0, 3}, 0, 6);
        field(data, "6228480000000001234=2512");
        field(data, "10000001");
        field(data, "000007");
        // Four bytes without a length prefix, read back as the serial number.
        data.write(new byte[]{'S', 'N', '0', '1'}, 0, 4);
        // The 200-byte field's length byte is 0xC8, negative as a Java byte, so the codec must
        // read lengths as unsigned.
        field(data, new String(extra));
        assertEquals(CommandType.CMD_FROM_DATA, codec.parseFrame(reply(seq, 0x23, data.toByteArray())));
        assertEquals(ResultCode.ERROR_SUCCESS, codec.getResult());
        assertEquals("张三", codec.getHolderName());
        assertEquals("898310048990001", codec.getMerchantId());
        assertEquals(2, codec.getFlagB());
        assertEquals(3, codec.getFlagC());
        assertEquals("6228480000000001234=2512", codec.getTrack2());
        assertEquals("10000001", codec.getTerminalId());
        assertEquals("000007", codec.getBatchNo());
        assertEquals("SN01", codec.getSerialNo());
        assertEquals(new String(extra), codec.getExtra());

        byte[] bad = reply(seq, 0x25, new byte[0]);
        // With empty content, index 6 is the checksum itself, so flipping a bit there causes only
        // a checksum mismatch.
        bad[6] ^= 0x40;
        assertEquals(CommandType.CMD_MAX, codec.parseFrame(bad));
        assertEquals(ResultCode.ERROR_CHECK, codec.getResult());
    }

    @Test
    public void answersToTheLastThreeFramesAreTakenAcrossTheSequenceWrap() {
        // 256 command and answer pairs carry the sequence byte once through its full range and
        // back past zero.
        for (int i = 0; i < 256; i++) {
            byte seq = codec.buildCommand(CommandType.CMD_TO_FINISH)[1];
            assertEquals(CommandType.CMD_FROM_FINISH, codec.parseFrame(reply(seq, 0x25, new byte[0])));
        }
        byte seq = codec.buildCommand(CommandType.CMD_TO_FINISH)[1];
        assertEquals(CommandType.CMD_MAX, codec.parseFrame(reply((byte) (seq - 2), 0x25, new byte[0])));
        assertEquals(ResultCode.ERROR_FRAME, codec.getResult());
    }
}
