package cn.wizzer.framework.base;

/**
 * Stand-in for the JSON answer class of the wizzer framework, which no package registry serves:
 * code 0 is success, any other code an error; msg and data go out as they are.
 */
public class Result {

    private int code;
    private String msg;
    private Object data;

    private Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static Result success() {
        return new Result(0, "操作成功");
    }

    public static Result error(int code, String msg) {
        return new Result(code, msg);
    }

    public Result addMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Result addData(Object data) {
        this.data = data;
        return this;
    }
}
