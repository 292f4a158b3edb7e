/*
 * Unchecked KdtxException that takes a message and sets no cause.
 */
package kd.bos.kdtx.common.exception;

public class TxCommitFailException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public TxCommitFailException(String message) {
        super(message);
    }
}
