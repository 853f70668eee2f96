/*
 * Encodes command frames sent to a card reader and decodes its reply frames, keeping the fields of
 * the latest reply for the getters. parseFrame checks the 0x8F start byte, the declared length and
 * the XOR checksum, checks the sequence byte against the shared counter, and then hands the
 * content to a parser chosen by the command byte, which fills the byte-array and string fields.
 * buildCommand maps a command type to its byte, and writeFrameHeader fills a 0x8D frame with no
 * payload and takes the next sequence number. Parsing, building and the getters all lock the same
 * instance, so a getter called after parseFrame returns sees that frame's fields.
 */
package com.fenvetix.protocol;

import com.fenvetix.protocol.util.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

/**
 * 主控和刷卡头之间的通信协议
 * <p/>
 * 数据帧定义如下：
 * |----------------+----------+-----------+------------+------------+---------------------+-----------|
 * | start(1 bytes) | seq(1)   | cmd(1)    | dev(1)     | length(2)  | content(N)          | xor(1)    |
 * |----------------+----------+-----------+------------+------------+---------------------+-----------|
 * 发送帧 start = 0x8D，接收帧 start = 0x8F，末字节为异或校验。
 * <p/>
 * CMD定义如下：
 * -------------------------------------
 * | CMD(1 bytes)   | description      |
 * |-----------------------------------|
 * | 0x20           | 交易异常          |
 * | 0x21           | 商户号            |
 * | 0x22           | 检测卡            |
 * | 0x23           | 卡数据            |
 * | 0x24           | 刷卡器超时        |
 * | 0x25           | 交易完成          |
 * | 0x2F           | 随机数            |
 * | 0x30           | 授权码            |
 * | 0x32           | 清除授权码        |
 * | 0xA1           | 透传帧            |
 * -------------------------------------
 */
public class FrameCodec implements FrameHandler {

    /**
     * 刷卡器回复命令类别
     */
    private final int cmdAbnormal = 0x20;
    /**
     * Command bytes matched against byte 2 of a reply and written to byte 2 of a request. All fit
     * in a signed byte, so the switch in parseFrame can use them directly.
     */
    private final int cmdId = 0x21;
    private final int cmdCard = 0x22;
    private final int cmdData = 0x23;
    private final int cmdTimeout = 0x24;
    private final int cmdFinish = 0x25;
    private final int cmdRand = 0x2f;
    private final int cmdAuth = 0x30;
    private final int cmdAuthClean = 0x32;

    /**
     * 透传帧命令
     */
    private final int cmdPassthrough = 0xA0;

    /**
     * 扩展透传命令
     */
    private final int cmdExtra = 0xA1;

    /**
     * Raw content of the last reply, kept as copied from the frame. Each is null until the
     * matching parser fills it.
     */
    private byte[] holderBytes = null;
    private byte[] merchantBytes = null;
    private byte[] terminalBytes = null;
    /**
     * Flags are stored sign-extended from a single byte, so a byte 0xFF reads back as -1, not 255.
     */
    private int flagA = 0;
    private int flagB = 0;
    private int flagC = 0;
    private byte[] batchBytes = null;
    private byte[] track2Bytes = null;
    /**
     * After a data frame with status 0x00 this always holds four bytes, even when the serial is
     * absent.
     */
    private byte[] serialBytes = null;
    private byte[] extraBytes = null;
    private byte[] randBytes = null;
    private byte[] authBytes = null;
    private byte[] passthroughBytes = null;

    /**
     * Decoded text of the byte fields above. decodeBytes turns a null array into "", so after a
     * successful data frame each string is non-null.
     */
    private String randText = null;
    private String authText = null;
    private String holderName = null;
    private String merchantId = null;
    private String terminalId = null;
    private String batchNo = null;
    private String track2 = null;
    private String serialNo = null;
    private String extraText = null;

    /**
     * Outcome of the last parseFrame call. parseFrame first sets it to ERROR_UNKNOW, so a frame
     * that matches no branch leaves that value.
     */
    private ResultCode result = ResultCode.ERROR_SUCCESS;

    // 保存刷卡器地址
    private byte deviceAddress = 0x00;

    // 序列号
    private int sequence = 0;

    /**
     * The address given here is written into byte 3 of every request built by this instance.
     */
    public FrameCodec(byte addr) {
        deviceAddress = addr;

        // 随机种子
        Random seed = new Random(new Date().getTime());
        // The time-seeded value is cast to a byte, so the counter starts in -128..127. After that
        // it grows as an int, and only its low byte is ever sent or compared.
        sequence = (byte) seed.nextInt();
    }

    // 异或校验和
    private byte xorChecksum(byte[] payload, int length) {
        // XOR of the first length bytes. A sender stores this value in the last byte, so a valid
        // frame XORs to zero over its full length.
        byte checksum = 0x00;

        for (int i = 0x00; i < length; i++) {
            checksum ^= payload[i];
        }
        return checksum;
    }

    // 字节转字符串
    private String decodeBytes(byte[] payload, boolean isTrack) {

        // A null array, meaning a zero-length field, decodes to "" rather than null.
        if (payload != null) {
            if (isTrack) {
                try {
                    // Track-style fields use ISO-8859-1, which maps each byte to exactly one char,
                    // so the byte count is preserved.
                    return new String(payload, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                return ByteCodec.bytesToString(payload);
            }
        }
        return "";
    }

    /**
     * Clears every decoded field, including ones filled by the rand, auth, ID and passthrough
     * parsers, so no value from an earlier reply survives a data frame.
     */
    private void reset() {
        flagA = 0;
        flagB = 0;
        flagC = 0;
        holderBytes = null;
        merchantBytes = null;
        terminalBytes = null;
        batchBytes = null;
        track2Bytes = null;
        serialBytes = null;
        extraBytes = null;
        randBytes = null;
        authBytes = null;
        passthroughBytes = null;
        holderName = null;
        merchantId = null;
        terminalId = null;
        batchNo = null;
        track2 = null;
        serialNo = null;
        extraText = null;
        randText = null;
        authText = null;
    }

    // 解析数据帧
    private CommandType parseDataFrame(byte[] command, int length) {

        // Stays CMD_MAX if the content is too short or any read runs past the end. The exception
        // is caught below, so parseFrame then reports ERROR_UNKNOW with some fields already
        // filled.
        CommandType result = CommandType.CMD_MAX;

        if (length < 1 || command.length < length) {
            this.result = ResultCode.ERROR_DATA;
            return result;
        }
        // Only status 0x00 carries card fields. Any other status still returns CMD_FROM_DATA, but
        // every field stays in its reset state.
        byte status = command[0];

        // The reset happens after the length check, so rejecting empty content keeps the previous
        // reply's fields.
        reset();
        try {
            if (status == 0x00) {

                int index = 1;

                // 持卡人姓名
                int strLen = command[index++] & 0xff;

                // A zero length byte leaves the array null. For example, content 00 03 'A' 'B' 'C'
                // 00 gives a three-byte holder name, then an empty merchant ID.
                if (strLen > 0) {
                    holderBytes = new byte[strLen];
                    System.arraycopy(command, index, holderBytes, 0, holderBytes.length);
                    index += holderBytes.length;
                }
                holderName = decodeBytes(holderBytes, false);

                // 商户号
                strLen = command[index++] & 0xff;
                if (strLen > 0) {
                    merchantBytes = new byte[strLen];
                    System.arraycopy(command, index, merchantBytes, 0, merchantBytes.length);
                    index += merchantBytes.length;
                }
                merchantId = decodeBytes(merchantBytes, false);

                // skip padding
                index++;

                // flag a
                flagA = command[index++];

                // skip padding
                index++;

                // flag b
                flagB = command[index++];

                // skip padding
                index++;

                // flag c
                flagC = command[index++];

                // track 2
                strLen = command[index++] & 0xff;
                if (strLen > 0) {
                    track2Bytes = new byte[strLen];
                    System.arraycopy(command, index, track2Bytes, 0, track2Bytes.length);
                    index += track2Bytes.length;
                }
                track2 = decodeBytes(track2Bytes, true);

                // terminal id
                strLen = command[index++] & 0xff;
                if (strLen > 0) {
                    terminalBytes = new byte[strLen];
                    System.arraycopy(command, index, terminalBytes, 0, terminalBytes.length);
                    index += terminalBytes.length;
                }
                terminalId = decodeBytes(terminalBytes, false);

                // batch no
                strLen = command[index++] & 0xff;

                if (strLen > 0) {
                    batchBytes = new byte[strLen];
                    System.arraycopy(command, index, batchBytes, 0, batchBytes.length);
                    index += batchBytes.length;
                }
                batchNo = decodeBytes(batchBytes, false);

                // serial no，全FF表示无序列号
                serialBytes = new byte[4];
                byte[] emptyBytes = new byte[]{-1, -1, -1, -1};

                // The four bytes at index are compared with four 0xFF bytes. On a match the serial
                // is "" and serialBytes stays zeroed, but index still advances by four in both
                // cases.
                if (!ByteCodec.regionMatches(command, index, emptyBytes, emptyBytes.length)) {
                    System.arraycopy(command, index, serialBytes, 0, serialBytes.length);
                    serialNo = decodeBytes(serialBytes, true);
                } else {
                    serialNo = "";
                }
                index += serialBytes.length;

                // extra info
                strLen = command[index++] & 0xff;

                if (strLen > 0) {
                    extraBytes = new byte[strLen];
                    System.arraycopy(command, index, extraBytes, 0, extraBytes.length);
                    index += extraBytes.length;
                }
                extraText = decodeBytes(extraBytes, true);
            }
            // Set even when the status byte is nonzero, because only a thrown exception skips this
            // line.
            result = CommandType.CMD_FROM_DATA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private CommandType parseRandFrame(byte[] command, int length) {

        CommandType result = CommandType.CMD_MAX;

        // Copies the whole content as the random value and sets the result code itself, instead of
        // relying on the success check in parseFrame.
        if (length >= 0) {
            randBytes = new byte[length];
            System.arraycopy(command, 0, randBytes, 0, randBytes.length);
            randText = decodeBytes(randBytes, false);
            result = CommandType.CMD_FROM_RAND;
            this.result = ResultCode.ERROR_SUCCESS;
        } else {
            result = CommandType.CMD_MAX;
            this.result = ResultCode.ERROR_DATA;
        }
        return result;
    }

    private CommandType parseAuthFrame(byte[] command, int length) {

        CommandType result = CommandType.CMD_MAX;

        // The first content byte is a status that must be 0x00. The auth code is everything after
        // it, so a one-byte content gives an empty code.
        if (length >= 1 && command.length >= length && command[0] == 0x00) {
            if (length >= 1) {
                authBytes = new byte[length - 1];
                System.arraycopy(command, 1, authBytes, 0, authBytes.length);
                authText = decodeBytes(authBytes, false);
                result = CommandType.CMD_FROM_AUTH;
                this.result = ResultCode.ERROR_SUCCESS;
            }
        } else {
            result = CommandType.CMD_MAX;
            this.result = ResultCode.ERROR_DATA;
        }
        return result;
    }

    private CommandType parseIdFrame(byte[] command, int length) {

        CommandType result = CommandType.CMD_MAX;

        // Empty content is rejected with ERROR_DATA. Otherwise the whole content is the merchant
        // ID.
        if (length > 0) {
            merchantBytes = new byte[length];
            System.arraycopy(command, 0, merchantBytes, 0, merchantBytes.length);
            merchantId = decodeBytes(merchantBytes, false);
            result = CommandType.CMD_FROM_ID;
            this.result = ResultCode.ERROR_SUCCESS;
        } else {
            result = CommandType.CMD_MAX;
            this.result = ResultCode.ERROR_DATA;
        }
        return result;
    }

    /**
     * 透传帧命令处理
     *
     * @param command 帧内容
     * @param length  内容长度
     * @return 命令枚举
     */
    private CommandType parsePassthroughFrame(byte[] command, int length) {

        // Stores a copy of the content array, so later changes to the caller's buffer do not reach
        // passthroughBytes.
        passthroughBytes = command.clone();
        return CommandType.CMD_FROM_PASSTHROUGH;
    }

    // 获取帧序列号
    public byte nextSequence() {
        // Returns the current low byte and then advances the counter, so two calls in a row give
        // consecutive sequence bytes.
        return (byte) sequence++;
    }

    // 数据帧解析
    @Override
    public synchronized CommandType parseFrame(byte[] command) {

        CommandType signal = CommandType.CMD_MAX;

        result = ResultCode.ERROR_UNKNOW;

        if (command != null) {
            // Seven bytes is the smallest frame: six header bytes plus the checksum, with no
            // content.
            if (command.length >= 7) {

                byte origCmd = command[2];
                int index = 0x00;

                // 帧头
                index++;
                // 序列号
                index++;

                // Any other start byte, including the 0x8D used for requests, falls through with
                // CMD_MAX and ERROR_UNKNOW.
                if (command[0] == (byte) 0x8f) {

                    // 命令
                    origCmd = command[index++];

                    // 设备地址
                    index++;

                    // 数据长度
                    int lengthHi = command[index++];
                    int lengthLow = command[index++];
                    // Big-endian 16-bit length. The low byte is masked because it is
                    // sign-extended; for example, bytes 0x01 and 0x2C give 300.
                    int length = (lengthHi << 8) & 0x0000ff00 | (lengthLow) & 0x000000ff;

                    // The frame is header (6) + content (length) + checksum (1). Bytes beyond
                    // length + 7 are ignored by every later step.
                    if (length + 7 > command.length) {
                        result = ResultCode.ERROR_LEN;
                        return signal;
                    }

                    // 校验和
                    byte checksum = xorChecksum(command, length + 7);

                    if (checksum != 0x00) {
                        result = ResultCode.ERROR_CHECK;
                        return signal;
                    }

                    // Replies whose byte sequence is one of the last three values sent are
                    // accepted. Only a reply to the newest one moves the counter on. The distance
                    // is taken modulo 256, so the window holds across the 127 to -128 wrap.
                    if (((sequence - command[1]) & 0xff) <= 2) {
                        if (command[1] == (byte) sequence) {
                            sequence++;
                        }
                    } else if (command[1] != (byte) sequence) {
                        result = ResultCode.ERROR_FRAME;
                        return signal;
                    }

                    // Allocated for every command, but filled only for those whose parsers read
                    // content. The content starts at offset 6.
                    byte[] dataBuffer = new byte[length];

                    switch (origCmd) {
                        case cmdId: // 设备商户号
                            System.arraycopy(command, 6, dataBuffer, 0, length);
                            signal = parseIdFrame(dataBuffer, length);
                            break;
                        case cmdCard: // 检测卡数据
                            // Byte 6 is the first content byte. A nonzero value returns at once
                            // with CMD_MAX and result still ERROR_UNKNOW.
                            if (command[6] == 0x00) {
                                signal = CommandType.CMD_FROM_CARD;
                            } else {
                                return signal;
                            }
                            break;
                        case cmdData: // 读取卡数据
                            System.arraycopy(command, 6, dataBuffer, 0, length);
                            signal = parseDataFrame(dataBuffer, length);
                            break;
                        case cmdTimeout: // 刷卡器超时
                            // Timeout, finish, abnormal and auth-clean replies carry nothing this
                            // code reads, and they leave the stored fields untouched.
                            signal = CommandType.CMD_FROM_TIMEOUT;
                            break;
                        case cmdFinish: // 交易完成
                            signal = CommandType.CMD_FROM_FINISH;
                            break;
                        case cmdAbnormal: // 交易异常
                            signal = CommandType.CMD_FROM_ABNORMAL;
                            break;
                        case cmdRand:
                            System.arraycopy(command, 6, dataBuffer, 0, length);
                            signal = parseRandFrame(dataBuffer, length);
                            break;
                        case cmdAuth:
                            System.arraycopy(command, 6, dataBuffer, 0, length);
                            signal = parseAuthFrame(dataBuffer, length);
                            break;
                        case cmdAuthClean:
                            signal = CommandType.CMD_FROM_AUTHCLEAN;
                            break;
                        case (byte) cmdExtra:
                            System.arraycopy(command, 6, dataBuffer, 0, length);
                            signal = parsePassthroughFrame(dataBuffer, length);
                            break;
                        default:
                            result = ResultCode.ERROR_CMD;
                            break;
                    }
                    // A parser that returned a real signal turns the result into success.
                    // Otherwise the result keeps whatever the parser or the switch set.
                    if (signal != CommandType.CMD_MAX) {
                        result = ResultCode.ERROR_SUCCESS;
                    }
                }
            } else {
                result = ResultCode.ERROR_LEN;
            }
        }
        return signal;
    }

    /**
     * sendData must be at least sendBuffer.length + 7 bytes long. The payload is copied first and
     * the checksum written last, because the checksum covers the header and payload bytes before
     * it.
     */
    private void writeFrameHeader(byte[] sendData, byte command, byte[] sendBuffer) {
        short length = 0x0000;
        if (sendBuffer != null) {
            length = (short) sendBuffer.length;
            System.arraycopy(sendBuffer, 0, sendData, 6, sendBuffer.length);
        }

        sendData[0] = (byte) 0x8d;
        // Each built frame uses up one sequence number, even if the caller never sends it.
        sendData[1] = nextSequence();   // seq
        sendData[2] = command;
        sendData[3] = deviceAddress;
        // Big-endian length, matching how parseFrame reads replies.
        sendData[4] = (byte) (length >> 8);
        sendData[5] = (byte) (length & 0xff);
        // Stores the XOR of all preceding bytes, so the whole frame XORs to zero, the same rule
        // parseFrame applies to replies.
        sendData[sendData.length - 1] = xorChecksum(sendData, sendData.length - 1);
    }

    // 构建命令帧
    @Override
    public synchronized byte[] buildCommand(CommandType command) {
        // Every supported request is a bare seven-byte frame with length 0.
        byte[] result = new byte[7];
        int cmd = 0;

        switch (command) {
            case CMD_TO_ID:
                cmd = cmdId;
                break;
            case CMD_TO_AUTHCLEAN:
                cmd = cmdAuthClean;
                break;
            case CMD_TO_CARD:
                cmd = cmdCard;
                break;
            case CMD_TO_DATA:
                cmd = cmdData;
                break;
            case CMD_TO_FINISH:
                cmd = cmdFinish;
                break;
            default:
                // Only the five request types above have a frame built here. Any other type
                // returns null and does not advance the sequence counter.
                result = null;
                break;
        }
        if (result != null) {
            writeFrameHeader(result, (byte) cmd, null);
        }
        return result;
    }

    // 商户号
    @Override
    public synchronized String getMerchantId() {
        // Set by both ID replies and data frames, so it holds whichever of those was parsed last.
        // A data frame with a nonzero status clears it to null.
        return merchantId;
    }

    // 持卡人
    @Override
    public synchronized String getHolderName() {
        return holderName;
    }

    // 终端号
    @Override
    public synchronized String getTerminalId() {
        return terminalId;
    }

    // 标记a
    @Override
    public synchronized int getFlagA() {
        return flagA;
    }

    // 标记b
    @Override
    public synchronized int getFlagB() {
        return flagB;
    }

    // 标记c
    @Override
    public synchronized int getFlagC() {
        return flagC;
    }

    // 获取批次号
    @Override
    public synchronized String getBatchNo() {
        return batchNo;
    }

    // 获取磁道2
    @Override
    public synchronized String getTrack2() {
        // Decoded with ISO-8859-1, one char per byte of the track field.
        return track2;
    }

    // 获取序列码
    @Override
    public synchronized String getSerialNo() {
        // An empty string means the reader sent four 0xFF bytes. Null means no status-0x00 data
        // frame has been parsed since the last reset.
        return serialNo;
    }

    // 获取扩展信息
    @Override
    public synchronized String getExtra() {
        return extraText;
    }

    // 获取返回码
    @Override
    public synchronized ResultCode getResult() {
        // Read this right after parseFrame: a CMD_MAX return together with this value tells which
        // check rejected the frame.
        return result;
    }
}
