/*
 * Tests StdIDSDK against ID apps installed through IdServiceStub. Each test installs packages,
 * runs init and calls the ID methods on a worker thread, because lookups on the main looper thread
 * are refused. The tests cover caching and clearing, OUID reset, the reset answer of the fallback
 * package, the main-thread refusal, the not-initialized state and unsupported installs.
 */
package com.oplus.stdid.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import legacy.id.sdk.core.IdProvider;
import legacy.id.sdk.core.ServiceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.id.IdServiceStub;

@RunWith(RobolectricTestRunner.class)
public class StdIDSDKTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        StdIDSDK.init(context);
        // Both providers are process-wide singletons, so clearing their caches keeps IDs from one
        // test out of the next.
        IdProvider.getInstance().cache.clear();
        StdIDProvider.getInstance().cache.clear();
    }

    /**
     * Runs call on a new thread and waits for its result, so ServiceState sees a thread other than
     * the main looper.
     */
    private static <T> T bg(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void newAppGivesIdsAndClearForgetsThem() throws Exception {
        IdServiceStub.install("com.oplus.stdid", true);
        StdIDSDK.init(context);
        assertTrue(StdIDSDK.isSupported());
        String guid = bg(() -> StdIDSDK.getGUID(context));
        assertFalse(guid.isEmpty());
        // Repeated GUID calls give the same value, while DUID differs, since each ID type has its
        // own cache entry.
        assertEquals(guid, bg(() -> StdIDSDK.getGUID(context)));
        assertNotEquals(guid, bg(() -> StdIDSDK.getDUID(context)));
        assertFalse(StdIDProvider.getInstance().cache.isEmpty());
        // StdIDService.provider() is StdIDProvider, so clear empties that provider's cache.
        bg(() -> { StdIDSDK.clear(context); return null; });
        assertTrue(StdIDProvider.getInstance().cache.isEmpty());
    }

    @Test
    public void legacyAppResetsOuid() throws Exception {
        IdServiceStub.install("com.heytap.openid", true);
        StdIDSDK.init(context);
        assertTrue(StdIDSDK.isSupported());
        String ouid = bg(() -> StdIDSDK.getOUID(context));
        assertFalse(ouid.isEmpty());
        assertTrue(bg(() -> StdIDSDK.getOUIDStatus(context)));
        assertEquals("TRUE", bg(() -> StdIDSDK.resetOUID(context)));
        // After the reset a new OUID is fetched, so no stale cached value may survive the reset.
        String fresh = bg(() -> StdIDSDK.getOUID(context));
        assertFalse(fresh.isEmpty());
        assertNotEquals(ouid, fresh);
    }

    @Test
    public void fallbackAppGivesIdsButNoReset() throws Exception {
        IdServiceStub.install("com.coloros.mcs", false);
        StdIDSDK.init(context);
        assertTrue(StdIDSDK.isSupported());
        assertFalse(bg(() -> StdIDSDK.getGUID(context)).isEmpty());
        assertEquals("FALSE", bg(() -> StdIDSDK.resetOUID(context)));
    }

    @Test
    public void mainThreadIsRefused() {
        IdServiceStub.install("com.oplus.stdid", true);
        StdIDSDK.init(context);
        // Called directly on the test thread, which is the main looper thread here, so the answer
        // is empty.
        assertEquals("", StdIDSDK.getGUID(context));
        assertTrue(ShadowLog.getLogsForTag("StdIDHelper").stream().anyMatch(l -> l.msg.equals("1003")));
    }

    @Test
    public void beforeInitGivesNothing() throws Exception {
        IdServiceStub.install("com.heytap.openid", true);
        // Cleared after reset()'s init, so the lookup fails the first availability check.
        ServiceState.initialized = false;
        assertEquals("", bg(() -> StdIDSDK.getDUID(context)));
        assertFalse(StdIDSDK.isSupported());
    }

    @Test
    public void missingOrNonSystemAppIsNotSupported() throws Exception {
        // Nothing is installed yet, and reset() has already run init against that state.
        assertFalse(StdIDSDK.isSupported());
        assertEquals("", bg(() -> StdIDSDK.getGUID(context)));
        IdServiceStub.install("com.oplus.stdid", false);
        IdServiceStub.install("com.heytap.openid", false);
        StdIDSDK.init(context);
        assertFalse(StdIDSDK.isSupported());
    }
}
