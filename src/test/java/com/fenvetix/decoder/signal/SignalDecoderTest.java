package com.fenvetix.decoder.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvetix.decoder.config.DecodeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SignalDecoderTest {
    private static final byte[] CARD = {(byte) 0xB5, 0x62, 0x28, 0x48, 0x00, (byte) 0xFF, 0x3D};
    /** A short half-wave is a 1 bit, a long one (twice as long) a 0 bit. */
    private static final int SHORT = 9;
    private static final int AMPLITUDE = 8000;

    private static DecodeConfig config() {
        // 44100 / 4900 = 9 samples a short half-wave; up to 1.5 times that still reads as a 1
        return new DecodeConfig().setReference(2000).setBitWindow(44100, 4900).setBitTolerance(1, 2)
                .setMinBits(40).setMaxInvalidCycles(30).setCycleRange(3, 40).setCarrier(11025, 1000);
    }

    /**
     * A square wave of the given raw bits, each bit as halvesPerBit half-waves, then the tail's half-waves (in samples),
     * a long closing half-wave, then silence. Two half-waves a bit make it a full cycle, which the gap decoder times.
     */
    private static short[] wave(List<Integer> bits, int halvesPerBit, int... tail) {
        List<Integer> halves = new ArrayList<>();
        for (int bit : bits) {
            for (int i = 0; i < halvesPerBit; i++) {
                halves.add((bit == 1 ? SHORT : 2 * SHORT) / halvesPerBit);
            }
        }
        for (int half : tail) {
            halves.add(half);
        }
        halves.add(2 * SHORT);
        int length = 60;
        for (int half : halves) {
            length += half;
        }
        short[] samples = new short[length];
        int at = 0;
        int sign = -1;
        for (int half : halves) {
            Arrays.fill(samples, at, at + half, (short) (sign * AMPLITUDE));
            at += half;
            sign = -sign;
        }
        return samples;
    }

    private static void zeros(List<Integer> bits, int n) {
        for (int i = 0; i < n; i++) {
            bits.add(0);
        }
    }

    /** F2F: a 0 is one long half-wave, a 1 two short ones; 24 zeros lead. */
    private static List<Integer> f2f(byte[] data) {
        List<Integer> bits = new ArrayList<>();
        zeros(bits, 24);
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) {
                if ((b >> i & 1) == 1) {
                    bits.add(1);
                    bits.add(1);
                } else {
                    bits.add(0);
                }
            }
        }
        return bits;
    }

    /** The baseline code table: 50 lead bits, start codes, then low and high nibble of each byte, each code word and a gap bit. */
    private static short[] codeTable(byte[] data, BaselineDecoder decoder) {
        List<Integer> bits = new ArrayList<>();
        zeros(bits, 50);
        List<Integer> words = new ArrayList<>(Arrays.asList(0, 0, 0));
        for (byte b : data) {
            words.add(b & 0x0f);
            words.add(b >> 4 & 0x0f);
        }
        for (int word : words) {
            for (byte c : decoder.codeTable[word]) {
                bits.add(c - '0');
            }
            bits.add(1);
        }
        return wave(bits, 1);
    }

    private static byte[] decode(SignalDecoder decoder, short[] samples, SignalDecoder.DecodeState expected) {
        DecodeContext context = new DecodeContext(samples, 1024, 64);
        decoder.start(config());
        assertEquals(expected, decoder.decode(context));
        return Arrays.copyOf(context.getBytes(), context.getByteCount());
    }

    @Test
    public void cardBitsDecodeToTheCardBytes() {
        BaselineDecoder baseline = new BaselineDecoder();
        assertArrayEquals(CARD, decode(baseline, codeTable(CARD, baseline), SignalDecoder.DecodeState.DECODE_COMPLETE));
        for (SignalDecoder decoder : new SignalDecoder[]{new CycleDecoder(), new EdgeDecoder(), new CarrierDecoder()}) {
            assertArrayEquals(decoder.getClass().getSimpleName(), CARD,
                    decode(decoder, wave(f2f(CARD), 1), SignalDecoder.DecodeState.DECODE_COMPLETE));
        }
        assertArrayEquals(CARD, decode(new GapDecoder(), wave(f2f(CARD), 2), SignalDecoder.DecodeState.DECODE_COMPLETE));
    }

    @Test
    public void aHalfWaveLongerThanTheLongestEndsTheCycleDecode() {
        // after the card, a half-wave past the 40-sample longest, then short half-waves
        int[] tail = new int[17];
        Arrays.fill(tail, SHORT);
        tail[0] = 5 * SHORT;
        assertArrayEquals(CARD, decode(new CycleDecoder(), wave(f2f(CARD), 1, tail), SignalDecoder.DecodeState.DECODE_COMPLETE));
    }

    @Test
    public void aCarrierSignalLongerThanTheBitsBufferDecodesTheBytesThatFit() {
        byte[] card = new byte[CARD.length * 20];
        for (int i = 0; i < card.length; i++) {
            card[i] = CARD[i % CARD.length];
        }
        // its bits fill the 1024-bit buffer; the 64-byte buffer takes the first bytes
        assertArrayEquals(Arrays.copyOf(card, 64),
                decode(new CarrierDecoder(), wave(f2f(card), 1), SignalDecoder.DecodeState.DECODE_COMPLETE));
    }

    @Test
    public void noiseIsADecodeError() {
        Random random = new Random(7);
        short[] noise = new short[3000];
        for (int i = 0; i < 2900; i++) {
            noise[i] = (short) (random.nextInt(2 * AMPLITUDE) - AMPLITUDE);
        }
        decode(new BaselineDecoder(), noise, SignalDecoder.DecodeState.DECODE_ERROR);
    }
}
