/*
 * Builds and parses reader frames that start with 55 AA, carry a type, sequence, little-endian
 * length, command, data and an XOR checksum, and end with CC 33. The length field counts the data
 * plus the checksum byte, so a whole frame is always dataLength + 9 bytes. Each parse method finds
 * the first 55 AA in its input and checks the frame. It stores either the extracted payload or a
 * two-byte error code in the shared response field, and getResponse returns that field. Parse
 * methods return 0 on success, 2 when the frame's tail seems not to have arrived yet, and 1
 * otherwise.
 */
package com.fenvetix.f.protocol;

import com.fenvetix.reader.protocol.Logger;
import com.fenvetix.reader.protocol.ReaderCommand;

public class ProtocolCodec {

	private static Logger logger = Logger.getInstance();
	/**
	 * Holds the result of the most recent parse. Some paths leave it unchanged, so it can still
	 * hold the value from an earlier call.
	 */
	private byte[] response;

	/**
	 * Always writes type 0x51. Null or empty data gives a 10-byte frame. With data {0x01,0x02} the
	 * array is 12 bytes long, the length bytes are 3 and 0, and the checksum goes at index 9.
	 */
	public byte[] encodeFrame(byte seq, byte cmd, byte[] data) {
		logger.log("handleprotocol", seq + "\u5305\u957f\u5ea6"
				+ ReaderCommand.counter);
		int dataLen = 0;
		if (data != null && data.length > 0) {
			dataLen = data.length;
		}

		// 55 AA | type | seq | len lo | len hi | cmd | data... | checksum | CC 33
		byte[] dataArray = new byte[10 + dataLen];
		dataArray[0] = 0x55;
		dataArray[1] = (byte) 0xAA;
		dataArray[2] = 0x51;
		dataArray[3] = seq;
		dataArray[4] = (byte) ((dataLen + 1) & 0x00ff);
		dataArray[5] = (byte) (((dataLen + 1) >> 8) & 0x00ff);
		dataArray[6] = cmd;

		// The checksum starts as the XOR of the type, sequence, length and command bytes, and each
		// data byte is folded in below.
		byte checkSum = (byte) (dataArray[2] ^ dataArray[3] ^ dataArray[4]
				^ dataArray[5] ^ dataArray[6]);

		if (dataLen > 0) {
			for (int i = 0; i < data.length; i++) {
				dataArray[7 + i] = data[i];
				checkSum ^= data[i];
			}
		}

		// 10 + dataLen - 3 equals 7 + dataLen, the byte right after the data.
		dataArray[10 + dataLen - 1 - 2] = checkSum;
		dataArray[10 + dataLen - 1 - 1] = (byte) 0xCC;
		dataArray[10 + dataLen - 1] = 0x33;
		String command = ReaderCommand.toHexWithSpaces(dataArray);
		logger.log("handleProtocol", "\u8bf7\u6c42\u62a5\u6587:" + command);
		return dataArray;
	}

	/**
	 * Returns 0 only for a type 0x41 frame whose trailer and checksum are both correct. A valid
	 * 0x45 error frame still returns 1 but leaves {cmd, outcome} in response.
	 */
	public int parseResponse(byte[] receivedArray) {
		String receivedStr = ReaderCommand.toHexWithSpaces(receivedArray);
		logger.log("handleProtocol", "\u89e3\u6790\u62a5\u6587:" + receivedStr);

		int dataStart = 0;
		int dataLength = 1;
		for (int i = 0; i < receivedArray.length; i++) {
			if (i + 1 >= receivedArray.length) {
				return 1;
			} else {
				if ((0x55 == receivedArray[i])
						&& (0xAA == ((int) receivedArray[i + 1] & 0x00ff))) {
					if (i + 5 >= receivedArray.length) {
						return 1;
					}
					// The length counts the checksum byte, so the payload is dataLength - 1 bytes.
					dataLength = ((receivedArray[i + 5]) << 8 & 0xff00)
							| ((receivedArray[i + 4]) & 0x00ff);
					logger.log("handleProtocol", "\u62a5\u6587\u957f\u5ea6"
							+ dataLength);
					// Frames that would end past byte 400 of the buffer are rejected. A frame that
					// runs past the array returns 2 only when the array's last two bytes are
					// neither CC nor 33.
					if ((i + dataLength + 9) > 400) {
						return 1;
					} else if ((i + dataLength + 9 > receivedArray.length)
							&& (0xCC != (receivedArray[receivedArray.length - 2] & 0x00ff))
							&& (0x33 != receivedArray[receivedArray.length - 1])) {
						return 2;
					} else if (i + dataLength + 9 > receivedArray.length) {
						return 1;
					}
					dataStart = i;
					break;
				}
			}
		}

		logger.log("handleprotocol", "\u8d77\u59cb\u7b26\u7684\u4f4d\u7f6e"
				+ dataStart + "," + dataLength + "\u5305\u957f\u5ea6"
				+ receivedArray.length);

		byte checkSum = (byte) (receivedArray[dataStart + 2]
				^ receivedArray[dataStart + 3] ^ receivedArray[dataStart + 4]
				^ receivedArray[dataStart + 5] ^ receivedArray[dataStart + 6]);

		logger.log("handleprotocol", receivedArray[dataStart + 2] + ","
				+ receivedArray[dataStart + 3] + ","
				+ receivedArray[dataStart + 4] + ","
				+ receivedArray[dataStart + 5] + ","
				+ receivedArray[dataStart + 6]);

		// For type 0x41, dataStart + 10 + dataLength - 3 is dataStart + 7 + dataLength, the first
		// trailer byte.
		if (0x41 == receivedArray[dataStart + 2]) {
			logger.log("handleprotocol", "\u5305\u7c7b\u578box41");
			if ((0xCC == ((int) (receivedArray[dataStart + 10 + dataLength - 3]) & 0x00ff))
					&& (0x33 == receivedArray[dataStart + 10 + dataLength - 2])) {
				if (dataLength > 1) {
					logger.log("handleprotocol", "\u6709\u5e94\u7b54\u53c2\u6570");
					// When dataLength is 1 there is no payload, and response is not reassigned
					// before the checksum test.
					response = new byte[dataLength - 1];
					for (int i = 0; i < dataLength - 1; i++) {
						response[i] = receivedArray[dataStart + 7 + i];
						checkSum ^= receivedArray[dataStart + 7 + i];
					}
				}

				// The checksum sits at dataStart + 6 + dataLength, just before the trailer.
				if (checkSum != receivedArray[dataStart + 7 + dataLength - 1]) {
					logger.log(
							"handleprotocol",
							checkSum
									+ "\u6821\u9a8c\u548c\u4e0d\u5bf9"
									+ receivedArray[dataStart + 7 + dataLength
											- 1]);
					response = null;
				} else {
					logger.log("handleprotocol", "\u6b63\u786e\u5e94\u7b54");
					return 0;
				}

			} else {
				logger.log("handleprotocol",
						(receivedArray[dataStart + 10 + dataLength - 3] & 0x00ff)
								+ ","
								+ (dataStart + 10 + dataLength - 3)
								+ "\u7ec8\u6b62\u7b26\u4e0d\u5bf9"
								+ (dataStart + 10 + dataLength - 2)
								+ ","
								+ receivedArray[dataStart + 10 + dataLength - 2]);
			}
		} else if (0x45 == receivedArray[dataStart + 2]) {
			logger.log("handleprotocol", "\u5305\u7c7b\u578b0x45");
			// A 0x45 frame is fixed at 11 bytes: the outcome is at +7, the checksum at +8 and the
			// trailer at +9 and +10. The checksum is the header XOR folded with the outcome byte.
			if (dataStart + 10 < receivedArray.length
					&& 0xCC == (receivedArray[dataStart + 9] & 0x00ff)
					&& 0x33 == receivedArray[dataStart + 10]) {
				byte check = (byte) (receivedArray[dataStart + 7] ^ checkSum);
				if (check != receivedArray[dataStart + 8]) {
					logger.log("handleprotocol", "\u6821\u9a8c\u7801\u4e0d\u5bf9");
					response = null;
				} else {
					response = new byte[] { receivedArray[dataStart + 6],
							receivedArray[dataStart + 7] };
					logger.log("handleprotocol", "\u9519\u8bef\u5e94\u7b54");
				}
			} else {
				logger.log("handleprotocol", "\u7ec8\u6b62\u7b26\u4e0d\u5bf9");
			}

		}

		// Every path except a verified 0x41 frame ends here.
		return 1;
	}

	/**
	 * Accepts only type 0x51 requests. On error, response becomes {0x00, code}: 01 for the wrong
	 * type, 03 for a sequence below lastOrder, 04 for a command other than expectedOrder, and 02
	 * for a bad checksum. A bad trailer returns 1 without touching response.
	 */
	public int parseRequest(byte[] receivedArray, byte expectedOrder,
			byte lastOrder) {
		String receivedStr = ReaderCommand.toHexWithSpaces(receivedArray);
		logger.log("handleProtocol", "\u89e3\u6790\u8bf7\u6c42\u62a5\u6587:"
				+ receivedStr);

		int dataLength = 0;
		int dataStart = 0;
		for (int i = 0; i < receivedArray.length; i++) {
			if (i + 1 >= receivedArray.length) {
				return 1;
			} else {
				if ((0x55 == receivedArray[i])
						&& (0xAA == (receivedArray[i + 1] & 0x00ff))) {
					if (i + 5 >= receivedArray.length) {
						return 1;
					}
					dataLength = (receivedArray[i + 5] << 8 & 0xff00)
							| (receivedArray[i + 4] & 0x00ff);

					if (i + dataLength + 9 > 400) {
						return 1;
					} else if (i + dataLength + 9 > receivedArray.length
							&& 0xCC != (receivedArray[receivedArray.length - 2] & 0x00ff)
							&& 0x33 != receivedArray[receivedArray.length - 1]) {
						return 2;
					} else if (i + dataLength + 9 > receivedArray.length) {
						return 1;
					}

					dataStart = i;
					break;
				}
			}
		}

		if (0x51 != receivedArray[dataStart + 2]) {
			logger.log("handleprotocol", "\u5305\u7c7b\u578b\u4e0d\u6b63\u786e");
			response = new byte[] { 0x00, 0x01 };
			return 1;
		} else if ((receivedArray[dataStart + 3] & 0x00ff) < (lastOrder & 0x00ff)) {
			logger.log("handleprotocol", "\u5305\u5e8f\u53f7\u91cd\u590d");
			response = new byte[] { 0x00, 0x03 };
			return 1;
		} else if (expectedOrder != receivedArray[dataStart + 6]) {
			logger.log("handleprotocol", "\u6307\u4ee4\u4e0d\u53ef\u8bc6\u522b");
			response = new byte[] { 0x00, 0x04 };
			return 1;
		}

		byte checkSum = (byte) (receivedArray[dataStart + 2]
				^ receivedArray[dataStart + 3] ^ receivedArray[dataStart + 4]
				^ receivedArray[dataStart + 5] ^ receivedArray[dataStart + 6]);

		if (0xCC != (receivedArray[dataStart + 7 + dataLength] & 0x00ff)
				|| 0x33 != receivedArray[dataStart + 8 + dataLength]) {
			logger.log("handleprotocol", "\u7ec8\u6b62\u7b26\u4e0d\u6b63\u786e");
			return 1;
		} else {
			for (int i = 0; i < dataLength - 1; i++) {
				checkSum ^= receivedArray[dataStart + 7 + i];
			}

			if (checkSum != receivedArray[dataStart + 7 + dataLength - 1]) {
				logger.log("handleprotocol", (checkSum & 0x00ff) + ","
						+ dataLength + "\u6821\u9a8c\u548c\u4e0d\u5bf9\u8bf4\u660e\u6570\u636e\u6709\u9519"
						+ (receivedArray[dataStart + 7 + dataLength - 1] & 0x00ff));
				response = new byte[2];
				response[0] = 0x00;
				response[1] = 0x02;
				return 1;
			}
		}

		// On success response is expectedOrder followed by the payload. It is left unchanged when
		// there is no payload.
		if (dataLength > 1) {
			response = new byte[dataLength];
			response[0] = expectedOrder;
			for (int i = 0; i < dataLength - 1; i++) {
				response[1 + i] = receivedArray[dataStart + 7 + i];
			}
		}

		return 0;
	}

	/**
	 * For cmdType 0x45 it ignores data and builds an 11-byte frame with length 2 and the outcome
	 * at index 7. Any other type is laid out like encodeFrame but uses the caller's type byte.
	 */
	public byte[] buildFrame(byte seq, byte cmd, byte cmdType,
			byte outcome, byte[] data) {
		byte[] dataArray;
		if (0x45 == cmdType) {
			dataArray = new byte[11];
			dataArray[4] = 2;
			dataArray[5] = 0;
			dataArray[dataArray.length - 4] = outcome;
		} else {
			int dataLenPart = 0;
			if (data != null && data.length > 0) {
				dataLenPart = data.length;
			}
			dataArray = new byte[10 + dataLenPart];
			if (data != null) {
				System.arraycopy(data, 0, dataArray, 7, dataLenPart);
			}
			dataArray[4] = (byte) ((dataLenPart + 1) & 0x00ff);
			dataArray[5] = (byte) (((dataLenPart + 1) >> 8) & 0x00ff);
		}

		dataArray[0] = 0x55;
		dataArray[1] = (byte) 0xAA;
		dataArray[2] = cmdType;
		dataArray[3] = seq;
		dataArray[6] = cmd;
		dataArray[dataArray.length - 3] = (byte) 0;

		// The checksum slot starts at zero, so this XORs indices 2 up to the byte before the
		// checksum.
		for (int i = 2; i < dataArray.length - 3; i++) {
			dataArray[dataArray.length - 3] ^= dataArray[i];
		}

		dataArray[dataArray.length - 2] = (byte) 0xCC;
		dataArray[dataArray.length - 1] = 0x33;
		return dataArray;
	}

	/**
	 * Returns the shared field itself, as left by the last parse call.
	 */
	public byte[] getResponse() {
		return response;
	}

}
