/*
 * The standard envelope's fields, filled reflectively by the parsing converter since there are no
 * setters; StandardResponseConverters reads success, code and msg.
 */
package retrofit2.ext.bean;

/**
 * The server's standard envelope: <tt>{"success":true,"code":10000,"msg":"...","data":...}</tt>.
 */
public class StdResponse<T> {
    private boolean success;
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
