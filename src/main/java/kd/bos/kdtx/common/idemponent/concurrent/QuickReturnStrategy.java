package kd.bos.kdtx.common.idemponent.concurrent;

import kd.bos.kdtx.common.exception.KdtxException;

public class QuickReturnStrategy {
    /**
     * Returns at once with a new, empty instance of the result class.
     */
    public static <T> T result(Class<T> tClass) {
        try {
            return tClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KdtxException(e);
        }
    }
}
