/*
 * A serializable batch of broadcast items, stamped with the sender's instance id and a sequence
 * uid, whose setter drops repeated method-and-parameter calls.
 */
package kd.bos.cache.ehcache.syncstatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.JSONUtils;

public class BalesBroadcastInfo implements Serializable {

    private static final long serialVersionUID = 8026004345576200686L;

    private List<SingleBroadcastItemInfo> ls;
    private long uid;
    private String instanceId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public List<SingleBroadcastItemInfo> getLs() {
        return ls;
    }

    /**
     * 对入参进行唯一处理，方法和参数组合成唯一
     */
    public void setLs(List<SingleBroadcastItemInfo> ls) {
        // A one-item list is kept as the same reference. Otherwise each item is keyed by its
        // method name plus the JSON of its params, or their plain string form if JSON fails. A
        // later duplicate replaces the earlier value but keeps its first position, so [A(x), B(y),
        // A(x)'] becomes [A(x)', B(y)], and an empty list yields a new empty list.
        if(ls.size() == 1)
            this.ls = ls;
        else {
            Map<String, SingleBroadcastItemInfo> map = new LinkedHashMap<>();
            ls.forEach(v -> {
                String key;
                try {
                    key = v.getMethod() + JSONUtils.toString(v.getParams());
                } catch (Exception e) {
                    key = v.getMethod() + v.getParams();
                }
                map.put(key, v);
            });
            this.ls = new ArrayList<>(map.values());
        }
    }
}
