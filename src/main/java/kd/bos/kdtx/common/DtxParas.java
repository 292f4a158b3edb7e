/*
 * A mutable bean of the values for one DTX call, with plain getters and setters and no checks. In
 * the example, branch fills xid, sceneCode, branchCode, cloudId, appId, resource, param and
 * parasBytes. The cascade call also sets parentBranchId, and results of earlier branch calls are
 * put into prepareRet and lastReturn.
 */
package kd.bos.kdtx.common;

import java.io.Serializable;

/**
 * 分布式事务调用参数：事务级调用与分支级调用共用
 */
public class DtxParas implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the branch service, "StockService" in the example.
     */
    private String resource;

    /**
     * The example copies the thread's DtxContext txCode into it.
     */
    private String sceneCode;

    private String branchCode;

    /**
     * An int, so 0 until set.
     */
    private int seq;

    private String bizId;

    private String xid;

    /**
     * The getter returns the stored array itself, so changes made through it change this object.
     */
    private byte[] parasBytes;

    /**
     * Null except on a branch registered as a cascade, where the example sets "branch-1".
     */
    private String parentBranchId;

    /**
     * An int, so 0 until set.
     */
    private int cascadeSeq;

    /**
     * Object-typed; the example stores the PREPARE result here before BRANCH_REPORT, and
     * serializing this object needs the value to be Serializable.
     */
    private Object prepareRet;

    private String prepareException;

    /**
     * With appId, "demo" and "order" in the example, the same cloud and app as the stock service
     * package.
     */
    private String cloudId;

    private String appId;

    private String attachment;

    private String paramType;

    /**
     * The example puts the branch amount here as text, e.g. "5".
     */
    private String param;

    /**
     * Result of an earlier branch call; the example copies the prepare result here before commit
     * or rollback.
     */
    private Object lastReturn;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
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

    public Object getPrepareRet() {
        return prepareRet;
    }

    public void setPrepareRet(Object prepareRet) {
        this.prepareRet = prepareRet;
    }

    public String getPrepareException() {
        return prepareException;
    }

    public void setPrepareException(String prepareException) {
        this.prepareException = prepareException;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Object getLastReturn() {
        return lastReturn;
    }

    public void setLastReturn(Object lastReturn) {
        this.lastReturn = lastReturn;
    }
}
