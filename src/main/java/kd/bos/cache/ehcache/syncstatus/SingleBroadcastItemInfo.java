/*
 * Serializable record of one broadcast call, a method name plus an untyped parameter array, with
 * typed accessors that accept either the in-process or the JSON-decoded shape of a parameter.
 */
package kd.bos.cache.ehcache.syncstatus;

import java.io.Serializable;
import java.util.List;

/**
 * 一条广播：方法与参数
 * 进程内参数为 String[]，经 JSON 往返后为 List
 */
public class SingleBroadcastItemInfo implements Serializable {

    private static final long serialVersionUID = -2254226473342352745L;

    private String method;
    private Object[] params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public String getStringParam(int i) {
        // Uses toString, so a non-String param is converted rather than rejected; an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        Object o = params[i];
        return o == null ? null : o.toString();
    }

    public String[] getStringListParam(int i) {
        Object o = params[i];
        // A decoded List is copied element by element into a new String[], keeping nulls; for
        // example the list ["a", null] becomes {"a", null}.
        if (o instanceof List) {
            List<?> ls = (List<?>) o;
            String[] result = new String[ls.size()];
            for (int j = 0; j < result.length; j++) {
                result[j] = ls.get(j) == null ? null : ls.get(j).toString();
            }
            return result;
        }
        // An in-process String[] is returned as is and null returns null; any other type throws
        // ClassCastException.
        return (String[]) o;
    }
}
