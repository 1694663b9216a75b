/*
 * Puts a concurrent map cache, one per provider instance and keyed by ID type, in front of an
 * IdService. getId answers from the cache or asks service(), and it keeps only non-empty answers,
 * so empty ones are asked for again next time.
 */
package legacy.id.sdk.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdProvider {
    private static final IdProvider instance = new IdProvider();
    public final Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Read by IdService.target() to choose which encoded package to query; it is false by default.
     */
    public boolean providerAvailable;

    public static IdProvider getInstance() {
        return instance;
    }

    protected IdService service() {
        return IdService.IdServiceHolder.instance;
    }

    public String getId(Context context, String idType) {
        String cached = cache.get(idType);
        if (cached != null) {
            return cached;
        }
        String id = service().getId(context, idType);
        if (!id.isEmpty()) {
            cache.put(idType, id);
        }
        return id;
    }
}
