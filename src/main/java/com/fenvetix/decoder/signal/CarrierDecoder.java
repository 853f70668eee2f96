/*
 * Detects and decodes a carrier by polarity runs rather than single crossings. Samples go into a
 * primary segment holding the current run or into a secondary segment collecting opposite-polarity
 * samples. The secondary is merged back if the run resumes, or promoted to primary once it exceeds
 * minSegmentSamples. detect reports a carrier when either segment grows past that length, and
 * decodeBits turns each confirmed polarity change into a bit from the finished run's length. Both
 * segments have capacity maxCycle, so a longer run counts as an overflow, and bytes come from
 * CycleDecoder.decodeBytes.
 */
package com.fenvetix.decoder.signal;

import android.util.Log;

import com.fenvetix.decoder.config.DecodeConfig;

public class CarrierDecoder extends CycleDecoder
{
	protected boolean carrierFound = false;
	protected int hysteresis = 0;
	protected int lowerTrigger = 0;
	protected int upperTrigger = 0;
	protected int segmentCycles = 0;
	protected int minSegmentSamples = 0;
	protected SampleBuffer primarySegment = new SampleBuffer();
	protected SampleBuffer secondarySegment = new SampleBuffer();
	
	/**
	 * A fixed-capacity run of samples that also counts how many were added with each direction;
	 * trend follows the larger count and keeps its old value on a tie.
	 */
	protected class SampleBuffer {
		// 波形数组
		private short samples[] = null;	
		// 波形数组元素个数
		private int length = 0;	
		// 波形数组容量
		private int capacity = 0;
		// 波形主方向
		private int trend = 0;	
		// 正向计数
		private int positiveSum = 0; 
		// 反向计数
		private int negativeSum = 0; 
		
		// 重置对象
		public int reset(int capacity)
		{
			// Reallocates only when the array is missing or too small, keeping a larger one and
			// its old capacity; trend is left as is, so resetPrimary and resetSecondary clear it
			// themselves.
			if (samples == null)
			{
				samples = new short[capacity];
				this.capacity = capacity;
			}
			else
			{
				if (samples.length < capacity)
				{
					samples = new short[capacity];
					this.capacity = capacity;
				}
			}
			
			this.length = 0;
			this.positiveSum = 0;
			this.negativeSum = 0;
			
			return this.capacity;
		}
		
		// 添加采样
		public boolean add(short sample, int direction)
		{
			boolean added = false;	
			
			if (this.length < this.capacity)
			{
				this.samples[this.length++] = sample;
				if (direction > 0)
					this.positiveSum++;
				else
					this.negativeSum++;
				
				this.updateTrend();
				
				added = true;	
			}
			else
			{
				added = false;	
			}
			
			return added;
		}
		
		// 更新波形主方向
		private int updateTrend()
		{
			if (this.positiveSum > this.negativeSum)
				this.trend = 1;
			else if (this.positiveSum < this.negativeSum)
				this.trend = -1;
			
			return this.trend;
		}
		
		// 追加对象
		public boolean append(SampleBuffer sampleCluster)
		{
			boolean appended = false;	
			
			// All or nothing: on overflow neither buffer changes, and on success the source is
			// left as it was, so callers reset it.
			if (this.length + sampleCluster.getLength() <= this.capacity)
			{
				System.arraycopy(sampleCluster.getSamples(), 0, this.samples, this.length, sampleCluster.getLength());
				
				this.length += sampleCluster.getLength();
				this.positiveSum += sampleCluster.getPositiveSum();
				this.negativeSum += sampleCluster.getNegativeSum();
				this.updateTrend();
				
				appended = true;	
			}
			else
			{
				appended = false;	
			}
			
			return appended;
		}
		
		// 获取正向计数
		public int getPositiveSum()
		{
			return this.positiveSum;
		}
		
		// 获取反向计数
		public int getNegativeSum()
		{
			return this.negativeSum;
		}
		
		// 获取波形主方向
		public int getTrend()
		{
			return this.trend;
		}
		
		// 设置波形主方向
		public void setTrend(int trend)
		{
			this.trend = trend;
		}
		
		// 设置波形长度
		public void setLength(int length)
		{
			this.length = length;
		}
		
		// 获取波形数组
		public short[] getSamples()
		{
			return this.samples;
		}
		
		// 获取波形长度
		public int getLength()
		{
			return this.length;
		}
		
		// 复制对象
		public boolean copyFrom(SampleBuffer sampleCluster)
		{
			boolean copied = false;	
			
			if (sampleCluster.getLength() <= capacity)
			{
				this.length = sampleCluster.getLength();
				this.negativeSum = sampleCluster.getNegativeSum();
				this.positiveSum = sampleCluster.getPositiveSum();
				this.trend = sampleCluster.getTrend();
				System.arraycopy(sampleCluster.getSamples(), 0, this.samples, 0, this.length);
				
				copied = true;	
			}
			else
			{
				copied = false;	
			}
			
			return copied;
		}
	}
	
	protected void resetSegments()
	{
		this.resetSecondary();
		this.resetPrimary();
	}
	
	protected void resetSecondary()
	{
		this.secondarySegment.reset(this.maxCycle);
		this.secondarySegment.setLength(0);
		this.secondarySegment.setTrend(0);
	}
	
	protected void resetPrimary()
	{
		this.primarySegment.reset(this.maxCycle);
		this.primarySegment.setLength(0);
		this.primarySegment.setTrend(0);
	}
	
	@Override
	public void loadConfig(DecodeConfig decodeConfig)
	{
		// super runs first so that maxCycle and centerLevel exist before the segments and triggers
		// below use them.
		super.loadConfig(decodeConfig);

		this.segmentCycles = decodeConfig.getSegmentCount();
		// Example: windowSamples 960 and segmentCount 8 give 120, so a run needs 121 samples to
		// count.
		this.minSegmentSamples = decodeConfig.getWindowSamples() / decodeConfig.getSegmentCount();
		this.resetSegments();

		this.hysteresis = decodeConfig.getHysteresis();
		// centerLevel is 0 here, so hysteresis 300 gives triggers of -300 and 300.
		this.lowerTrigger = this.centerLevel - this.hysteresis;
		this.upperTrigger = this.centerLevel + this.hysteresis;
	}

	@Override
	public int detect(DecodeContext decodeContext)
	{
		int detectState = 0;
		short[] samples = decodeContext.getSamples();
		int offset = decodeContext.getCursor();
		short sample;

		// Unlike the base detect, offset++ still runs after a detection, so the cursor moves past
		// the triggering sample.
		while (offset < decodeContext.getEnd() && 0 == detectState)
		{
			sample = samples[offset];

			if (sample > this.centerLevel)
				this.direction = 1;
			else
				this.direction = -1;
			
			// Until a sample leaves the band, no run is started and samples are ignored; the first
			// such sample seeds the primary trend.
			if (((sample < this.lowerBound) || (sample > this.upperBound)) && (0 == this.primarySegment.getTrend()))
				this.primarySegment.setTrend(this.direction);

			if (0 != this.primarySegment.getTrend())
			{
				if (this.direction == this.primarySegment.getTrend())
				{
					// Continuing the run absorbs pending opposite samples, so short blips don't
					// split it; if either step overflows, both segments are discarded.
					if (this.primarySegment.add(sample, this.direction) && this.primarySegment.append(this.secondarySegment))
					{
						this.resetSecondary();
						
						// carrierFound is cleared so that decodeBits drops bits until its first 0.
						if (this.primarySegment.getLength() > this.minSegmentSamples)
						{
							this.resetCycle();

							decodeContext.setBitCount(0);
							decodeContext.setDecodeMark(0);
							detectState = 1;
							this.carrierFound = false;
							Log.w("ACDemCheckCarrier", "");
						}
					}
					else
					{
						this.resetSegments();
					}
				}
				else
				{
					this.secondarySegment.setTrend(this.direction);
					
					if (this.secondarySegment.add(sample, this.direction))
					{
						// An opposite run this long is itself a carrier: it becomes the primary
						// segment, with its trend, and detection succeeds.
						if (this.secondarySegment.getLength() > this.minSegmentSamples)
						{
							this.resetCycle();

							decodeContext.setBitCount(0);
							decodeContext.setDecodeMark(0);
							this.primarySegment.copyFrom(this.secondarySegment);
							this.primarySegment.setTrend(this.direction);
							this.resetSecondary();

							detectState = 1;
							Log.w("ACDemCheckCarrier", "");
		            	}
					}
					else
					{
						this.resetSegments();
					}
				}
			}

			offset++;
		}

		decodeContext.setCursor(offset);

		return detectState;
	}

	@Override
	public int decodeBits(DecodeContext decodeContext)
	{
		byte[] bits = decodeContext.getBits();
		short[] samples = decodeContext.getSamples();
		int offset = decodeContext.getCursor();
		int bitIndex = decodeContext.getBitCount();
		int bv;
		int bit_avail = 1;
		boolean isInvalidSample = false;
		boolean isAppendFail = false;
		short sample;

		while (offset < decodeContext.getEnd() && 1 == bit_avail)
		{	
			sample = samples[offset];
			
			isInvalidSample = ((sample >= this.lowerBound) && (sample <= this.upperBound));
			
			if (isInvalidSample)
			{
				this.invalidCount++;
				
				// In-band samples still go into the segments, and maxInvalidCycles of them in a
				// row end the burst like an overflow; here invalidCount is cleared only by an
				// out-of-band sample.
				if (this.invalidCount >= this.maxInvalidCycles)
				{
					Log.w("", "isInvalidSample >= uInvalidCycleCountMax:" + this.maxInvalidCycles);
					isAppendFail = true;
				}
			} 
			else
			{
				this.invalidCount = 0;
			}
			
			bv = 0;
			
			// Direction changes only at a trigger; samples between the triggers keep the previous
			// direction, giving hysteresis around zero.
			if (sample >= this.upperTrigger)
				this.direction = 1;
			else if (sample <= this.lowerTrigger)
				this.direction = -1;

			if (this.direction == this.primarySegment.getTrend())
			{
				if (this.primarySegment.add(sample, this.direction) && this.primarySegment.append(this.secondarySegment))
				{
					this.resetSecondary();
				}
				else
				{
					Log.w("", "sampleBuffer append fail " + this.primarySegment.getLength() + " " + this.secondarySegment.getLength());
					isAppendFail = true;
				}
			}
			else
			{
				this.secondarySegment.setTrend(this.direction);
				
				if (this.secondarySegment.add(sample, this.direction) == false)
				{
					Log.w("", "sampleBufferTmp append fail " + this.primarySegment.getLength() + " " + this.secondarySegment.getLength());
					isAppendFail = true;
				}
				else if (this.secondarySegment.getLength() > this.minSegmentSamples)
				{
					// A long enough opposite run closes the primary run: a length up to
					// bitThreshold gives 1, a longer one gives 0, and the new run becomes primary.
					if (this.primarySegment.getLength() <= bitThreshold)
					{
						bv = 1;
						Log.w("", "");
					}
					else
					{
						// The first 0 starts recording; 1 bits before it are dropped.
						this.carrierFound = true; 
						bv = 0;
						Log.w("", "");
					}
					
					if (this.carrierFound)
					{
						if (bitIndex >= bits.length) // 数组越界
						{
							bit_avail = 3; // decode_complete;
							break;
						}
						bits[bitIndex++] = (byte)bv;	
					}
					
					this.primarySegment.copyFrom(this.secondarySegment);
					this.resetSecondary();
				}
			}

			// An overflow or dead-band run ends the burst: enough bits return 2 for byte decoding,
			// otherwise 0 discards them. Segments and carrierFound are cleared either way, and the
			// loop stops after this sample.
			if (isAppendFail)
			{
				this.resetSegments();
				
				if (bitIndex >= this.minBits)
				{
					bit_avail = 2;
				}
				else
				{
					bit_avail = 0;
					bitIndex = 0;
				}

				isAppendFail = false;	
				this.carrierFound = false;
			}

			offset++;
		}
		
		decodeContext.setBitCount(bitIndex);
		decodeContext.setDecodeMark(bitIndex);
		decodeContext.setCursor(offset);

		return bit_avail;
	}
}
