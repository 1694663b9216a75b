/*
 * Installs a process-wide uncaught exception handler that turns crashes into stored exception
 * entities and uploads them later. On a crash, each registered collector supplies an interceptor,
 * and the interceptors run through a RealExceptionChain. The resulting entities are written
 * through ExceptionDao on a single background thread while the crashing thread waits. Stored
 * entities are drained five seconds after creation and again after every fifth crash. The previous
 * default handler, when present, gets the crash last.
 */
package com.oplus.nearx.track.internal;

import android.os.Handler;
import android.os.Looper;

import com.oplus.nearx.track.ExceptionAdapter;
import com.oplus.nearx.track.TrackExceptionCollector;
import com.oplus.nearx.track.internal.db.ExceptionDao;
import com.oplus.nearx.track.internal.db.ExceptionEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static volatile ExceptionHandler sInstance;

    private Set<TrackExceptionCollector> mExceptionCollectors = new CopyOnWriteArraySet<>();
    private ExecutorService mExecutor;
    private Handler mMainHandler;
    private final ExceptionAdapter mExceptionStrategy = new ExceptionAdapterStrategy();
    /**
     * The crash counter is only read and changed inside tasks on the single-thread executor, so
     * increments never interleave.
     */
    private int mExceptionTimes = 0;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler() {
        mExecutor = Executors.newSingleThreadExecutor();
        mMainHandler = new Handler(Looper.getMainLooper());
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Creating the instance replaces the default handler. The earlier handler is saved first
        // so crashes still reach it.
        Thread.setDefaultUncaughtExceptionHandler(this);
        uploadData(5000);
    }

    public static ExceptionHandler getInstance() {
        if (sInstance == null) {
            synchronized (ExceptionHandler.class) {
                if (sInstance == null) {
                    sInstance = new ExceptionHandler();
                }
            }
        }
        return sInstance;
    }

    public synchronized void registerExceptionCollector(TrackExceptionCollector collector) {
        mExceptionCollectors.add(collector);
    }

    public synchronized void unRegisterExceptionCollector(TrackExceptionCollector collector) {
        mExceptionCollectors.remove(collector);
    }

    public boolean recordException(ExceptionEntity entity) {
        return mExceptionStrategy.recordException(entity);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // This snapshot is taken at crash time, so registrations made during recording do not
        // affect this run.
        final Set<TrackExceptionCollector> collectors = new HashSet<>(mExceptionCollectors);
        FutureTask<Boolean> f = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ExceptionInterceptor> list = new ArrayList<>();
                for (TrackExceptionCollector collector : collectors) {
                    list.add(collector.getExceptionInterceptor());
                }
                List<ExceptionEntity> entities =
                        new RealExceptionChain(list).proceed(t, e);
                ExceptionDao.getInstance().insertOrUpdate(entities);

                // 每累计5次异常立即上报一次
                if (++mExceptionTimes >= 5) {
                    mExceptionTimes = 0;
                    uploadData(0);
                }
                return true;
            }
        });
        mExecutor.execute(f);
        try {
            // This waits for the entities to be stored before the previous handler runs. Any
            // execution failure or interruption is ignored, and the previous handler is still
            // called.
            f.get();
        } catch (Exception e1) {
            // 无论记录是否成功，都交给默认处理器
        } finally {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, e);
            }
        }
    }

    private void uploadData(long delay) {
        // The main looper applies the delay. The database work then goes to the same executor as
        // crash recording, so reads and inserts are serialized.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ExceptionDao.ExceptionIterator iterator = ExceptionDao.getInstance().obtainIterator();
                        while (iterator.hasNext()) {
                            for (ExceptionEntity entity : iterator.next()) {
                                mExceptionStrategy.recordException(entity);
                            }
                            // Each batch is sent entity by entity and then removed through the
                            // iterator.
                            iterator.remove();
                        }
                    }
                });
            }
        }, delay);
    }
}
