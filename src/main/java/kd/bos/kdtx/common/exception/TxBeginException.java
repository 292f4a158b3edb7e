/*
 * Unchecked KdtxException from a message, with no cause attached.
 */
package kd.bos.kdtx.common.exception;

public class TxBeginException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public TxBeginException(String message) {
        super(message);
    }
}
