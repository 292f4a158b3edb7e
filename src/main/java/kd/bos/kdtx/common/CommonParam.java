/*
 * A parameter holder that keeps values under arbitrary keys in one raw HashMap and reads them back
 * either raw or converted from their String.valueOf text.
 */
package kd.bos.kdtx.common;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CommonParam implements Param{
    private static final long serialVersionUID = -8995502581900686681L;
    @SuppressWarnings("rawtypes")
    private HashMap fieldMap=new HashMap();
    public void put(Object field, Object value){
        fieldMap.put(field, value);
    }
    public Object get(Object field){
        return fieldMap.get(field);
    }
    /**
     * A missing key or null value yields the text "null", not null.
     */
    public String getString(Object field){
        return String.valueOf(get(field));
    }
    /**
     * Parses the text form, so a missing or non-numeric value throws NumberFormatException.
     */
    public long getLong(Object field) {
        return Long.parseLong(getString(field));
    }
    public int getInt(Object field) {
        return Integer.parseInt(getString(field));
    }
    @SuppressWarnings("unchecked")
    public void putAll(Map map) {
        fieldMap.putAll(map);
    }
    /**
     * Returns the live map, so changes made through it change this object.
     */
    public Map getAll() {
        return this.fieldMap;
    }
    @SuppressWarnings("unchecked")
    public static CommonParam valueOf(Map map){
        CommonParam param=new CommonParam();
        param.putAll(map);
        return param;
    }

}
