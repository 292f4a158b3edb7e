// Stand-in for the DTX SDK's service factory: its branchDispatch service calls prepare, commit or
// rollback on a business app's branch service and reports the failure as a KdtxException caused by it.
package kd.bos.kdtx.sdk.service;

import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.service.DispatchServiceImpl;

public class ServiceFactory {
    public static Object getService(String serviceName) {
        return "branchDispatch".equals(serviceName) ? new BranchDispatchService() : null;
    }

    public static class BranchDispatchService {
        public Object prepare(String factory, String resource, Object[] params) {
            return dispatch(factory, resource, "prepare", params);
        }

        public Object commit(String factory, String resource, Object[] params) {
            return dispatch(factory, resource, "commit", params);
        }

        public Object rollback(String factory, String resource, Object[] params) {
            return dispatch(factory, resource, "rollback", params);
        }

        private Object dispatch(String factory, String resource, String methodName, Object[] params) {
            try {
                return new DispatchServiceImpl().invoke(factory, resource, methodName, params);
            } catch (Exception e) {
                throw new KdtxException(e);
            }
        }
    }
}
