/*
 * Loads the JVM cache region definitions. get() first tries XML held in a system property, then
 * falls back to a classpath resource, and both paths go through the same JAXB unmarshalling of a
 * root element into RegionDef entries. A bad property value only logs a warning before the
 * fallback, while an unreadable resource ends the process.
 */
package kd.bos.cache.ehcache.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

@XmlRootElement(name = "root")
public class CacheConfig {

    private static Log log = LogFactory.getLog(CacheConfig.class);

    public static final String CACHE_CONFIG_IN_JVM = "bos.jvmcache.config";

    private List<RegionDef> regions;

    /**
     * Each region child element of root is unmarshalled into one RegionDef, in document order.
     */
    @XmlElements({
            @XmlElement(name = "region", type = RegionDef.class)
    })
    public List<RegionDef> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionDef> regions) {
        this.regions = regions;
    }

    public static CacheConfig get() {
        String xml = System.getProperty(CACHE_CONFIG_IN_JVM);
        // An unset or empty property skips straight to the bundled resource, and any parse failure
        // is swallowed so the resource is still tried.
        if (null != xml && 0 < xml.length()) {
            try {
                return parse(xml);
            } catch (Exception e) {
                log.warn("parse jvmcache config error from System.getProperty");
            }
        }
        try (InputStream in = CacheConfig.class.getResourceAsStream("/kd/bos/cache/ehcache/CacheConfig.xml")) {
            xml = StringUtils.fromInputStream(in, "UTF-8");
        } catch (IOException e) {
            // A read failure here is fatal: the error is logged, the thread pauses one second, and
            // then the JVM exits with status -1.
            log.error("Can't load /kd/bos/cache/CacheConfig.xml, Starting to exit the service：", e);
            LockSupport.parkNanos(1000000000L);
            System.exit(-1);
        }
        if (xml == null) {
            return null;
        }
        return parse(xml);
    }

    private static CacheConfig parse(String xml) {

        return parse(new StringReader(xml));
    }


    private static CacheConfig parse(Reader reader) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CacheConfig.class);
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // External entities are not resolved, while DTD declarations are still accepted by the
            // stream reader.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, true);
            XMLStreamReader xsr = xif.createXMLStreamReader(reader);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            return (CacheConfig) unmarshaller.unmarshal(xsr);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.mqServerConfiguration,
                    "cache usage config parse error", e);
        }

    }
}
