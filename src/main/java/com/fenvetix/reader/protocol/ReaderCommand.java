/*
 * Drives a card reader over a serial port through a shared static ProtocolCodec and the Uart
 * native wrapper. Commands the phone starts go through transceive, which encodes a frame, writes
 * it, joins multi-packet replies, parses them and retries up to three times. Callers then read the
 * parsed payload from lastResponse. processUartResponses and readDeviceStatus work the other way:
 * they wait for a frame the reader sends, parse it as a request and write back an accept (0x41) or
 * reject (0x45) frame. Results pass through the static fields lastRead and lastResponse, so their
 * contents belong to whichever call ran last.
 */
package com.fenvetix.reader.protocol;

import com.fenvetix.f.protocol.ProtocolCodec;
import com.uart.jnilib.Uart;

import java.io.UnsupportedEncodingException;

/**
 * 刷卡器命令
 */
public class ReaderCommand {
	/**
	 * 最近一次解析得到的应答数据
	 */
	public static byte[] lastResponse;

	/**
	 * 请求最后得到的响应报文
	 */
	public static Uart.ReadData lastRead;

	/**
	 * 应答状态为0x03时递增的计数，默认从0开始
	 */
	public static int counter = 0;

	/**
	 * 刷卡器是否繁忙
	 */
	public static boolean busy = false;

	/**
	 * One instance serves every method, and each method calls a parse method and then getResponse
	 * on it, relying on that order.
	 */
	public static ProtocolCodec codec = new ProtocolCodec();

	private static Logger logger = Logger.getInstance();

	/**
	 * 设备是否存在
	 * 
	 * @return 存在返回true；否则返回false
	 */
	public static boolean isDevicePresent(int seq) {
		boolean b = false;
		// Bypasses transceive and the parser: any reply of nonzero length to command 0x02 counts
		// as presence, with one attempt and no check of the content.
		byte[] val = codec.encodeFrame((byte) seq, (byte) 0x02, null);
		try {
			logger.log("corresponseutil", "设备是否存在请求报文" + toHexWithSpaces(val));
			lastRead = Uart.WriteAndRead(val, 30, 1000, 40);
			if (lastRead != null && lastRead.lReadLen > 0) {
				logger.log("corresponseutil", "设备是否存在应答报文"
						+ toHexWithSpaces(lastRead.caReadBuf));
				// A second read with the same timings follows, and its result is discarded.
				Uart.read(30, 1000, 40);
				b = true;
			}
		} catch (InterruptedException e) {
			// An interrupted probe is only printed and reports false.
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 读设备信息
	 * 
	 * @return
	 */
	public static String readDeviceInfo(int seq) {
		String deviceInfo = null;
		lastRead = null;
		lastResponse = null;
		try {
			// Command 0x02 again, but through transceive, so the reply is parsed and its payload
			// returned as unspaced hex, e.g. bytes 01 A0 give "01A0". The result is null when
			// transceive does not end at 0, the payload is empty or an exception is thrown.
			if (transceive(seq, 0x02, null, 30) == 0) {
				// 获取返回命令数据，并转化为字符串
				if (lastResponse != null && lastResponse.length > 0) {
					deviceInfo = ReaderCommand.toHex(lastResponse);
					logger.log("corresponseutil", lastResponse.length + "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * 应答请求
	 */
	public static boolean requestAck(int seq) {
		lastRead = null;
		lastResponse = null;
		try {
			// True only when transceive ends at 0 for command 0x04; any exception gives false.
			if (transceive(seq, 0x04, null, 20) == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 处理串口的应答
	 */
	public static boolean processUartResponses(int seq) {
		boolean b = false;
		try {
			lastRead = null;
			int count = 1;
			int retryCount = 0; // 循环次数
			// Runs while parseRequest keeps returning 1 and fewer than three frames have arrived.
			// retryCount only advances when bytes were read, so silent periods pass in 1-second
			// sleeps without using up attempts.
			while (1 == count && retryCount < 3) {
				lastRead = Uart.ReadFromUart(20, 1000, 40);
				// 刷卡器有发送命令时进入
				if (lastRead != null && lastRead.lReadLen > 0) {
					logger.log("corresponseutil", count + "");
					// Expects command 0x05 with the caller's seq; a result of 2 means the frame is
					// incomplete.
					count = codec.parseRequest(lastRead.caReadBuf, (byte) 0x05,
							(byte) seq);
					logger.log("corresponseutil", count + "");
					if (2 == count) {
						byte[] src = lastRead.caReadBuf;
						lastRead = Uart.ReadFromUart(20, 1000, 40);
						// A null second read leaves count at 2, which ends the loop and makes the
						// method return false.
						if (lastRead == null) {
							break;
						}
						// The join keeps the whole first buffer but only lReadLen bytes of the
						// second; only one extra read is joined.
						byte[] dest = new byte[src.length + lastRead.lReadLen];
						System.arraycopy(src, 0, dest, 0, src.length);
						System.arraycopy(lastRead.caReadBuf, 0, dest, src.length,
								lastRead.lReadLen);
						count = codec.parseRequest(dest, (byte) 0x05,
								(byte) seq);
					}
					// 获取返回命令数据
					lastResponse = codec.getResponse();
					retryCount++;
				}
				logger.log("corresponseutil", count + "");
				// An accept echoes command 0x05 with status 0x41. A reject uses command 0x00,
				// status 0x45 and the failed payload's first byte, is sent only if the last read
				// had bytes, and is skipped when no payload was extracted.
				if (count == 0) {
					// 表示刷卡器发送命令请求成功，返回成功应答
					Uart.WriteToUart(codec.buildFrame((byte) seq, (byte) 0x05,
							(byte) 0x41, (byte) 0x00, null));
				} else if (lastRead != null && lastRead.lReadLen > 0) {
					// 表示刷卡器发送命令请求失败，此时需返回给刷卡器一些错误处理
					byte[] buf = null;
					if (lastResponse != null) {
						buf = codec.buildFrame((byte) seq, (byte) 0x00,
								(byte) 0x45, lastResponse[0], null);
						logger.log("handleProtocol", "发送应答报文:" + toHexWithSpaces(buf));
						Uart.WriteToUart(buf);
					}
				}
				if (lastRead == null || lastRead.lReadLen <= 0) {
					// 没有收到刷卡器请求，等待后再读
					Thread.sleep(1000);
				}
			}
			// Success needs a parsed request whose payload byte 0 is nonzero and byte 1 is zero:
			// payload 01 00 gives true, while 00 00 or 01 02 give false.
			b = count == 0 && lastResponse[0] != 0x00 && lastResponse[1] == 0x00;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 读卡号
	 * @return
	 */
	public static String readCardInfo(int seq) {
		String strData = null;
		lastRead = null;
		lastResponse = null;
		try {
			StringBuffer sb = null;
			// Command 0x06 uses a 400 timeout. The reply is cut at fixed offsets into ten
			// comma-separated fields. A payload too short for an offset throws, the exception is
			// caught, and null is returned because strData is set only after the build.
			if (transceive(seq, 0x06, null, 400) == 0) {
				if (lastResponse != null && lastResponse.length > 0) {
					logger.log("corresponseutil", lastResponse.length + "");
					sb = new StringBuffer();
					// Byte.toString prints signed decimals, so 0xC8 shows as -56; the same holds
					// for bytes 0x09 to 0x0B.
					sb.append(Byte.toString(lastResponse[0]) + ",");
					byte[] cardId = new byte[8];
					System.arraycopy(lastResponse, 0x01, cardId, 0, 8);
					sb.append(ReaderCommand.toHex(cardId) + ",");
					sb.append(Byte.toString(lastResponse[0x09]) + ",");
					sb.append(Byte.toString(lastResponse[0x0A]) + ",");
					sb.append(Byte.toString(lastResponse[0x0B]) + ",");
					byte[] panSeq = new byte[8];
					System.arraycopy(lastResponse, 0x0C, panSeq, 0, 8);
					sb.append(ReaderCommand.toHex(panSeq) + ",");
					int tag;
					int d2;
					// Bytes 0x14 to 0x16 are written as two nibble digits each, high nibble first:
					// 0x62 gives "62". A nibble above 9 prints as two decimal digits, so 0x3C
					// gives "312".
					for (int i = 0; i < 3; i++) {
						tag = (int) lastResponse[i + 0x14];
						tag = tag & 0x0f;
						d2 = lastResponse[i + 0x14];
						d2 = d2 >> 4;
						d2 = d2 & 0x0f;
						sb.append(d2 + "" + tag);
					}
					// Eight literal X's follow those six digits, then bytes 0x17 and 0x18 in the
					// same nibble form, with no comma between them.
					sb.append("XXXXXXXX");
					for (int i = 0; i < 2; i++) {
						tag = (int) lastResponse[i + 0x17];
						tag = tag & 0x0f;
						d2 = lastResponse[i + 0x17];
						d2 = d2 >> 4;
						d2 = d2 & 0x0f;
						sb.append(d2 + "" + tag);
					}
					tag = (int) lastResponse[0x19];
					tag = tag & 0x0f;
					d2 = lastResponse[0x19];
					d2 = d2 >> 4;
					d2 = d2 & 0x0f;
					sb.append("," + d2 + "" + tag);
					tag = (int) lastResponse[0x1A];
					tag = tag & 0x0f;
					d2 = lastResponse[0x1A];
					d2 = d2 >> 4;
					d2 = d2 & 0x0f;
					sb.append(d2 + "" + tag + ",");
					int index;
					int count;
					int b1 = (int) lastResponse[0x19];
					b1 = b1 & 0xff;
					int b2 = (int) lastResponse[0x1A];
					b2 = b2 & 0xff;
					// When bytes 0x19 and 0x1A are both 0xFF, the length byte sits at 0x1D and the
					// text at 0x1E; otherwise the length is at 0x1B and the text at 0x1C. For
					// example, length 5 at 0x1B puts the text at 0x1C to 0x20 and the tail at
					// 0x21.
					if (b1 == 0xFF && b2 == 0xFF) {
						count = (int) lastResponse[0x1D];
						count = count & 0xff;
						index = 0x1E;
					} else {
						count = (int) lastResponse[0x1B];
						count = count & 0xff;
						index = 0x1C;
					}
					byte[] cardNo = null;
					if (count > 0) {
						cardNo = new byte[count];
						System.arraycopy(lastResponse, index, cardNo, 0,
								count);
					}
					if (cardNo != null) {
						try {
							sb.append(new String(cardNo, "UTF-8") + ",");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// A zero length still appends the comma, so the field count stays the
						// same.
						sb.append(",");
					}
					// Everything after the text goes out as hex with no trailing comma.
					byte[] temp = new byte[lastResponse.length - count
							- index];
					System.arraycopy(lastResponse, index + count, temp, 0,
							temp.length);
					sb.append(ReaderCommand.toHex(temp));
				}
			}
			if (sb != null) {
				logger.log("corresponseutil", sb.toString());
				strData = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strData;
	}

	/**
	 * 查询状态，应答发送流水
	 */
	public static void sendCommand7(int seq) {
		lastRead = null;
		lastResponse = null;
		try {
			// The reply status is not returned, and callers read lastResponse. transceive treats a
			// 0x07 reply with status byte 1 as success.
			transceive(seq, 0x07, null, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送命令8到刷卡器，并返回应答数据
	 * 
	 * @return
	 */
	public static byte[] sendAndGetData(int length, int seq) {
		byte[] value = null;
		lastRead = null;
		lastResponse = null;
		try {
			byte[] empty = new byte[] {  };

			if (transceive(seq, 8, empty, 30) == 0) {
				// 获取返回命令数据
				if (lastResponse != null && lastResponse.length > 0) {
					// The returned array is the same object held in lastResponse.
					value = lastResponse;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 发送命令129到刷卡器
	 */
	public static boolean sendCommand129(byte sn, int seq) {
		boolean succ = false;
		lastRead = null;
		lastResponse = null;
		try {
			// Command 129 (0x81) carries the single byte sn as payload.
			if (transceive(seq, 129, new byte[] { sn }, 20) == 0) {
				succ = true;
			}
			return succ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读设备状态
	 * 
	 * @return
	 */
	public static String readDeviceStatus(int seq) {
		String status = null;
		try {
			lastRead = null;
			int count = 1;
			int retryCount = 0; // 循环次数
			StringBuffer val = null;
			while (1 == count && retryCount < 3) {
				logger.log("corresponseutil", "");
				lastRead = Uart.ReadFromUart(25, 1000, 40);
				// 刷卡器有发送命令时进入
				if (lastRead != null && lastRead.lReadLen > 0) {
					logger.log("corresponseutil",
							lastRead.caReadBuf.length + "");
					// Same receive loop as processUartResponses, but it expects command 0x82.
					count = codec.parseRequest(lastRead.caReadBuf, (byte) 0x82,
							(byte) seq);
					if (2 == count) {
						byte[] src = lastRead.caReadBuf;
						lastRead = Uart.ReadFromUart(25, 1000, 40);
						if (lastRead == null) {
							break;
						}
						byte[] dest = new byte[src.length + lastRead.lReadLen];
						System.arraycopy(src, 0, dest, 0, src.length);
						System.arraycopy(lastRead.caReadBuf, 0, dest,
								src.length, lastRead.lReadLen);
						count = codec.parseRequest(dest, (byte) 0x82,
								(byte) seq);
					}
					// 获取返回命令数据，并转化为字符串
					lastResponse = codec.getResponse();
					if (count == 0 && lastResponse != null
							&& lastResponse.length > 0) {
						val = new StringBuffer();
						// Byte 2 is the sign-extended high byte and byte 1 the unsigned low byte:
						// 34 12 gives 0x1234 = 4660, so the output starts "4660,". A byte 2 of
						// 0x80 or above gives a negative value.
						int value = (int) lastResponse[2];
						value = value << 8;
						value = value | (lastResponse[1] & 0xff);
						val.append(value + ",");
						val.append((lastResponse[3] & 0xff) + ",");
						val.append((lastResponse[4] & 0xff) + ",");
						val.append(lastResponse[5] & 0xff);
						int cmd = 0x41; // 表示刷卡器发送命令请求成功
						// 结果处理，返回给刷卡器
						byte[] buf = codec.buildFrame((byte) seq,
								(byte) 0x82, (byte) cmd, (byte) 0x00, null);
						// Accepts with command 0x82 and status 0x41.
						Uart.WriteToUart(buf);
					}
					// A reject goes out only when count is 1; a frame still incomplete after the
					// join gets no reply.
					if (1 == count) {
						int result = 0x45;// 表示刷卡器发送命令请求失败，此时需返回给刷卡器一些错误处理
						// 结果处理，返回给刷卡器
						byte[] buf = null;
						if (lastResponse != null) {
							buf = codec.buildFrame((byte) seq, (byte) 0x00,
									(byte) result, lastResponse[0], null);
							Uart.WriteToUart(buf);
						}
					}
					retryCount++;
				}
				if (lastRead == null || lastRead.lReadLen <= 0) {
					Thread.sleep(1000);
				}
			}
			// Stays null unless a request parsed to 0 with a nonempty payload.
			if (val != null) {
				status = val.toString();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 发送密钥参数或者公钥
	 */
	public static boolean sendData(byte[] data, int seq) {
		boolean succ = false;
		try {

			// Command 132 (0x84). Unlike most senders, this method does not clear lastRead or
			// lastResponse first.
			if (transceive(seq, 132, data, 20) == 0) {
				succ = true;
			}
			return succ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重启设备
	 */
	public static void sendCommand134(int seq) {
		try {
			// Command 134 (0x86); the result is ignored.
			transceive(seq, 134, null, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 使用同步锁，
	public static synchronized int transceive(int seq,
			int icCommand, byte[] data, int timeout) throws Exception {
		// The class lock lets only one transceive run at a time. Callers treat only a return of 0
		// as success. A return of 1 means every attempt parsed to 1 or got no reply. Multi-packet
		// handling never lets 2 escape.
		int count = 1;
		int retryCount = 0; // 循环次数
		while (1 == count && retryCount < 3) {
			try {
				byte[] val = codec.encodeFrame((byte) seq,
						(byte) icCommand, data);
				logger.log("corresponseutil", icCommand + "手机发送的报文:"
						+ toHexWithSpaces(val));
				// Each attempt re-encodes the frame, so a seq bumped below is used on the next
				// retry.
				lastRead = Uart.WriteAndRead(val, timeout, 1000, 40);
				if (lastRead != null && lastRead.lReadLen > 0) {
					logger.log(
							"corresponseutil",
							"手机接收的报文:"
									+ toHexWithSpaces(lastRead.caReadBuf));
					count = codec.parseResponse(lastRead.caReadBuf);
					logger.log("corresponseutil", count + "");
					byte[] data2 = null;
					// Reads with timeout 30 and appends until parsing stops returning 2. A null
					// read throws an Exception that the InterruptedException handler does not
					// catch, so it leaves the method and callers fall back to their failure value.
					while (2 == count) {
						// 多包数据，需要再次接收
						if (data2 == null) {
							data2 = lastRead.caReadBuf;
						} else {
							byte[] temp = new byte[data2.length];
							System.arraycopy(data2, 0, temp, 0, data2.length);
							data2 = temp;
						}
						lastRead = Uart.ReadFromUart(30, 1000, 40);
						if (lastRead != null) {
							logger.log("corresponseutil",
									toHexWithSpaces(lastRead.caReadBuf));
						}
						if (lastRead != null) {
							byte[] dest = new byte[data2.length
									+ lastRead.lReadLen];
							System.arraycopy(data2, 0, dest, 0, data2.length);
							System.arraycopy(lastRead.caReadBuf, 0, dest,
									data2.length, lastRead.lReadLen);
							data2 = dest;

						} else {
							throw new Exception("");
						}
						count = codec.parseResponse(data2);
					}
					// 获取返回命令数据
					lastResponse = codec.getResponse();
					// Statuses are checked only when parsing returned 1. Payload 00 03 bumps
					// counter and the local seq for the retry. With command 0x07, a nonzero first
					// byte and second byte 1 become success (count 0), which ends the loop.
					if (1 == count && lastResponse != null
							&& lastResponse.length > 0) {
						switch (lastResponse[0]) {
						case 0x00:
							switch (lastResponse[1]) {
							case 0x03:
								seq += 1;
								counter++;
								break;
							default:
								break;
							}
							break;
						default:
							// 特别处理，当命令为7（查询状态）且应答状态为1时，则认为是成功的
							if (icCommand == 0x07) {
								if (1 == lastResponse[1]) {
									count = 0;
								}
							}
							break;
						}
					}
				}
				// The 60 ms pause follows every attempt, including a successful one.
				Thread.sleep(60);
				retryCount++;
			} catch (InterruptedException e) {
				// An interruption stops retrying and returns the current count.
				e.printStackTrace();
				break;
			}
		}
		return count;
	}

	/**
	 * Writes each byte as two uppercase hex digits separated by spaces, e.g. {0x0A, (byte) 0xFF}
	 * gives "0A FF". Masking after the sign-extending shift keeps the high nibble at 0 to 15. trim
	 * drops the trailing space, and an empty array gives "".
	 */
	public static String toHexWithSpaces(byte[] buf) {
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			int d1 = buf[i] >> 4;
			d1 = d1 & 0x0f;
			int d2 = buf[i];
			d2 = d2 & 0x0f;
			val.append(Integer.toHexString(d1).toUpperCase()
					+ Integer.toHexString(d2).toUpperCase() + " ");
		}
		return val.toString().trim();
	}

	/**
	 * Same digits without separators, e.g. "0AFF"; trim changes nothing here because no spaces are
	 * added.
	 */
	public static String toHex(byte[] buf) {
		StringBuffer val = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			int d1 = buf[i] >> 4;
			d1 = d1 & 0x0f;
			int d2 = buf[i];
			d2 = d2 & 0x0f;
			val.append(Integer.toHexString(d1).toUpperCase()
					+ Integer.toHexString(d2).toUpperCase());
		}
		return val.toString().trim();
	}

}
