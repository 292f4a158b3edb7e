// Stand-in for the platform's per-thread DTX context: the xid of the current transaction.
package kd.bos.context;

public class KdtxRequestContext {
    private static final ThreadLocal<KdtxRequestContext> CURRENT = ThreadLocal.withInitial(KdtxRequestContext::new);
    private String xid;

    public static KdtxRequestContext get() {
        return CURRENT.get();
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
