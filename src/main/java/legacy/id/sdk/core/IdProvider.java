package legacy.id.sdk.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdProvider {
    private static final IdProvider instance = new IdProvider();
    public final Map<String, String> cache = new ConcurrentHashMap<>();
    public boolean providerAvailable;

    public static IdProvider getInstance() {
        return instance;
    }

    protected IdService service() {
        return IdService.IdServiceHolder.instance;
    }

    public String getId(Context context, String str) {
        String str2 = cache.get(str);
        if (str2 != null) {
            return str2;
        }
        String id = service().getId(context, str);
        if (!id.isEmpty()) {
            cache.put(str, id);
        }
        return id;
    }
}
