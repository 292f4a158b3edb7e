// Stand-in for the DTX service, which coordinates other services and is not rebuilt here: it keeps in
// memory what each transaction carried, by xid, and refuses what the real service would refuse.
package kd.bos.kdtx.server.service.impl;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import kd.bos.context.KdtxRequestContext;
import kd.bos.kdtx.common.dto.TxInvokerAttachment;
import kd.bos.kdtx.common.entity.TxBusinessInfo;
import kd.bos.kdtx.common.exception.*;
import kd.bos.kdtx.common.param.BranchActionParam;
import kd.bos.kdtx.common.service.DtxTxDispatchService;
import kd.bos.util.StringUtils;

public class TxDispatchServiceImpl implements DtxTxDispatchService {
    /** What each transaction carried, by xid, in the order the calls came. */
    public static final Map<String, Map<String, Object>> TRANSACTIONS = new ConcurrentHashMap<>();
    /** Every call received, the refused ones too. */
    public static final AtomicInteger CALLS = new AtomicInteger();

    @Override
    public void begin(String txCode, String txType, TxBusinessInfo businessInfo, boolean runMqModel, String dbRoute) {
        CALLS.incrementAndGet();
        if (StringUtils.isEmpty(txCode)) {
            throw new TxBeginException("txCode is empty");
        }
        String xid = UUID.randomUUID().toString();
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("txCode", txCode);
        tx.put("txType", txType);
        tx.put("businessInfo", businessInfo);
        tx.put("runMqModel", runMqModel);
        tx.put("dbRoute", dbRoute);
        TRANSACTIONS.put(xid, tx);
        KdtxRequestContext.get().setXid(xid);
    }

    @Override
    public void setBusinessInfo(TxBusinessInfo businessInfo) {
        current(KdtxException::new).put("businessInfo", businessInfo);
    }

    @Override
    public void branchRegister(BranchActionParam param) {
        add(tx(param.getXid(), BranchRegisterException::new), "branches", param);
    }

    @Override
    public void registerCascadeBranch(BranchActionParam param) {
        add(tx(param.getXid(), BranchRegisterException::new), "cascadeBranches", param);
    }

    @Override
    public void branchReport(BranchActionParam param) {
        add(current(KdtxException::new), "reports", param);
    }

    @Override
    public void commit(boolean async, TxInvokerAttachment attachment) {
        Map<String, Object> tx = current(TxCommitFailException::new);
        tx.put("commitAsync", async);
        tx.put("committed", attachment);
    }

    @Override
    public void rollback(boolean async, TxInvokerAttachment attachment) {
        Map<String, Object> tx = current(TxRollbackFailException::new);
        tx.put("rollbackAsync", async);
        tx.put("rolledBack", attachment);
    }

    private static Map<String, Object> current(Function<String, KdtxException> refusal) {
        return tx(KdtxRequestContext.get().getXid(), refusal);
    }

    private static Map<String, Object> tx(String xid, Function<String, KdtxException> refusal) {
        CALLS.incrementAndGet();
        Map<String, Object> tx = xid == null ? null : TRANSACTIONS.get(xid);
        if (tx == null) {
            throw refusal.apply("no transaction begun on xid " + xid);
        }
        return tx;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> tx, String key, Object value) {
        ((List<Object>) tx.computeIfAbsent(key, k -> new ArrayList<>())).add(value);
    }
}
