/*
 * Pairs business ids with a business type, both final and set only in the constructor; the list is
 * kept as passed, so later changes to it show through the getter.
 */
package kd.bos.kdtx.common.entity;

import java.io.Serializable;
import java.util.List;

public class TxBusinessInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> businessIds;

    private final String businessType;

    public TxBusinessInfo(List<String> businessIds, String businessType) {
        this.businessIds = businessIds;
        this.businessType = businessType;
    }

    public List<String> getBusinessIds() {
        return businessIds;
    }

    public String getBusinessType() {
        return businessType;
    }
}
