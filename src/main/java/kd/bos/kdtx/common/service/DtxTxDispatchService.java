/*
 * Has seven transaction-level operations, which match by name the seven InvokeType constants
 * marked as transaction types. Only begin takes the transaction values as arguments, and no method
 * takes an xid. commit and rollback take only an async flag and an attachment.
 */
package kd.bos.kdtx.common.service;

import kd.bos.kdtx.common.dto.TxInvokerAttachment;
import kd.bos.kdtx.common.entity.TxBusinessInfo;
import kd.bos.kdtx.common.param.BranchActionParam;

/**
 * 分布式事务服务的事务级调用，由DTX服务实现
 */
public interface DtxTxDispatchService {

    void begin(String txCode, String txType, TxBusinessInfo businessInfo, boolean runMqModel, String dbRoute);

    void setBusinessInfo(TxBusinessInfo businessInfo);

    void branchRegister(BranchActionParam param);

    void registerCascadeBranch(BranchActionParam param);

    void branchReport(BranchActionParam param);

    void commit(boolean async, TxInvokerAttachment attachment);

    void rollback(boolean async, TxInvokerAttachment attachment);
}
