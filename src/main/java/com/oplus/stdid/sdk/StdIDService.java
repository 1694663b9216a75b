/*
 * Service paired with StdIDProvider: target() returns a fixed package name instead of the base
 * class's decoded choice, and provider() makes clear() empty StdIDProvider's cache.
 */
package com.oplus.stdid.sdk;

import legacy.id.sdk.core.IdProvider;
import legacy.id.sdk.core.IdService;

public class StdIDService extends IdService {
    public static class Holder {
        public static final StdIDService instance = new StdIDService();
    }

    @Override
    protected IdProvider provider() {
        return StdIDProvider.getInstance();
    }

    @Override
    protected String target() {
        return "com.oplus.stdid";
    }
}
