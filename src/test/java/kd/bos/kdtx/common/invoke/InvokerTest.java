/*
 * Drives TxInvoker and BranchInvoker against the in-memory DTX service, which records by xid what
 * each transaction received and counts every call, including refused ones. begin() starts a TCC
 * transaction for each test, and its xid lands in the thread's KdtxRequestContext. record() reads
 * that transaction's entries. Both invokers are built with a retry count of 2, so comparing
 * calls() before and after a refused call shows how many attempts were made.
 */
package kd.bos.kdtx.common.invoke;

import static kd.bos.kdtx.common.constant.InvokeType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.KdtxRequestContext;
import kd.bos.exception.KDException;
import kd.bos.kdtx.common.*;
import kd.bos.kdtx.common.constant.InvokeType;
import kd.bos.kdtx.common.context.DtxContext;
import kd.bos.kdtx.common.dto.TxInvokerAttachment;
import kd.bos.kdtx.common.entity.*;
import kd.bos.kdtx.common.exception.*;
import kd.bos.kdtx.common.exception.invoke.ServiceLookUpException;
import kd.bos.kdtx.common.param.BranchActionParam;
import kd.bos.kdtx.example.DtxExample;
import kd.bos.kdtx.server.service.impl.TxDispatchServiceImpl;
import kd.demo.order.servicehelper.StockService;

class InvokerTest {

    @BeforeEach
    void begin() throws Exception {
        DtxContext.setRunMqModel(false);
        DtxContext.setTxCode("order_save");
        DtxContext.setTxType("TCC");
        DtxContext.setBusinessIds(List.of("SO-1"));
        DtxContext.setDbRoute(null);
        tx(TX_BEGIN, null);
    }

    private static Object tx(InvokeType type, DtxParas paras) throws Exception {
        return new TxInvoker(type, 2).doInvoke(paras);
    }

    private static Object branch(InvokeType type, DtxParas paras) throws Exception {
        return new BranchInvoker(type, 2).doInvoke(paras);
    }

    private static Map<String, Object> record() {
        return TxDispatchServiceImpl.TRANSACTIONS.get(KdtxRequestContext.get().getXid());
    }

    @SuppressWarnings("unchecked")
    private static BranchActionParam sent(String list) {
        return ((List<BranchActionParam>) record().get(list)).get(0);
    }

    private static int calls() {
        return TxDispatchServiceImpl.CALLS.get();
    }

    private static DtxParas paras(String amount) {
        return DtxExample.branch(KdtxRequestContext.get().getXid(), amount);
    }

    @Test
    void carriersGiveTypedValuesAndNullText() {
        CommonDtxResponse response = new CommonDtxResponse();
        response.put("n", 3);
        // A text value is parsed on a typed read, so "7" gives 7L.
        assertEquals(7L, CommonParam.valueOf(Map.of("n", "7")).getLong("n"));
        assertEquals(3, response.getInt("n"));
        // A missing key's text is "null" rather than null, and a typed read of a missing key
        // throws NumberFormatException.
        assertEquals("null", new CommonParam().getString("x"));
        assertThrows(NumberFormatException.class, () -> response.getLong("x"));
    }

    @Test
    void beginAndBusinessInfoReachTheService() throws Exception {
        assertEquals("order_save", record().get("txCode"));
        assertEquals("TCC", record().get("txType"));
        // The null route set in begin() reaches the service as an empty string.
        assertEquals("", record().get("dbRoute"));
        DtxContext.setBusinessIds(List.of("SO-2"));
        tx(SET_BUSINESS_INFO, null);
        assertEquals(List.of("SO-2"), ((TxBusinessInfo) record().get("businessInfo")).getBusinessIds());
    }

    @Test
    void registerMovesParasBytesOutAndCascadeKeepsThem() throws Exception {
        DtxParas register = paras("5");
        tx(BRANCH_REGISTER, register);
        // Registering moves the bytes off the caller's DtxParas into the sent parameter, and the
        // serialized paras record parasBytes as null.
        assertNull(register.getParasBytes());
        assertArrayEquals("5".getBytes(), sent("branches").getParasBytes());
        assertTrue(sent("branches").getParas().contains("\"parasBytes\":null"));
        DtxParas cascade = paras("5");
        cascade.setParentBranchId("parent");
        // A cascade registration leaves the bytes on the DtxParas and in the serialized paras as
        // Base64 text.
        tx(CASCADE_BRANCH_REGISTER, cascade);
        assertNotNull(cascade.getParasBytes());
        assertEquals("parent", sent("cascadeBranches").getParentBranchId());
        assertTrue(sent("cascadeBranches").getParas().contains("\"parasBytes\":\"NQ==\""));
    }

    @Test
    void reportReachesTheServiceAndItsFailureIsOnlyLogged() throws Exception {
        DtxParas report = paras("5");
        report.setPrepareRet("reserved");
        tx(BRANCH_REPORT, report);
        assertEquals("reserved", sent("reports").getBranchPrepareRet());
        KdtxRequestContext.get().setXid("unknown");
        int calls = calls();
        assertNull(tx(BRANCH_REPORT, report));
        // With an unknown xid the refused report returns null instead of throwing, after a single
        // call, so reports are not retried.
        assertEquals(calls + 1, calls());
    }

    @Test
    void commitAndRollbackSendTheCachedCallbackAndFailuresReturnNull() throws Exception {
        CallbackInfo callback = new CallbackInfo();
        TxInvoker.callbackCache.put(KdtxRequestContext.get().getXid(), callback);
        tx(TX_COMMIT, null);
        // Commit sends the callback cached under the xid and then removes it from the cache.
        assertSame(callback, ((TxInvokerAttachment) record().get("committed")).getCallbackInfo());
        assertTrue(TxInvoker.callbackCache.isEmpty());
        tx(TX_ROLLBACK, null);
        assertNotNull(record().get("rolledBack"));
        KdtxRequestContext.get().setXid("unknown");
        int calls = calls();
        assertNull(tx(TX_COMMIT, null));
        assertNull(tx(TX_ROLLBACK, null));
        // Each refused commit or rollback made one call and returned null, so neither is retried.
        assertEquals(calls + 2, calls());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            int from = t * 250000;
            // Four threads put 250,000 distinct keys each, so a cache that loses no concurrent put
            // ends up holding 1,000,000.
            threads[t] = new Thread(() -> IntStream.range(from, from + 250000).forEach(i -> TxInvoker.callbackCache.put("tx-" + i, callback)));
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(1000000, TxInvoker.callbackCache.size());
        // Cleared so that later tests, such as the isEmpty check above, start from an empty shared
        // cache.
        TxInvoker.callbackCache.clear();
    }

    @Test
    void invalidTypesAndNullRegisterParasAreRefused() {
        // PREPARE is a branch action and TX_BEGIN a transaction action, so each invoker refuses
        // the other's type.
        assertThrows(KdtxException.class, () -> new TxInvoker(PREPARE, 0));
        assertThrows(KdtxException.class, () -> new BranchInvoker(TX_BEGIN, 0));
        assertThrows(KdtxException.class, () -> new TxInvoker(null, 0));
        assertThrows(KdtxException.class, () -> tx(BRANCH_REGISTER, null));
    }

    @Test
    void beginFailureIsRethrownAndRegisterFailureWrapped() {
        DtxParas unknown = paras("5");
        unknown.setXid("unknown");
        Exception e = assertThrows(KdtxException.class, () -> tx(BRANCH_REGISTER, unknown));
        // The service's BranchRegisterException sits two causes below the thrown KdtxException.
        assertInstanceOf(BranchRegisterException.class, e.getCause().getCause());
        DtxContext.setTxCode(null);
        e = assertThrows(KDException.class, () -> tx(TX_BEGIN, null));
        // A begin refused for its missing code surfaces as a KDException directly caused by the
        // TxBeginException.
        assertInstanceOf(TxBeginException.class, e.getCause());
    }

    @Test
    void retryTimesNGivesNPlusOneAttempts() {
        KdtxRequestContext.get().setXid(null);
        int calls = calls();
        assertThrows(KdtxException.class, () -> tx(SET_BUSINESS_INFO, null));
        // With no xid every attempt is refused: one call plus 2 retries makes 3.
        assertEquals(calls + 3, calls());
    }

    @Test
    void mqModeCallsTheImplementationsOnDubboOnly() throws Exception {
        DtxContext.setRunMqModel(true);
        tx(TX_BEGIN, null);
        assertEquals(true, record().get("runMqModel"));
        // In MQ mode a branch call still reaches the app's implementation, whose rollback returns
        // the stock.
        assertEquals(StockService.STOCK.get(), branch(BRANCH_ROLLBACK, paras("5")));
        System.setProperty("mservice.rpc.type", "feign");
        try {
            // With the RPC type set to feign, the service lookup fails with the lookup's
            // KDException as its cause.
            Exception e = assertThrows(ServiceLookUpException.class, () -> tx(TX_BEGIN, null));
            assertInstanceOf(KDException.class, e.getCause());
        } finally {
            System.clearProperty("mservice.rpc.type");
        }
    }

    @Test
    void branchCallsReachTheAppsBranchService() throws Exception {
        DtxParas paras = paras("5");
        int stock = StockService.STOCK.get();
        // Prepare takes 5 from stock, and its return is kept as lastReturn for commit and
        // rollback.
        paras.setLastReturn(branch(PREPARE, paras));
        assertEquals(stock - 5, StockService.STOCK.get());
        assertEquals("confirmed 5", branch(BRANCH_COMMIT, paras));
        // Rollback gives the 5 back, so stock goes from S to S−5 and back to S, and the call
        // returns S.
        assertEquals(stock, branch(BRANCH_ROLLBACK, paras));
    }

    @Test
    void branchFailuresStopOnNoRetryElseRetryThenWrap() {
        int calls = StockService.CALLS.size();
        // An amount of 1000 is refused with a NoRetryException three causes deep, and the app is
        // called only once.
        Exception e = assertThrows(KdtxException.class, () -> branch(PREPARE, paras("1000")));
        assertInstanceOf(NoRetryException.class, e.getCause().getCause().getCause());
        assertEquals(calls + 1, StockService.CALLS.size());
        assertThrows(KdtxException.class, () -> branch(PREPARE, paras("five")));
        // "five" fails on every attempt: the one call above plus 3 attempts here gives calls + 4.
        assertEquals(calls + 4, StockService.CALLS.size());
        DtxParas platform = paras("5");
        // With an empty cloud id and no app id, the root cause of the failure carries the class
        // name kd.bos.service.ServiceFactory as its message.
        platform.setCloudId("");
        platform.setAppId(null);
        Throwable t = assertThrows(KdtxException.class, () -> branch(PREPARE, platform));
        while (t.getCause() != null) {
            t = t.getCause();
        }
        assertEquals("kd.bos.service.ServiceFactory", t.getMessage());
    }
}
