/*
 * Sends one branch action of a distributed transaction to a participant service and retries on
 * failure; the action is prepare, commit or rollback, chosen by the invoke type fixed at
 * construction. doInvoke copies the caller's DtxParas into a BranchInvokerParam once. On each
 * attempt it looks up a DispatchService, derives the participant's ServiceFactory class name from
 * the cloud and app ids, and calls the generic "branchDispatch" entry with the action name. In MQ
 * mode the lookup reuses one locally created dispatcher held in a static field shared by all
 * instances; otherwise it resolves a remote service by app id.
 */
package kd.bos.kdtx.common.invoke;

import kd.bos.context.KdtxRequestContext;
import kd.bos.kdtx.common.DtxParas;
import kd.bos.kdtx.common.config.DtxConfig;
import kd.bos.kdtx.common.constant.InvokeType;
import kd.bos.kdtx.common.context.DtxContext;
import kd.bos.kdtx.common.dto.BranchInvokerParam;
import kd.bos.kdtx.common.exception.ExceptionLogger;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.NoRetryException;
import kd.bos.kdtx.common.exception.invoke.ServiceLookUpException;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class BranchInvoker extends DtxInvoker {

    /**
     * Created on first use by branchServiceLookup in MQ mode, then reused by every BranchInvoker
     * in the JVM.
     */
    private static DispatchService branchDispatchServiceImpl;

    /**
     * 指定tcc调用类型和重试TCCTimes
     *
     * @param invokerType 调用类型
     * @param retryTimes  重试次数
     */
    public BranchInvoker(InvokeType invokerType, long retryTimes) {
        // Checked before any field is set, so an object with a type that isBranchType rejects is
        // never built.
        assertBranchInvokeType(invokerType);
        this.invokeType = invokerType;
        this.retryTimes = retryTimes;
    }

    /**
     * 执行指定类型的tcc调用
     *
     * @param dtxParas 调用参数
     * @return 调用结果
     * @throws Exception 调用过程中抛出的异常
     */
    @Override
    public Object doInvoke(DtxParas dtxParas) throws Exception {
        assertTCCParasNull(dtxParas);
        // The countdown is local and retryTimes stays unchanged, so the same invoker can be
        // reused. With retryTimes 2, failures leave 1, 0, then -1, which gives at most three
        // attempts. Zero or a negative value still allows one attempt.
        long retry = retryTimes;
        String cloudId = dtxParas.getCloudId();
        String appId = dtxParas.getAppId();
        String resource = dtxParas.getResource();
        // Built once outside the loop, so every retry sends the same parameter object.
        BranchInvokerParam branchInvokerParam = assembleBranchTransferParam(dtxParas);
        Exception cause = null;
        Object result = null;
        while (true) {
            try {
                // Looked up inside the try, so a lookup failure is logged and retried like a
                // failed call, and each attempt looks the service up again.
                DispatchService dtxBranchDispatchService = branchServiceLookup(appId);
                String factory;
                // The platform's own factory is used only when both ids are empty; otherwise, for
                // example, cloudId "fi" and appId "gl" give
                // "kd.fi.gl.servicehelper.ServiceFactory".
                if(StringUtils.isEmpty(cloudId) && StringUtils.isEmpty(appId)){
                    factory = "kd.bos.service.ServiceFactory";
                }else{
                    factory = String.format("kd.%s.%s.servicehelper.ServiceFactory", cloudId, appId);
                }
                switch (invokeType) {
                    case PREPARE:
                        // Every case targets the same SDK factory class and "branchDispatch"
                        // service, and only the method name differs. The participant factory, the
                        // resource and the param, wrapped in its own one-element array, are passed
                        // through as arguments.
                        result = dtxBranchDispatchService.invoke("kd.bos.kdtx.sdk.service.ServiceFactory",
                                "branchDispatch","prepare", new Object[]{factory, resource, new Object[]{branchInvokerParam}});
                        break;
                    case BRANCH_COMMIT:
                        result = dtxBranchDispatchService.invoke("kd.bos.kdtx.sdk.service.ServiceFactory",
                                "branchDispatch", "commit",new Object[]{factory, resource, new Object[]{branchInvokerParam}});
                        break;
                    case BRANCH_ROLLBACK:
                        result = dtxBranchDispatchService.invoke("kd.bos.kdtx.sdk.service.ServiceFactory",
                                "branchDispatch", "rollback",new Object[]{factory, resource, new Object[]{branchInvokerParam}});
                        break;
                    // Any other type sends nothing, and doInvoke returns null.
                    default:
                        break;
                }
                cause = null;
                break;
            } catch (Exception e) {
                //不重试的异常，直接抛出
                if (e.getCause() != null && e.getCause().getCause() != null && e.getCause().getCause() instanceof NoRetryException) {
                    ExceptionLogger.error(BranchInvoker.class, "KdtxMonitorLog branch invoke TCCNoRetryException", e);
                    throw new KdtxException(e);
                } else {
                    ExceptionLogger.error(BranchInvoker.class, "KdtxMonitorLog invoke " + invokeType + " exception -- exception message: " + e.getMessage() + " tccParas" + JSONUtils.toString(dtxParas) + " xid: "
                            + KdtxRequestContext.get().getXid() + " ready to retry..", e);
                    cause = e;
                    retry = retryCountDown(retry);
                    // Once the countdown goes negative, control falls out of the catch to the
                    // check below, which wraps the last failure in KdtxException.
                    if (retry >= 0) {
                        continue;
                    }
                }
            }
            if (cause != null) {
                ExceptionLogger.error(BranchInvoker.class, "KdtxMonitorLog branch invoke " + invokeType + " retry ran out", cause);
                throw new KdtxException(cause);
            }
            break;
        }
        return result;
    }

    /**
     * 查找或生成RPC服务
     *
     * @param appId 应用标识
     */
    private static DispatchService branchServiceLookup(String appId) {
        DispatchService service = null;
        if(DtxConfig.canRunMqMode(DtxContext.getRunMqModel())) {
            try {
                if (branchDispatchServiceImpl == null) {
                    branchDispatchServiceImpl = (DispatchService) Class.forName("kd.bos.service.DispatchServiceImpl").newInstance();
                }
                service = RPCLocalDebug.debugProxy(DispatchService.class, branchDispatchServiceImpl);
            } catch (Exception e) {
                throw new ServiceLookUpException("TxInvoker lookup DtxBranchDispatchService impl fail:", e);
            }
        }else{
            String serviceAppId = ServiceLookup.getServiceAppId(appId);
            service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
        }
        return service;
    }

    /**
     * 组装调用参数
     *
     * @param dtxParas 调用参数
     * @return 组装后的参数
     */

    public static BranchInvokerParam assembleBranchTransferParam(DtxParas dtxParas) {
        BranchInvokerParam branchInvokerParam = new BranchInvokerParam();
        branchInvokerParam.setAttachment(dtxParas.getAttachment());
        branchInvokerParam.setParamType(dtxParas.getParamType());
        branchInvokerParam.setParamStr(dtxParas.getParam());
        branchInvokerParam.setParasBytes(dtxParas.getParasBytes());
        branchInvokerParam.setLastReturn(dtxParas.getLastReturn());
        return branchInvokerParam;
    }

    /**
     * 参数校验，合法的InvokerType
     */
    private void assertBranchInvokeType(InvokeType invokeType) {
        if (!(InvokeType.isBranchType(invokeType))) {
            throw new KdtxException("invoke type invalid tccInvokerType: " + invokeType);
        }
    }

    /**
     * 参数校验，DTXParas不能为空
     */
    private void assertTCCParasNull(DtxParas dtxParas){
        if (dtxParas == null) {
            throw new KdtxException("tccParas can not be null !");
        }
    }
}
