// Stand-in for the platform's local RPC debug proxy: calls the object in this process and reports its
// failure as a KDException caused by it, as a remote call reports a server error.
package kd.bos.mservice.rpc.dubbo.debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class LocalDebugProxy {
    public static <T> T debugProxy(Class<T> clazz, T obj) {
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, (proxy, method, args) -> {
            try {
                return method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw new KDException(e.getCause(), BosErrorCode.bOS, String.valueOf(e.getCause()));
            }
        }));
    }
}
