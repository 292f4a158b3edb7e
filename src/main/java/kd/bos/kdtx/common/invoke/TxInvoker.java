/*
 * Sends transaction-level requests (begin, business info, branch and cascade registration, branch
 * report, commit, rollback) to the coordinator's DtxTxDispatchService, with retries. Begin,
 * business info, commit and rollback read their data from DtxContext, while the register and
 * report cases read the passed DtxParas. doInvoke sorts each failure: lookup and begin errors
 * propagate, commit or rollback failures end the call with null, branch-register failures are
 * wrapped, and the rest are retried until the countdown runs out. Commit and rollback also take
 * the callback info cached per xid in callbackCache.
 */
package kd.bos.kdtx.common.invoke;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.KdtxRequestContext;
import kd.bos.kdtx.common.DtxParas;
import kd.bos.kdtx.common.config.DtxConfig;
import kd.bos.kdtx.common.constant.AppInfo;
import kd.bos.kdtx.common.constant.InvokeType;
import kd.bos.kdtx.common.context.DtxContext;
import kd.bos.kdtx.common.dto.TxInvokerAttachment;
import kd.bos.kdtx.common.entity.CallbackInfo;
import kd.bos.kdtx.common.entity.TxBusinessInfo;
import kd.bos.kdtx.common.exception.BranchRegisterException;
import kd.bos.kdtx.common.exception.ExceptionLogger;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TxBeginException;
import kd.bos.kdtx.common.exception.TxCommitFailException;
import kd.bos.kdtx.common.exception.TxRollbackFailException;
import kd.bos.kdtx.common.exception.invoke.ServiceLookUpException;
import kd.bos.kdtx.common.param.BranchActionParam;
import kd.bos.kdtx.common.service.DtxTxDispatchService;
import kd.bos.kdtx.common.util.JsonUtils;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.util.JSONUtils;

public class TxInvoker extends DtxInvoker {

    /**
     * Created on first use by serviceLookup in MQ mode and shared by every TxInvoker.
     */
    private static DtxTxDispatchService dtxTxDispatchServiceImpl;

    private static boolean clientRegistered = false;

    //按xid缓存回调信息，提交或回滚时取出并放入附件
    public static final Map<String, CallbackInfo> callbackCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * 指定TCC调用类型和重试次数，TCC调用类型域InvokerType
     *
     * @param invokeType 调用类型
     * @param retryTimes 重试次数
     */


    public TxInvoker(InvokeType invokeType, long retryTimes) {
        // Types that InvokeType.isTxType does not accept are rejected before any field is set.
        assertTxInvokeType(invokeType);
        this.invokeType = invokeType;
        this.retryTimes = retryTimes;
    }

    /**
     * 根据指定的InvokerType和invokeParas，进行重试TCC调用
     *
     * @param dtxParas 调用参数
     * @return 调用结果
     * @throws Exception 调用过程中抛出的异常
     */
    @Override
    public Object doInvoke(DtxParas dtxParas) throws Exception {
        // Only BRANCH_REGISTER demands a non-null DtxParas; begin, business info, commit and
        // rollback read DtxContext instead.
        assertTCCParasNull(dtxParas);
        long retry = retryTimes;
        Exception cause = null;
        while (true) {
            try {
                // Always resolves the service for this module's own app id, not the caller's, and
                // does so again on every attempt.
                DtxTxDispatchService dtxTxDispatchService = serviceLookup(AppInfo.APP_ID.getName());
                BranchActionParam param = new BranchActionParam();
                switch (invokeType) {
                    case TX_BEGIN:
                        TxBusinessInfo businessInfo = new TxBusinessInfo(DtxContext.getBusinessIds(), DtxContext.getBusinessType());
                        String dbRoute = DtxContext.getDbRoute() == null ? "" : DtxContext.getDbRoute();
                        dtxTxDispatchService.begin(DtxContext.getTxCode(), DtxContext.getTxType(), businessInfo, DtxContext.getRunMqModel(), dbRoute);
                        break;
                    case SET_BUSINESS_INFO:
                        dtxTxDispatchService.setBusinessInfo(new TxBusinessInfo(DtxContext.getBusinessIds(), DtxContext.getBusinessType()));
                        break;
                    case BRANCH_REGISTER:
                        param.setResource(dtxParas.getResource());
                        param.setTxCode(dtxParas.getSceneCode());
                        param.setBranchCode(dtxParas.getBranchCode());
                        param.setSeq(dtxParas.getSeq());
                        param.setBizId(dtxParas.getBizId());
                        param.setXid(dtxParas.getXid());
                        // The bytes move into param and are then cleared on dtxParas, so the JSON
                        // string built next omits them. The caller's DtxParas keeps no bytes after
                        // this call.
                        param.setParasBytes(dtxParas.getParasBytes());
                        dtxParas.setParasBytes(null);
                        param.setParas(JsonUtils.getParasStr(dtxParas));
                        dtxTxDispatchService.branchRegister(param);
                        break;
                    case CASCADE_BRANCH_REGISTER:
                        param.setResource(dtxParas.getResource());
                        // Unlike BRANCH_REGISTER, this case does not clear the bytes from dtxParas
                        // before serializing it.
                        param.setParas(JsonUtils.getParasStr(dtxParas));
                        param.setTxCode(dtxParas.getSceneCode());
                        param.setBranchCode(dtxParas.getBranchCode());
                        param.setSeq(dtxParas.getSeq());
                        param.setBizId(dtxParas.getBizId());
                        param.setXid(dtxParas.getXid());
                        param.setParentBranchId(dtxParas.getParentBranchId());
                        param.setCascadeSeq(dtxParas.getCascadeSeq());
                        param.setParasBytes(dtxParas.getParasBytes());
                        dtxTxDispatchService.registerCascadeBranch(param);
                        break;
                    case BRANCH_REPORT:
                        // A report failure is caught here and only logged as a warning, so this
                        // case never reaches the retry logic below.
                        try{
                            param.setBranchPrepareRet(dtxParas.getPrepareRet());
                            param.setBranchPrepareException(dtxParas.getPrepareException());
                            dtxTxDispatchService.branchReport(param);
                        }catch (Exception e){/*分支上报失败只记录告警，不向上抛出*/
                            ExceptionLogger.warn(TxInvoker.class, "KdtxMonitorLog -- branch report fail! branchId:  " + KdtxRequestContext.get().getXid() + " param: " + JSONUtils.toString(param) );
                        }
                        break;
                    case TX_COMMIT:
                        // The async flag comes from DtxContext. Building the attachment removes
                        // the cached callback info, so a second commit or rollback for the same
                        // xid carries none.
                        dtxTxDispatchService.commit(DtxContext.getAsyncCommit(), assembleAttachment());
                        break;
                    case TX_ROLLBACK:
                        dtxTxDispatchService.rollback(DtxContext.getAsyncRollback(), assembleAttachment());
                        break;
                    default:
                        break;
                }
                cause = null;
                break;
            } catch ( Exception e) {
                ExceptionLogger.error(TxInvoker.class, "KdtxMonitorLog invoke " + invokeType + " exception -- exception message: " + e.getMessage() + " tccParas" + JSONUtils.toString(dtxParas) + " xid: " +
                        KdtxRequestContext.get().getXid() + " ready to retry..", e);
                // The checks run top to bottom, and only an exception that matches none of them is
                // retried. Lookup failures, including the local proxy's failure in MQ mode, are
                // rethrown at once.
                if( e instanceof ServiceLookUpException ){
                    throw e;
                }else if(e instanceof TxCommitFailException || e instanceof TxRollbackFailException || e.getCause() instanceof TxCommitFailException || e.getCause() instanceof TxRollbackFailException){
                    return null;
                }else if( e.getCause() instanceof TxBeginException || e instanceof TxBeginException){
                    throw e;
                }else if(e.getCause() instanceof BranchRegisterException){
                    ExceptionLogger.error(TxInvoker.class, "KdtxMonitorLog tx Branch Register Exception.", e);
                    throw new KdtxException(e);
                }
                cause = e;
                // The same countdown as in BranchInvoker: retryTimes 1 allows two attempts, after
                // which the last exception is wrapped in KdtxException.
                retry = retryCountDown(retry);
                if (retry >= 0) {
                    continue;
                }
            }
            if (cause != null) {
                throw new KdtxException(cause);
            }
            break;
        }
        // Every successful path returns null, and the dispatcher's return values are not passed
        // on.
        return null;
    }

    /**
     * 查找或生成RPC服务
     *
     * @param appId 应用标识
     */
    private static DtxTxDispatchService serviceLookup(String appId) {
        DtxTxDispatchService service = null;
        // In MQ mode the server-side dispatcher is built in this JVM by reflection and wrapped in
        // the local debug proxy, instead of being looked up as a remote service.
        if(DtxConfig.canRunMqMode(DtxContext.getRunMqModel())) {
            try {
                if (dtxTxDispatchServiceImpl == null) {
                    dtxTxDispatchServiceImpl = (DtxTxDispatchService) Class.forName("kd.bos.kdtx.server.service.impl.TxDispatchServiceImpl").newInstance();
                }
                service = RPCLocalDebug.debugProxy(DtxTxDispatchService.class, dtxTxDispatchServiceImpl);
            } catch (Exception e) {
                throw new ServiceLookUpException("TxInvoker lookup DtxTxDispatchService impl fail:", e);
            }
        }else{
            String serviceAppId = ServiceLookup.getServiceAppId(appId);
            service = ServiceLookup.lookup(DtxTxDispatchService.class, serviceAppId);
        }
        return service;
    }

    /**
     * 参数校验，合法的invokeType
     */
    private void assertTxInvokeType(InvokeType invokeType) {
        if (!(InvokeType.isTxType(invokeType))) {
            throw new KdtxException("invoke type invalid tccInvokeType: " + invokeType);
        }
    }

    /**
     * 参数校验，非null
     */
    private void assertTCCParasNull(DtxParas dtxParas) {
        if (InvokeType.BRANCH_REGISTER == invokeType && dtxParas == null) {
            throw new KdtxException("tccParas can not be null when register a branch!");
        }
    }

    private TxInvokerAttachment assembleAttachment() {
        TxInvokerAttachment txInvokerAttachment = new TxInvokerAttachment();
        // Keyed by the xid of the current request context; remove returns null when nothing was
        // cached.
        txInvokerAttachment.setCallbackInfo(callbackCache.remove(KdtxRequestContext.get().getXid()));
        return txInvokerAttachment;
    }
}
