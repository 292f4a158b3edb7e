/*
 * A message-only KdtxException; StockService.prepare throws it when stock is short.
 */
package kd.bos.kdtx.common.exception;

public class NoRetryException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public NoRetryException(String message) {
        super(message);
    }
}
