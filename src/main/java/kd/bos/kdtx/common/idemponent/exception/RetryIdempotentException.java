/*
 * Unchecked exception that only wraps a cause; it does not extend KdtxException.
 */
package kd.bos.kdtx.common.idemponent.exception;

public class RetryIdempotentException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RetryIdempotentException(Throwable cause) {
        super(cause);
    }
}
