/*
 * Times the intervals between sharp falls instead of band crossings. A sample at or above
 * upperBound arms a pending peak, and a later sample more than 15000 below it closes an interval
 * whose sample count is kept in cycleCounter. Inside (minCycle, maxCycle) that count gives 1 up to
 * bitThreshold and 0 above it; outside, it ends or restarts the burst. The first fall only starts
 * the timing, and detect comes from BaselineDecoder while decodeBytes comes from CycleDecoder.
 */
package com.fenvetix.decoder.signal;

import com.fenvetix.decoder.config.DecodeConfig;

public class GapDecoder extends CycleDecoder
{
	protected boolean peakPending = false;
	protected boolean firstPeak = true;
	protected int peakValue = 0;
	/**
	 * Set to minCycle: after each fall, peaks are ignored until that many samples have passed.
	 */
	protected int startCycle = 0;

	@Override
	public void loadConfig(DecodeConfig decodeConfig)
	{
		super.loadConfig(decodeConfig);

		this.startCycle = decodeConfig.getMinCycle();
		this.peakPending = false;
		this.firstPeak = true;
		this.peakValue = 0;
	}

	@Override
	public int decodeBits(DecodeContext decodeContext)
	{
		byte[] bits = decodeContext.getBits();
		short[] samples = decodeContext.getSamples();
		
		int offset = decodeContext.getCursor();
		int bitIndex = decodeContext.getBitCount();
		int validState = 1;

		while (offset < decodeContext.getEnd() && 1 == validState)
		{
			short sample = samples[offset];
			
			if ((this.peakPending) && (this.peakValue - sample > 15000))
			{
				if (this.firstPeak == false)
				{
					if (bitIndex >= decodeContext.getBits().length) // 数组越界
					{
						validState = 3; // decode_complete;
						break;
					}
					
					if ((this.cycleCounter > this.minCycle) && (this.cycleCounter < this.maxCycle))
					{
						if (this.cycleCounter <= this.bitThreshold)
							bits[bitIndex++] = this.oneBit;
						else 
							bits[bitIndex++] = this.zeroBit;
					}
					else
					{
						if (bitIndex >= this.minBits) // 大于最小比特
						{
							validState = 2; // decode_recovery;
							break;
						} 
						else
						{
							validState = 0; // decode_detect
							bitIndex = 0;
						}
					}
				}
				else
				{
					// Only loadConfig sets firstPeak again, so just one fall per configuration is
					// skipped.
					this.firstPeak = false;
				}

				this.peakPending = false;
				this.resetCycle();
			}
			
			if ((this.cycleCounter >= this.startCycle) && (sample >= this.upperBound))
			{
				this.peakPending = true;
				this.peakValue = sample;
			}

			this.cycleCounter++;

			// No fall for more than maxInvalidCycles samples ends the burst, or restarts it if
			// there are too few bits.
			if (this.cycleCounter > this.maxInvalidCycles)
			{
				if (bitIndex >= this.minBits)
				{
					validState = 2; // decode_recovery;
					break;
				}
				else
				{
					validState = 0; // decode_detect
					bitIndex = 0;
				}
			}
			
			offset++;
		}
		
		decodeContext.setBitCount(bitIndex);
		decodeContext.setDecodeMark(bitIndex);
		decodeContext.setCursor(offset);

		return validState;
	}
}
