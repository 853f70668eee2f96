package com.fenvetix.decoder.signal;

import com.fenvetix.decoder.config.DecodeConfig;

/** 信号解码基类 */
public abstract class SignalDecoder {
	/** 状态集合 */
	public enum DecodeState {
		/** 空闲 */
		DECODE_IDLE, 
		/** 检测 */
		DECODE_DETECT, 
		/** 解码中 */
		DECODE_DECODING, 
		/** 完成 */
		DECODE_COMPLETE, 
		/** 错误 */
		DECODE_ERROR, 
		/** 最大 */
		DECODE_MAX 
	}
	
	/** 解码状态 */
	protected DecodeState decodeState;
	
	/** 对象启动 */
	public abstract void start(DecodeConfig decodeConfig);
	
	/** 信号解码 */
	public abstract DecodeState decode(DecodeContext decodeContext);
}
