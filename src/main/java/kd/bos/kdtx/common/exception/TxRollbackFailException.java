/*
 * Unchecked KdtxException constructed from a message string alone.
 */
package kd.bos.kdtx.common.exception;

public class TxRollbackFailException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public TxRollbackFailException(String message) {
        super(message);
    }
}
