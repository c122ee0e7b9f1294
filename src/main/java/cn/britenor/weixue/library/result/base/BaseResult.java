/*
 * Generic response wrapper holding a numeric code, a message and a typed data payload, all
 * read-only through getters.
 */
package cn.britenor.weixue.library.result.base;

public class BaseResult<T> {

    private int code;

    private String msg;

    private T data;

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
