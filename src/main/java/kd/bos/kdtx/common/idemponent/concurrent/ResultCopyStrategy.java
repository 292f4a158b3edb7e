/*
 * Looks up the stored row for the properties' strategy, route and key. Only a row whose status is
 * "1" has its JSON result turned into tClass; every other case returns
 * QuickExceptionStrategy.result().
 */
package kd.bos.kdtx.common.idemponent.concurrent;

import java.io.Serializable;

import kd.bos.kdtx.common.idemponent.pojo.RpcIdempotentProcess;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.storage.IdempotentStorageHelper;
import kd.bos.util.JSONUtils;

public class ResultCopyStrategy {
    /**
     * Copies the result that the finished call stored; without one it ends as QuickExceptionStrategy.
     */
    public static <T extends Serializable> T result(IdempotentProperties idempotentProperties, Class<T> tClass) {
        RpcIdempotentProcess process = IdempotentStorageHelper.get(idempotentProperties.getStorageStrategy(),
                idempotentProperties.getDbRoute(), idempotentProperties.getIdempotentKey());
        // A missing row, "0" and "2" all fall through; a row at "1" holding {"paid":42} gives back
        // a tClass value with paid 42.
        if (process != null && "1".equals(process.getExecuteStatus())) {
            return JSONUtils.cast(process.getResult(), tClass);
        }
        return QuickExceptionStrategy.result();
    }
}
