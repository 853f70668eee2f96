/*
 * Holds the tuning values for turning audio samples into bits. Each setter returns this so calls
 * can be chained, and related values are set in pairs through one setter, so one half of a pair
 * cannot be changed without the other.
 */
package com.fenvetix.decoder.config;

/**
 * 解码参数。windowSamples / sampleRate 是一个短半波的采样数；长于它 (1 + bitNumerator / bitDenominator) 倍的半波解为0比特。
 */
public class DecodeConfig {
	/** 基准幅度：|采样| 不超过它视为无效 */
	private int reference;
	private int sampleRate;
	private int windowSamples;
	private int bitNumerator;
	/**
	 * Defaults to 1 so the tolerance ratio is defined before setBitTolerance is called; with
	 * numerator 0, the long half-wave threshold equals one short half-wave.
	 */
	private int bitDenominator = 1;
	/** 结束前最少比特数 */
	private int minBits;
	/** 连续无效采样数上限 */
	private int maxInvalidCycles;
	/** 半波最短、最长采样数 */
	private int minCycle;
	private int maxCycle;
	/** 载波解码：窗口分段数与触发回差 */
	private int segmentCount = 1;
	private int hysteresis;

	public int getReference() {
		return reference;
	}

	public DecodeConfig setReference(int reference) {
		this.reference = reference;
		return this;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getWindowSamples() {
		return windowSamples;
	}

	/**
	 * Following the class formula: if windowSamples / sampleRate is 10 and the tolerance is 1/2,
	 * only half-waves longer than 10 × (1 + 1/2) = 15 samples decode as 0.
	 */
	public DecodeConfig setBitWindow(int windowSamples, int sampleRate) {
		this.windowSamples = windowSamples;
		this.sampleRate = sampleRate;
		return this;
	}

	public int getBitNumerator() {
		return bitNumerator;
	}

	public int getBitDenominator() {
		return bitDenominator;
	}

	/**
	 * The denominator must stay non-zero for the ratio in the class formula to exist.
	 */
	public DecodeConfig setBitTolerance(int bitNumerator, int bitDenominator) {
		this.bitNumerator = bitNumerator;
		this.bitDenominator = bitDenominator;
		return this;
	}

	public int getMinBits() {
		return minBits;
	}

	public DecodeConfig setMinBits(int minBits) {
		this.minBits = minBits;
		return this;
	}

	public int getMaxInvalidCycles() {
		return maxInvalidCycles;
	}

	public DecodeConfig setMaxInvalidCycles(int maxInvalidCycles) {
		this.maxInvalidCycles = maxInvalidCycles;
		return this;
	}

	public int getMinCycle() {
		return minCycle;
	}

	public int getMaxCycle() {
		return maxCycle;
	}

	public DecodeConfig setCycleRange(int minCycle, int maxCycle) {
		this.minCycle = minCycle;
		this.maxCycle = maxCycle;
		return this;
	}

	public int getSegmentCount() {
		return segmentCount;
	}

	public int getHysteresis() {
		return hysteresis;
	}

	public DecodeConfig setCarrier(int segmentCount, int hysteresis) {
		this.segmentCount = segmentCount;
		this.hysteresis = hysteresis;
		return this;
	}
}
