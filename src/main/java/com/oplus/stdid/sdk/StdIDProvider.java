/*
 * Singleton provider whose service() is the StdIDService holder instance, so its getId goes
 * through that service and fills a cache separate from the base IdProvider's.
 */
package com.oplus.stdid.sdk;

import legacy.id.sdk.core.IdProvider;
import legacy.id.sdk.core.IdService;

public class StdIDProvider extends IdProvider {
    private static final StdIDProvider instance = new StdIDProvider();

    public static StdIDProvider getInstance() {
        return instance;
    }

    @Override
    protected IdService service() {
        return StdIDService.Holder.instance;
    }
}
