/*
 * Wraps a locally created service object in the Dubbo local-debug proxy, which the MQ-mode lookups
 * in both invokers use.
 */
package kd.bos.kdtx.common.invoke;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mservice.config.MserviceAssemblyConfig;
import kd.bos.mservice.rpc.dubbo.debug.LocalDebugProxy;

public class RPCLocalDebug {
    public static <T> T debugProxy(Class<T> clazz, T obj) {
        // Any other RPC type throws, and both callers turn that into a ServiceLookUpException.
        if ("dubbo".equals(MserviceAssemblyConfig.getMserviceRpcType())) {
            return LocalDebugProxy.debugProxy(clazz, obj);
        } else {
            //当前不支持基于feign的本地调试
            throw new KDException(BosErrorCode.bOS, "not support MQ model with feign");
        }
    }
}
