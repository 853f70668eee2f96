/*
 * Turns a stream of 16-bit samples into bytes in three stages run by decode. detect waits for a
 * sample outside the band [lowerBound, upperBound]. decodeBits writes one bit per swing across
 * that band, timed in samples. decodeBytes matches the bits against codeTable rows and pairs the
 * 4-bit codewords into bytes. The int state field and the shared DecodeContext cursor, bit count
 * and buffers carry progress between calls, and start (through loadConfig) must run first to set
 * the band and thresholds and return state to idle.
 */
package com.fenvetix.decoder.signal;

import com.fenvetix.decoder.config.DecodeConfig;
import com.fenvetix.decoder.util.ByteCodec;

/** 信号基线解码器 */
public class BaselineDecoder extends SignalDecoder {
	/** 采样率 */
	private float sampleRate = 4800.0F;
	/** 最小比特 */
	protected int minBits;
	/** 最大无效周期 */
	protected int maxInvalidCycles;
	/** 状态集合 */
	protected final int stateIdle	= 0;
	/** 检测状态 */
	protected final int stateDetect = 1;
	/** 解码状态 */
	protected final int stateDecoding = 2;
	/** 完成状态 */
	protected final int stateComplete = 3;
	/** 错误状态 */
	protected final int stateError = 4;
	/** 最大状态 */
	protected final int stateMax = 5;
	/** 状态 */
	protected int state = stateIdle;
	/** 采样均值 */
	protected int centerLevel;
	/** 0比特 */
	protected final byte zeroBit = 0;
	/** 1比特 */
	protected final byte oneBit = 1;
	/** 采样个数 */
	protected int sampleCount;
	/** 采样基准 */
	protected int reference;
	/** 采样下界 */
	protected int lowerBound;
	/** 采样上界 */
	protected int upperBound;
	/** 方向：高于上界为1，低于下界为-1 */
	protected int direction = 0;
	/** 初始二进制状态 */
	protected final int initialDirection = 0;
	/** 无效周期次数 */
	protected int invalidCount;
	/** 周期次数 */
	protected int cycleCounter;
	/** 采样偏移量 */
	protected int sampleOffset;
	/** 比特阈值 */
	protected int	bitThreshold;

	/**
	 * Clears centerLevel, so the band loadConfig builds is centred on zero; the short parameter
	 * keeps only the low 16 bits of the configured reference.
	 */
	protected void setReference(short reference)
	{
		sampleCount = 0;
		centerLevel = 0;
		this.reference = reference;
	}

	protected void resetCycle()
	{
		cycleCounter = 0;
		invalidCount = 0;
	}

	/** 解码码表：16个码字 */
	protected final byte codeTable[][] = {
			{0x31, 0x30, 0x30, 0x30, 0x30}, {0x30, 0x30, 0x30, 0x30, 0x31}, 
			{0x30, 0x30, 0x30, 0x31, 0x30}, {0x31, 0x30, 0x30, 0x31, 0x31, 0x31, 0x31},
			{0x30, 0x30, 0x31, 0x30, 0x30}, {0x31, 0x30, 0x31, 0x31, 0x30, 0x31, 0x31},
			{0x31, 0x30, 0x31, 0x31, 0x31, 0x31, 0x30}, {0x30, 0x30, 0x31, 0x31, 0x31, 0x31, 0x31},
			{0x30, 0x31, 0x30, 0x30, 0x30}, {0x31, 0x31, 0x31, 0x30, 0x30, 0x31, 0x31},
			{0x31, 0x31, 0x31, 0x30, 0x31, 0x31, 0x30}, {0x30, 0x31, 0x30, 0x31, 0x31, 0x31, 0x31},
			{0x31, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30}, {0x30, 0x31, 0x31, 0x31, 0x30, 0x31, 0x31},
			{0x30, 0x31, 0x31, 0x31, 0x31, 0x31, 0x30}, {0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31, 0x31}
	};
	
	/**
	 * Example: reference 1000 gives a band of -1000 to 1000; windowSamples 9600 at sampleRate 4800
	 * gives period 2.0, and a bit numerator of 1 over a denominator of 2 gives bitThreshold
	 * (int)(2 + 1) = 3 and sampleOffset (int)(2 - 1) = 1.
	 */
	public void loadConfig(DecodeConfig decodeConfig)
	{
		this.direction = initialDirection;
		setReference((short)decodeConfig.getReference());
		lowerBound = centerLevel - reference;
		upperBound = centerLevel + reference;
		sampleRate = (float)decodeConfig.getSampleRate();
		minBits = decodeConfig.getMinBits();
		maxInvalidCycles = decodeConfig.getMaxInvalidCycles();
		state = stateIdle;
		
		float period = decodeConfig.getWindowSamples() / this.sampleRate;
		
		bitThreshold = (int)(period + period * decodeConfig.getBitNumerator() / decodeConfig.getBitDenominator());
		
		sampleOffset = (int)(period - period * decodeConfig.getBitNumerator() / decodeConfig.getBitDenominator());
	}

	/** 波频检测 */
	public int detect(DecodeContext decodeContext)
	{
		int detectState = 0;
		
		short[] samples = decodeContext.getSamples();
		
		int offset = decodeContext.getCursor();
		
		// On the first out-of-band sample its sign sets direction, the bit count and mark are
		// cleared, and 1 is returned with the cursor left on that sample; otherwise the cursor
		// ends at getEnd and 0 keeps decode idle.
		while (offset < decodeContext.getEnd())
		{
			if ((samples[offset] < lowerBound) || (samples[offset] > upperBound))
			{
				if (samples[offset] > upperBound)
					direction = 1;
				else 
					direction = -1;
				
				resetCycle();
				
				decodeContext.setBitCount(0);
				decodeContext.setDecodeMark(0);
				detectState = 1;
				break;
			}
			
			offset++;
		}

		decodeContext.setCursor(offset);

		return detectState;
	}

	/** 波频解码 */
	public int decodeBits(DecodeContext decodeContext)
	{
		byte[] bits = decodeContext.getBits();
		short[] samples = decodeContext.getSamples();
		
		int validState = 1;
		int offset = decodeContext.getCursor();
		int bitIndex = decodeContext.getBitCount();

		// Each sample counts toward cycleCounter, and a bit is written when an out-of-band sample
		// lands opposite the current direction: with bitThreshold 3, a crossing after 3 samples
		// writes 1 and one after 5 writes 0. The result feeds decode's state: 0 restarts
		// detection, 1 needs more samples, and 2 or 3 go on to byte decoding.
		while (offset < decodeContext.getEnd() && 1 == validState)
		{
			int isBitReady = 0;
			short sampleValue = samples[offset];
			
			boolean isInvalidSample = ((sampleValue >= lowerBound) && (sampleValue <= upperBound));
			
			cycleCounter++;
			
			if (isInvalidSample)
			{
				invalidCount++;
				
				if (invalidCount >= maxInvalidCycles) // 无效次数
				{
					if (bitIndex >= minBits) // 大于最小比特
					{
						validState = 2; // decode_recovery
						// The break skips offset++, leaving the cursor on this sample.
						break;
					} 
					else // 小于最小比特
					{
						isBitReady = 0; // decode_detect
						validState = 0;
						// Too few bits are discarded, and the loop stops after this sample because
						// validState is no longer 1.
						bitIndex = 0;
					}
				}
			}
			else
			{
				invalidCount = 0;

				if (this.direction > 0)
				{
					if (sampleValue < lowerBound)
					{
						this.direction = -1;
						isBitReady = 1; // decode_bits_ready;
					}
				}
				else
				{
					if (sampleValue > upperBound)
					{
						this.direction = 1;
						isBitReady = 1; // decode_bits_ready;
					}
				}
			}
			
			if (1 == isBitReady)
			{
				if (bitIndex >= bits.length) // 数组越界
				{
					validState = 3; // decode_complete;
					break;
				}

				if (cycleCounter <= bitThreshold)
					bits[bitIndex++] = oneBit;
				else 
					bits[bitIndex++] = zeroBit;

				resetCycle();
			}
			
			offset++;
		}
		
		decodeContext.setBitCount(bitIndex);
		decodeContext.setDecodeMark(bitIndex);
		decodeContext.setCursor(offset);

		return validState;
	}

	/** 波频字节解码 */
	public int decodeBytes(DecodeContext decodeContext)
	{
		int newState;
		
		byte[] bits = decodeContext.getBits();
		byte[] bytes = decodeContext.getBytes();
		byte tmp[] = new byte[10];
		byte value = 0;
		
		int byteIndex = 0;
		int i, j = 0, k;
		int bitOffset;

		byte start5Bits[] = this.codeTable[0];
		int step = start5Bits.length + 1;

		// 跳过开头10个码长后查找起始码
		for (bitOffset = start5Bits.length * 10; bitOffset + start5Bits.length <= decodeContext.getBitCount(); bitOffset++)
		{
			// The search starts 50 bits in for a five-entry start row; if nothing matches, the
			// codeword loop below produces no byte and stateError results.
			if (ByteCodec.matchAt(bits, bitOffset, start5Bits, start5Bits.length))
			{
				break;
			}
		}

		// 跳过连续的起始码
		while ((bitOffset + start5Bits.length <= decodeContext.getBitCount()) && (ByteCodec.matchAt(bits, bitOffset, start5Bits, start5Bits.length)))
		{
			// Each codeword takes its row length plus one separator bit, hence step; repeated
			// start rows are skipped so decoding begins at the first data codeword.
			bitOffset += step;
		}
		
		k = 0;

		// Buffers up to ten bits, or fewer at the end of the data, then takes the lowest-indexed
		// row matching from the start of tmp; that index is the nibble.
		while (true)
		{
			if (bitOffset >= decodeContext.getBitCount())
			{
				newState = stateMax; // decode_complete;
				break;
			}

			tmp[k] = bits[k + bitOffset];
			k++;

			if ((k < tmp.length) && (bitOffset + k < decodeContext.getBitCount()))
				continue;

			for (i = 0; i <= 0x0F; i++)
			{
				byte pattern[] = this.codeTable[i];
				// step is rewritten for each row tried, so after the break it belongs to the
				// matched row.
				step = pattern.length + 1;

				if ((k >= pattern.length) && ByteCodec.matchAt(tmp, 0, pattern, pattern.length))
				{
					break;
				}
			}
			
			if (i > 0x0F)
			{
				newState = stateError; // decode_error
				break;
			}

			bitOffset += step;
			j++;

			// Example: rows 3 then 10 store 0x03 | 0xA0 = (byte)0xA3; an unpaired last codeword is
			// never stored.
			if (1 == (j & 1))
			{
				// 奇数个码字为低4位
				value = (byte)i;
				k = 0;
				continue;
			}

			if (byteIndex >= bytes.length)
			{
				newState = stateMax; // decode_complete;
				break;
			}

			// 偶数个码字为高4位
			value |= (byte)(i << 4);
			bytes[byteIndex] = value;
			byteIndex++;
			k = 0;
		}

		decodeContext.setByteCount(byteIndex);

		if (byteIndex > 0)
			return newState;
		else 
			return stateError; // decode_error
	}

	@Override
	public void start(DecodeConfig decodeConfig)
	{
		decodeState = DecodeState.DECODE_IDLE;
		this.loadConfig(decodeConfig);
	}

	@Override
	public DecodeState decode(DecodeContext decodeContext)
	{
		do {
			// Alternates detect and decodeBits until samples run out or decodeBits returns 2 or 3;
			// a 0 sends the next pass back to detect.
			if (decodeContext.getCursor() >= decodeContext.getEnd() || stateDecoding <= state)
				break;

			switch (state)
			{
				case stateIdle:
					decodeState = DecodeState.DECODE_IDLE;
					state = detect(decodeContext);
					break;
				case stateDetect:
					decodeState = DecodeState.DECODE_DECODING;
					state = decodeBits(decodeContext);
					break;
			}
		} while (true);

		// decodeBytes returns only stateMax or stateError, so state stays at or above
		// stateDecoding, and later calls repeat byte decoding until start resets it.
		if (state >= stateDecoding) {
			state = decodeBytes(decodeContext);

			if (state > stateError)
				decodeState = DecodeState.DECODE_COMPLETE;
			else
				decodeState = DecodeState.DECODE_ERROR;
		}

		return decodeState;
	}
}
