/*
 * A name-value bag for transaction responses. All values live in one HashMap, and the typed
 * getters convert a value through its string form.
 */
package kd.bos.kdtx.common.invoke;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CommonDtxResponse implements DtxResponse {

    private static final long serialVersionUID = -8976499848683396313L;

    private HashMap fieldMap = new HashMap();

    public void put(Object field, Object value) {
        fieldMap.put(field, value);
    }

    public Object get(Object field) {
        return fieldMap.get(field);
    }

    public String getString(Object field){
        return String.valueOf(get(field));
    }

    public long getLong(Object field){
        // A missing key reads as the string "null", so getLong and getInt throw
        // NumberFormatException for it.
        return Long.parseLong(getString(field));
    }

    public int getInt(Object field){
        return Integer.parseInt(getString(field));
    }

    public void putAll(Map map) {
        fieldMap.putAll(map);
    }

    public Map getAll() {
        return fieldMap;
    }
}
