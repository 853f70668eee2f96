/*
 * Decodes bits from band crossings like CycleDecoder, but any half-swing outside (minCycle,
 * maxCycle) ends or restarts the burst, and bits are stored only from the first long swing on.
 * bitPending records that swing across calls, and loadConfig and both restart paths clear it.
 */
package com.fenvetix.decoder.signal;

import com.fenvetix.decoder.config.DecodeConfig;

public class EdgeDecoder extends CycleDecoder
{
	protected boolean bitPending = false;

	@Override
	public void loadConfig(DecodeConfig decodeConfig)
	{
		super.loadConfig(decodeConfig);
		this.bitPending = false;
	}

	@Override
	public int decodeBits(DecodeContext decodeContext)
	{
		byte[] bits = decodeContext.getBits();
		short[] samples = decodeContext.getSamples();
		
		int validState = 1;
		int offset = decodeContext.getCursor();
		int bitIndex = decodeContext.getBitCount();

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
						break;
					} 
					else // 小于最小比特
					{
						this.bitPending = false;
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
					break;
				}

				// A short swing yields 1, while a long one yields 0 and sets bitPending. Example:
				// swings short, short, long, short store 0 then 1, and the first two are dropped.
				if ((cycleCounter > this.minCycle) && (cycleCounter < this.maxCycle))
				{
					byte bitValue = 0;

					if (this.cycleCounter <= this.bitThreshold)
						bitValue = this.oneBit;
					else
						this.bitPending = true;

					if (this.bitPending)
						bits[bitIndex++] = bitValue;
				}
				else 
				{
					// Out of range: enough bits end the burst with 2; otherwise the bits are
					// discarded and a new first long swing is awaited.
					if (bitIndex >= this.minBits) // 大于最小比特
					{
						validState = 2; // decode_recovery;
						break;
					}
					else // 小于最小比特
					{
						this.bitPending = false;
						validState = 0; // decode_detect
						bitIndex = 0;
					}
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
}
