// Stand-in for the platform's dispatch service: the factory's static getService(serviceName), then that
// service's public method of the name and argument count given; its failure is rethrown as it is.
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceImpl implements DispatchService {
    @Override
    public Object invoke(String factory, String serviceName, String methodName, Object... args) throws Exception {
        Object service = Class.forName(factory).getMethod("getService", String.class).invoke(null, serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new KDException(BosErrorCode.bOS, "no method " + methodName + " in service " + serviceName);
    }
}
