/*
 * Attaches its cause through initCause, since KdtxException has no constructor that takes both a
 * message and a cause.
 */
package kd.bos.kdtx.common.exception.invoke;

import kd.bos.kdtx.common.exception.KdtxException;

public class ServiceLookUpException extends KdtxException {
    private static final long serialVersionUID = 1L;

    public ServiceLookUpException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
