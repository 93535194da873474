/*
 * Stand-in for the Android support library's LruCache: it hands on to the framework's own
 * android.util.LruCache.
 */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
