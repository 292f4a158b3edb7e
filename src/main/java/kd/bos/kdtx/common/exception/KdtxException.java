/*
 * Unchecked exception built from a message or a cause, which several exceptions here extend.
 */
package kd.bos.kdtx.common.exception;

public class KdtxException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KdtxException(String message) {
        super(message);
    }

    public KdtxException(Throwable cause) {
        super(cause);
    }
}
