/*
 * Keeps one decoding pass's state in a single object: the sample array, a read cursor, and
 * fixed-size bit and byte buffers with counts of how many entries are filled.
 */
package com.fenvetix.decoder.signal;

/** 解码上下文：采样、比特、字节缓冲及其游标 */
public class DecodeContext {
	/** 采样 */
	private final short[] samples;
	/** 采样结束位置（不含） */
	private final int end;
	/** 当前采样位置 */
	private int cursor;
	/** 比特缓冲 */
	private final byte[] bits;
	private int bitCount;
	/** 已解出的比特位置 */
	private int decodeMark;
	/** 字节缓冲 */
	private final byte[] bytes;
	private int byteCount;

	/**
	 * The buffers are sized once here and never grow, so the counts must stay within maxBits and
	 * maxBytes; end is always the full sample length.
	 */
	public DecodeContext(short[] samples, int maxBits, int maxBytes) {
		this.samples = samples;
		this.end = samples.length;
		this.bits = new byte[maxBits];
		this.bytes = new byte[maxBytes];
	}

	public short[] getSamples() {
		return samples;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public int getEnd() {
		return end;
	}

	public byte[] getBits() {
		return bits;
	}

	public int getBitCount() {
		return bitCount;
	}

	/**
	 * Setting the count does not clear the entries past it.
	 */
	public void setBitCount(int bitCount) {
		this.bitCount = bitCount;
	}

	public void setDecodeMark(int decodeMark) {
		this.decodeMark = decodeMark;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getByteCount() {
		return byteCount;
	}

	public void setByteCount(int byteCount) {
		this.byteCount = byteCount;
	}
}
