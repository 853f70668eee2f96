/*
 * Adds cycle-length limits to the baseline bit decoding: a half-swing lasting minCycle samples or
 * fewer restarts detection, one lasting maxCycle or more ends the burst, and only lengths between
 * them become bits. decodeBytes packs bits straight into bytes instead of using the codeword
 * table, while detect and decode come from BaselineDecoder.
 */
package com.fenvetix.decoder.signal;

import android.util.Log;

import com.fenvetix.decoder.config.DecodeConfig;

/** 周期长度解码器 */
public class CycleDecoder extends BaselineDecoder
{
	protected final int cycleSize = 8;
	protected int minCycle = 0;
	protected int maxCycle = 0;

	@Override
	public void loadConfig(DecodeConfig decodeConfig)
	{
		super.loadConfig(decodeConfig);

		// maxCycle also sizes the segments of CarrierDecoder, which resets them right after this
		// call.
		this.minCycle = decodeConfig.getMinCycle();
		this.maxCycle = decodeConfig.getMaxCycle();
	}
	
	@Override
	public int decodeBits(DecodeContext decodeContext)
	{
		boolean isInvalidSample = false;
		byte[] bits = decodeContext.getBits();
		short[] samples = decodeContext.getSamples();
		
		int validState = 1;
		int offset = decodeContext.getCursor();
		int bitIndex = decodeContext.getBitCount();

		while (offset < decodeContext.getEnd() && 1 == validState)
		{
			int isBitReady = 0;
			short sampleValue = samples[offset];
			
			isInvalidSample = ((sampleValue >= lowerBound) && (sampleValue <= upperBound));
			
			cycleCounter++;
			
			if (isInvalidSample)
			{
				invalidCount++;
				
				if (invalidCount >= maxInvalidCycles) // 无效次数
				{
					if (bitIndex >= minBits) // 大于最小比特
					{
						validState = 2; // decode_recovery
						break;
					} 
					else // 小于最小比特
					{
						isBitReady = 0; // decode_detect
						validState = 0;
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
					Log.e("Decode", "");
					break;
				}
				
				// Noise-length swings discard all collected bits, however many there are, and
				// return 0.
				if ((cycleCounter <= minCycle))
				{
					validState = 0;
					bitIndex = 0;
				}
				else if (cycleCounter >= maxCycle)
				{
					if (bitIndex >= minBits) // 大于最小比特
					{
						validState = 2; // decode_recovery;
						break;
					}
					else // 小于最小比特
					{
						validState = 0; // decode_detect
						bitIndex = 0;
					}
				}
				else if (cycleCounter <= bitThreshold)
				{
					bits[bitIndex++] = oneBit;
				}
				else 
				{
					bits[bitIndex++] = zeroBit;
				}

				resetCycle();
			}
			
			offset++;
		}
		
		decodeContext.setBitCount(bitIndex);
		decodeContext.setDecodeMark(bitIndex);
		decodeContext.setCursor(offset);

		return validState;
	}

	@Override
	public int decodeBytes(DecodeContext decodeContext)
	{
		byte[] bits = decodeContext.getBits();
		byte[] bytes = decodeContext.getBytes();
		
		int sync_bits = 20;

		int i = sync_bits;

		// 跳过同步位后查找第一个1比特
		for (; i < decodeContext.getBitCount(); i++)
		{
			if (bits[i] == oneBit)
			{
				break;
			}
		}
		
		int byteIndex = 0;
		int bitOffset = 8;
		byte gen = 0;

		// Packs bits most significant first; a 1 consumes two entries and a 0 consumes one.
		// Example: entries 1,1,0,1,1,0,0,0,0,0 give bits 10100000, the byte (byte)0xA0.
		while (i < decodeContext.getBitCount())
		{
			if (bits[i] == oneBit)
			{
				gen |= ((byte)(0x01 << (bitOffset - 1)));
				bitOffset--;
				// 1比特跳过两位
				i += 2;
			}
			else
			{
				bitOffset--;
				i++;
			}

			// A byte is stored only when all eight bits are in, so a trailing partial byte is
			// dropped.
			if (0 >= bitOffset)
			{
				bitOffset = 8;
				bytes[byteIndex++] = gen;
				gen = 0;

				if (byteIndex >= bytes.length)
				{
					Log.e("Decode", "");
					break;
				}
			}

			if (i >= decodeContext.getBitCount())
				break;
		}

		decodeContext.setByteCount(byteIndex);

		if (byteIndex > 0)
			return stateMax; // decode_complete;
		else 
			return stateError; // decode_error
	}
}
