// Stand-in for the platform's common error codes: bOS's message is its first argument.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos", "{0}");
}
