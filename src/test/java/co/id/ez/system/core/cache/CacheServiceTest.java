/*
 * Checks CacheService through its shared instance: a named cache stores, returns and removes
 * values, unknown cache names read as null and ignore puts, and caches drop entries by age or by
 * count.
 */
package co.id.ez.system.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheServiceTest {

  private final CacheService cache = CacheService.instance();

  @Test
  public void namedCacheKeepsAndDropsValues() {
    String name = cache.create("named-" + System.nanoTime(), 10, 60, 0, false);
    cache.put(name, "k", "v");
    assertEquals("v", cache.get(name, "k"));
    assertNull(cache.get(name, "missing"));
    assertNull(cache.get("no-such-cache", "k"));
    cache.put("no-such-cache", "k", "v");
    assertNull(cache.get("no-such-cache", "k"));

    // Creating an existing name again with other arguments is expected to return that name and
    // keep the stored value.
    assertEquals(name, cache.create(name, 1, 1, 0, false));
    assertEquals("v", cache.get(name, "k"));

    cache.remove(name, "k");
    assertNull(cache.get(name, "k"));
  }

  @Test
  public void sizeAndTimeRules() throws InterruptedException {
    String shortLived = cache.create(10, 1, 0, false);
    String eternal = cache.create(10);
    cache.put(shortLived, "k", "v");
    cache.put(eternal, "k", "v");
    // The cache made with 10, 1, 0, false must lose its entry within this 2.1 s sleep, while
    // create(10) keeps its entry.
    Thread.sleep(2100);
    assertNull(cache.get(shortLived, "k"));
    assertEquals("v", cache.get(eternal, "k"));

    String small = cache.create(2);
    for (int i = 0; i < 5; i++) {
      cache.put(small, "k" + i, i);
    }
    int held = 0;
    for (int i = 0; i < 5; i++) {
      held += cache.get(small, "k" + i) == null ? 0 : 1;
    }
    // Five puts into create(2) are expected to leave exactly two keys readable, whichever they
    // are.
    assertEquals(2, held);
  }

}
