package kd.bos.kdtx.common.constant;

/**
 * Transaction-level calls go to the DTX service, branch-level calls to the branch's own service.
 */
public enum InvokeType {
    TX_BEGIN(true), SET_BUSINESS_INFO(true), BRANCH_REGISTER(true), CASCADE_BRANCH_REGISTER(true),
    BRANCH_REPORT(true), TX_COMMIT(true), TX_ROLLBACK(true),
    PREPARE(false), BRANCH_COMMIT(false), BRANCH_ROLLBACK(false);

    private final boolean txType;

    InvokeType(boolean txType) {
        this.txType = txType;
    }

    public static boolean isTxType(InvokeType invokeType) {
        return invokeType != null && invokeType.txType;
    }

    public static boolean isBranchType(InvokeType invokeType) {
        return invokeType != null && !invokeType.txType;
    }
}
