package com.fenvetix.protocol;

/**
 * Contract between the host and the card reader: parseFrame decodes one reply and the getters then
 * read what it stored, so results stay valid only until the next parseFrame call.
 */
public interface FrameHandler {
    /**
     * 错误码
     */
    public static enum ResultCode {
        /**
         * ERROR_MAX and CMD_MAX below act as "none" markers, never as real codes; CMD_MAX is what
         * parseFrame returns when no command was recognized.
         */
        ERROR_SUCCESS, ERROR_CHECK, ERROR_CMD, ERROR_LEN, ERROR_FRAME, ERROR_DATA, ERROR_UNKNOW, ERROR_MAX
    }

    /**
     * 命令类型
     */
    public static enum CommandType {
        /**
         * The TO_ values are what buildCommand may be asked for, and the FROM_ values are what
         * parseFrame may return.
         */
        CMD_TO_RAND, // 发送随机数
        CMD_TO_ID, // 获取商户号
        CMD_TO_AUTH, // 获取授权码
        CMD_TO_AUTHCLEAN, // 清除授权码
        CMD_TO_CARD, // 检测卡
        CMD_TO_DATA, // 获取卡数据
        CMD_TO_FINISH, // 交易完成
        CMD_TO_PASSTHROUGH, // 透传帧
        CMD_FROM_RAND, // 接收到随机数
        CMD_FROM_ID, // 接收到商户号
        CMD_FROM_AUTH, // 接收到授权码
        CMD_FROM_AUTHCLEAN, // 确认授权码被清除
        CMD_FROM_CARD, // 接收到检测卡结果
        CMD_FROM_DATA, // 接收到卡数据
        CMD_FROM_FINISH, // 接收到交易完成回执
        CMD_FROM_TIMEOUT, // 接收到超时提示
        CMD_FROM_FINISTH, // 交易完成
        CMD_FROM_ABNORMAL, // 交易异常
        CMD_FROM_PASSTHROUGH, // 收到透传帧
        CMD_MAX
    }

    /**
     * 解析数据帧
     *
     * @param data 收到的数据帧
     * @return 命令枚举，根据枚举值获取对应的数据
     */
    public CommandType parseFrame(byte[] data);

    /**
     * 构建命令帧
     *
     * @param command 命令元素
     * @return 打包后的命令
     */
    public byte[] buildCommand(CommandType command);

    /**
     * 获取商户号
     */
    public String getMerchantId();

    /**
     * 获取持卡人
     */
    public String getHolderName();

    /**
     * 获取终端号
     */
    public String getTerminalId();

    /**
     * 获取flag_a
     */
    public int getFlagA();

    /**
     * 获取flag_b
     */
    public int getFlagB();

    /**
     * 获取flag_c
     */
    public int getFlagC();

    /**
     * 获取批次号
     */
    public String getBatchNo();

    /**
     * 获取磁道2数据
     */
    public String getTrack2();

    /**
     * 获取序列号
     */
    public String getSerialNo();

    /**
     * 获取扩展信息
     */
    public String getExtra();

    /**
     * 获取返回值
     *
     * @return ResultCode值
     */
    public ResultCode getResult();
}
