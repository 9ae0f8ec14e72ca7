/*
 * Keeps named in-memory Ehcache caches in one shared CacheManager and offers string-keyed put, get
 * and remove on them. A caller first calls a create overload, which returns the cache name, then
 * passes that name to the other methods. Calls naming a cache that does not exist do nothing or
 * return null.
 */
package co.id.ez.system.core.cache;

import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class CacheService {

  private final CacheManager cacheManager;

  public CacheService() {
    cacheManager = CacheManager.create();
  }

  /**
   * Holder builds the shared instance only when instance() is first called, and class loading
   * makes that creation happen once.
   */
  private static class Holder {
    private static final CacheService instance = new CacheService();
  }

  public static CacheService instance() {
    return Holder.instance;
  }

  public String create(int maxdata) {
    // The default time to live is 600 seconds, though with infinite true Ehcache treats entries as
    // eternal and ignores it.
    return create(maxdata, 10 * 60, true);
  }

  public String create(int maxdata, int liveTime, boolean infinite) {
    return create(maxdata, liveTime, 0, infinite);
  }

  public String create(int maxdata, int liveTime, int idleTime, boolean infinite) {
    return create("cache-" + UUID.randomUUID(), maxdata, liveTime, idleTime, infinite);
  }

  public synchronized String create(String cacheName, int maxdata, int liveTime, int idleTime, boolean infinite) {
    if (!this.cacheManager.cacheExists(cacheName)) {
      // Arguments are name, in-memory entry limit, no disk overflow, eternal, live seconds and
      // idle seconds; an idle time of 0 sets no idle limit.
      Cache newCache = new Cache(cacheName, maxdata, false, infinite, liveTime, idleTime);
      this.cacheManager.addCache(newCache);
    }

    return cacheName;
  }

  public synchronized void put(String cacheName, String key, Object value) {
    if (this.cacheManager.cacheExists(cacheName)) {
      this.cacheManager.getCache(cacheName).put(new Element(key, value));
    }
  }

  public Object get(String cacheName, String key) {
    if (this.cacheManager.cacheExists(cacheName)) {
      Element elm = this.cacheManager.getCache(cacheName).get(key);
      if (elm != null) {
        return elm.getObjectValue();
      }
    }

    return null;
  }

  public synchronized void remove(String cacheName, String key) {
    if (this.cacheManager.cacheExists(cacheName)) {
      this.cacheManager.getCache(cacheName).remove(key);
      this.cacheManager.getCache(cacheName).flush();
    }
  }

}
