// Stand-in for the platform's RPC service lookup: every app runs in this process, so the
// implementation comes from java.util.ServiceLoader, behind the same proxy as a remote call.
package kd.bos.service.lookup;

import java.util.ServiceLoader;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mservice.rpc.dubbo.debug.LocalDebugProxy;

public class ServiceLookup {
    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static <T> T lookup(Class<T> clazz, String appId) {
        T service = ServiceLoader.load(clazz).findFirst()
                .orElseThrow(() -> new KDException(BosErrorCode.bOS, "no service " + clazz.getName() + " in app " + appId));
        return LocalDebugProxy.debugProxy(clazz, service);
    }
}
