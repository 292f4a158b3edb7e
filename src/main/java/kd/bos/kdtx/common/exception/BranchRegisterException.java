/*
 * Unchecked KdtxException built from a message alone, with no cause.
 */
package kd.bos.kdtx.common.exception;

public class BranchRegisterException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public BranchRegisterException(String message) {
        super(message);
    }
}
