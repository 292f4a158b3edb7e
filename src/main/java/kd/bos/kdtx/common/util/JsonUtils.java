/*
 * Serializes DTX parameters to a JSON string with the platform's JSONUtils.
 */
package kd.bos.kdtx.common.util;

import kd.bos.kdtx.common.DtxParas;
import kd.bos.util.JSONUtils;

public class JsonUtils {

    public static String getParasStr(DtxParas dtxParas) {
        return JSONUtils.toString(dtxParas);
    }
}
