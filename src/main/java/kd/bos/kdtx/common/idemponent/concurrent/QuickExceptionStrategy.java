/*
 * Throws a localized KDException saying the locally called service has already run or is running.
 */
package kd.bos.kdtx.common.idemponent.concurrent;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class QuickExceptionStrategy {
    /**
     * Never returns; the type parameter only lets callers use it as a return expression.
     */
    public static <T extends Serializable> T result() {
        throw new KDException(new ErrorCode("IdempotentServiceHelper",
                ResManager.loadKDString("本地调用的服务已执行或正在执行中...", "QuickExceptionStrategy_0", "bos-kdtx-common", new Object[0])));
    }
}
