/*
 * JAXB binds each region element's name, timeout, maxHeapSize and maxItemSize attributes straight
 * into fields, and nested queue elements into this same type, so a queue entry carries the same
 * attributes and could itself nest queues.
 */
package kd.bos.cache.ehcache.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * CacheConfig.xml 中的 region，其下的 queue 是该分区中类型的配置
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RegionDef {
    @XmlAttribute
    private String name;
    /**
     * A missing numeric attribute leaves its int at 0.
     */
    @XmlAttribute
    private int timeout;
    @XmlAttribute
    private int maxHeapSize;
    @XmlAttribute
    private int maxItemSize;
    /**
     * Starts as an empty list, so a freshly constructed RegionDef never returns null from
     * getQueues.
     */
    @XmlElement(name = "queue")
    private List<RegionDef> queues = new ArrayList<>();

    public String getName() {
        return name;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxHeapSize() {
        return maxHeapSize;
    }

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public List<RegionDef> getQueues() {
        return queues;
    }
}
