/*
 * Keeps one DtxContext per thread through a ThreadLocal, so each static getter and setter reads or
 * writes the calling thread's instance only. Nothing here removes that instance, so a value stays
 * on the thread until it is set again. For example, after setRunMqModel(true) every later call on
 * that thread sees true.
 */
package kd.bos.kdtx.common.context;

import java.util.List;

/**
 * The current thread's transaction values, set by the caller before a TxInvoker call.
 */
public class DtxContext {

    /**
     * withInitial creates an empty context on a thread's first access, so the context itself is
     * never null; its strings and list start null and its flags false.
     */
    private static final ThreadLocal<DtxContext> CONTEXT = ThreadLocal.withInitial(DtxContext::new);

    private String txCode;

    private String txType;

    /**
     * The list is kept as passed, not copied.
     */
    private List<String> businessIds;

    private String businessType;

    /**
     * False unless set.
     */
    private boolean runMqModel;

    private String dbRoute;

    /**
     * With asyncRollback, false until a setter runs.
     */
    private boolean asyncCommit;

    private boolean asyncRollback;

    public static String getTxCode() {
        return CONTEXT.get().txCode;
    }

    public static void setTxCode(String txCode) {
        CONTEXT.get().txCode = txCode;
    }

    public static String getTxType() {
        return CONTEXT.get().txType;
    }

    public static void setTxType(String txType) {
        CONTEXT.get().txType = txType;
    }

    public static List<String> getBusinessIds() {
        return CONTEXT.get().businessIds;
    }

    public static void setBusinessIds(List<String> businessIds) {
        CONTEXT.get().businessIds = businessIds;
    }

    public static String getBusinessType() {
        return CONTEXT.get().businessType;
    }

    public static void setBusinessType(String businessType) {
        CONTEXT.get().businessType = businessType;
    }

    public static boolean getRunMqModel() {
        return CONTEXT.get().runMqModel;
    }

    public static void setRunMqModel(boolean runMqModel) {
        CONTEXT.get().runMqModel = runMqModel;
    }

    public static String getDbRoute() {
        return CONTEXT.get().dbRoute;
    }

    public static void setDbRoute(String dbRoute) {
        CONTEXT.get().dbRoute = dbRoute;
    }

    public static boolean getAsyncCommit() {
        return CONTEXT.get().asyncCommit;
    }

    public static void setAsyncCommit(boolean asyncCommit) {
        CONTEXT.get().asyncCommit = asyncCommit;
    }

    public static boolean getAsyncRollback() {
        return CONTEXT.get().asyncRollback;
    }

    public static void setAsyncRollback(boolean asyncRollback) {
        CONTEXT.get().asyncRollback = asyncRollback;
    }
}
