// Stand-in for the platform's dispatch service: calls a method of a service that a factory gives.
package kd.bos.service;

public interface DispatchService {
    Object invoke(String factory, String serviceName, String methodName, Object... args) throws Exception;
}
