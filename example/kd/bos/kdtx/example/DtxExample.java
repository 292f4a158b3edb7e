/*
 * Drives two distributed transactions and then an idempotency sequence on one thread, printing
 * each step's result as JSON. main sets tenant and account on RequestContext and the transaction
 * values on the thread's DtxContext before the first invoker call. tx wraps a TxInvoker call and
 * returns the xid held by KdtxRequestContext; branchCall wraps a BranchInvoker call on the stock
 * branch that branch builds. The first transaction registers a branch and a cascade branch,
 * reports the prepare result and commits. The second, in MQ mode, prepares and rolls back. Last,
 * keys on route "demo" are claimed and marked completed or failed, and results are read under two
 * concurrent policies.
 */
package kd.bos.kdtx.example;

import static kd.bos.kdtx.common.constant.InvokeType.*;
import static kd.bos.kdtx.common.idemponent.helper.IdempotentServiceHelper.*;

import java.util.List;

import kd.bos.context.KdtxRequestContext;
import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.DtxParas;
import kd.bos.kdtx.common.constant.InvokeType;
import kd.bos.kdtx.common.context.DtxContext;
import kd.bos.kdtx.common.entity.CallbackInfo;
import kd.bos.kdtx.common.idemponent.properties.ConcurrentPolicyEnum;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;
import kd.bos.kdtx.common.invoke.BranchInvoker;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.TxInvoker;
import kd.bos.kdtx.server.service.impl.TxDispatchServiceImpl;
import kd.bos.util.JSONUtils;

/**
 * Two transactions over the example's stock branch (kd.demo.order), then idempotency on a route.
 */
public class DtxExample {

    public static void main(String[] args) throws Exception {
        RequestContext.get().setTenantId("tenant1");
        RequestContext.get().setAccountId("acct1");
        DtxContext.setTxCode("order_save");
        DtxContext.setTxType("TCC");
        DtxContext.setBusinessIds(List.of("SO-001"));
        DtxContext.setBusinessType("sale_order");
        DtxContext.setDbRoute("demo");

        // Transaction one: reserve 5 and commit.
        String xid1 = tx(TX_BEGIN, null);
        // tx passes null paras here, so the new list of two ids reaches SET_BUSINESS_INFO only
        // through DtxContext.
        DtxContext.setBusinessIds(List.of("SO-001", "SO-002"));
        tx(SET_BUSINESS_INFO, null);
        // Amount "5" becomes both param and parasBytes; the xid is the one read right after
        // TX_BEGIN.
        DtxParas branch = branch(xid1, "5");
        tx(BRANCH_REGISTER, branch);
        print("parasBytes left after BRANCH_REGISTER", branch.getParasBytes());
        // A second DtxParas for the same xid; only this one gets a parent branch id, which is what
        // the cascade registration carries.
        DtxParas cascade = branch(xid1, "5");
        cascade.setParentBranchId("branch-1");
        tx(CASCADE_BRANCH_REGISTER, cascade);
        // StockService.prepare starts from 100, so a reservation of 5 answers reserved 5 and stock
        // 95; storing it as prepareRet first lets BRANCH_REPORT carry it.
        branch.setPrepareRet(branchCall(PREPARE, branch));
        tx(BRANCH_REPORT, branch);
        // An empty CallbackInfo is cached under xid1 before the commit, and the print after the
        // commit shows whether it is still there.
        TxInvoker.callbackCache.put(xid1, new CallbackInfo());
        tx(TX_COMMIT, null);
        print("callback still cached", TxInvoker.callbackCache.containsKey(xid1));
        // StockService.commit reads "reserved" from the last return it gets, so the prepare result
        // is copied here before BRANCH_COMMIT, e.g. giving "confirmed 5".
        branch.setLastReturn(branch.getPrepareRet());
        branchCall(BRANCH_COMMIT, branch);

        // Transaction two, in MQ mode: reserve 3 and roll back.
        DtxContext.setRunMqModel(true);
        // Set before TX_BEGIN and before branch, so branch2's scene code becomes "order_cancel"
        // and not "order_save".
        DtxContext.setTxCode("order_cancel");
        String xid2 = tx(TX_BEGIN, null);
        DtxParas branch2 = branch(xid2, "3");
        tx(BRANCH_REGISTER, branch2);
        // The prepare result becomes lastReturn so rollback can give back the 3: stock 95 goes to
        // 92 at prepare and back to 95 at rollback.
        branch2.setLastReturn(branchCall(PREPARE, branch2));
        tx(TX_ROLLBACK, null);
        branchCall(BRANCH_ROLLBACK, branch2);
        // TRANSACTIONS is keyed by xid, so both transactions' records can be read after both have
        // ended.
        print("DTX service record of " + xid1, TxDispatchServiceImpl.TRANSACTIONS.get(xid1));
        print("DTX service record of " + xid2, TxDispatchServiceImpl.TRANSACTIONS.get(xid2));

        // Idempotency on route "demo".
        IdempotentProperties pay = idem("pay-SO-001");
        print("idempotent pay-SO-001, claim", idempotent(pay));
        CommonDtxResponse paid = new CommonDtxResponse();
        paid.put("paid", 42);
        // Stores the JSON of {"paid":42} as the finished result for pay-SO-001 on the same route
        // and key that were claimed.
        executeCompleted(StorageStrategyEnum.DB, pay.getDbRoute(), "pay-SO-001", pay.getConcurrentPolicy(), JSONUtils.toString(paid));
        print("idempotent pay-SO-001, repeat", idempotent(pay));
        print("getConcurrentResult COPY_EXECUTE_RESULT", getConcurrentResult(pay, CommonDtxResponse.class).getAll());
        // Only the policy changes between the two reads, so the two printed results show the two
        // policies on the same completed key.
        pay.setConcurrentPolicy(ConcurrentPolicyEnum.QUICK_RETURN);
        print("getConcurrentResult QUICK_RETURN", getConcurrentResult(pay, CommonDtxResponse.class).getAll());
        IdempotentProperties ship = idem("ship-SO-001");
        print("idempotent ship-SO-001, claim", idempotent(ship));
        // Marks ship-SO-001 as failed with no result before it is checked again.
        executeException(StorageStrategyEnum.DB, ship.getDbRoute(), "ship-SO-001");
        print("idempotent ship-SO-001 after executeException", idempotent(ship));
    }

    /**
     * Returns the xid in KdtxRequestContext after the call; main keeps the value read after
     * TX_BEGIN and passes it into each branch.
     */
    private static String tx(InvokeType type, DtxParas paras) throws Exception {
        Object result = new TxInvoker(type, 2).doInvoke(paras);
        print(type + " (xid " + KdtxRequestContext.get().getXid() + ")", result);
        return KdtxRequestContext.get().getXid();
    }

    /**
     * The raw result is returned so main can keep it as prepareRet or lastReturn.
     */
    private static Object branchCall(InvokeType type, DtxParas paras) throws Exception {
        Object result = new BranchInvoker(type, 2).doInvoke(paras);
        print(type + " on demo/order StockService", result);
        return result;
    }

    /** A branch of the stock service that reserves amount in transaction xid; the tests use it too. */
    public static DtxParas branch(String xid, String amount) {
        DtxParas paras = new DtxParas();
        paras.setXid(xid);
        // Copies the thread's current txCode, so DtxContext.setTxCode has to run before branch is
        // called.
        paras.setSceneCode(DtxContext.getTxCode());
        paras.setBranchCode("reserve_stock");
        paras.setCloudId("demo");
        paras.setAppId("order");
        paras.setResource("StockService");
        paras.setParam(amount);
        // getBytes uses the platform charset; a digit string such as "5" gives one byte.
        paras.setParasBytes(amount.getBytes());
        return paras;
    }

    /**
     * Every key gets route "demo", a 60000 ms (60 s) alive time, COPY_EXECUTE_RESULT and DB
     * storage.
     */
    private static IdempotentProperties idem(String key) {
        IdempotentProperties properties = new IdempotentProperties();
        properties.setIdempotentKey(key);
        properties.setDbRoute(new DBRoute("demo"));
        properties.setAlivedTime(60000L);
        properties.setConcurrentPolicy(ConcurrentPolicyEnum.COPY_EXECUTE_RESULT);
        properties.setStorageStrategy(StorageStrategyEnum.DB);
        return properties;
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + JSONUtils.toString(result));
    }
}
