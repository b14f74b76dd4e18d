/*
 * Mutable holder for a parsed server reply; until set, getStatus returns false, getCode returns 0
 * and getMsg returns null.
 */
package com.app.EdugorillaTest1.Modals;

/**
 * The envelope every server call answers with: {"status", "msg", "code", "result"} (filled by ApiClient.getResponseModal).
 */
public class Response {

    private boolean status;
    private String msg;
    private int code;
    /**
     * May be null; DataCallback treats a null result like a false status and shows its error toast
     * instead of reading data.
     */
    private Result result;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
