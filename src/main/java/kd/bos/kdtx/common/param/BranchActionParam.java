/*
 * A bean sent to the DTX service on branch register, cascade register and report. Its fields
 * parallel DtxParas: txCode where DtxParas has sceneCode, branchPrepareRet and
 * branchPrepareException where it has prepareRet and prepareException, and a paras string beside
 * parasBytes. It has no cloudId, appId, attachment, paramType, param or lastReturn.
 */
package kd.bos.kdtx.common.param;

import java.io.Serializable;

/**
 * 分支注册与上报时发给分布式事务服务的参数
 */
public class BranchActionParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resource;

    private String txCode;

    private String branchCode;

    /**
     * An int, so 0 until set.
     */
    private int seq;

    private String bizId;

    private String xid;

    /**
     * The getter returns the stored array itself, not a copy.
     */
    private byte[] parasBytes;

    private String paras;

    /**
     * Null except for a cascade branch.
     */
    private String parentBranchId;

    private int cascadeSeq;

    /**
     * Object-typed, so serializing this object needs a Serializable value here.
     */
    private Object branchPrepareRet;

    private String branchPrepareException;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public byte[] getParasBytes() {
        return parasBytes;
    }

    public void setParasBytes(byte[] parasBytes) {
        this.parasBytes = parasBytes;
    }

    public String getParas() {
        return paras;
    }

    public void setParas(String paras) {
        this.paras = paras;
    }

    public String getParentBranchId() {
        return parentBranchId;
    }

    public void setParentBranchId(String parentBranchId) {
        this.parentBranchId = parentBranchId;
    }

    public int getCascadeSeq() {
        return cascadeSeq;
    }

    public void setCascadeSeq(int cascadeSeq) {
        this.cascadeSeq = cascadeSeq;
    }

    public Object getBranchPrepareRet() {
        return branchPrepareRet;
    }

    public void setBranchPrepareRet(Object branchPrepareRet) {
        this.branchPrepareRet = branchPrepareRet;
    }

    public String getBranchPrepareException() {
        return branchPrepareException;
    }

    public void setBranchPrepareException(String branchPrepareException) {
        this.branchPrepareException = branchPrepareException;
    }
}
