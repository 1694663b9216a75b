/*
 * Keeps deduplicated exception records in a single TapDatabase and hands them out in id-ordered
 * batches. insertOrUpdate keys rows on moduleId plus md5, while an ExceptionIterator pages with an
 * _id cursor and deletes only the batch it last returned. Writes and every iterator query or
 * delete lock the same ExceptionDao monitor, so a batch read never interleaves with an insert.
 */
package com.oplus.nearx.track.internal.db;

import android.content.ContentValues;

import com.heytap.baselib.database.ITapDatabase;
import com.heytap.baselib.database.TapDatabase;
import com.heytap.baselib.database.param.QueryParam;
import com.oplus.nearx.track.internal.ContextHelper;

import java.util.Collections;
import java.util.List;

public class ExceptionDao {
    private static final int BATCH_SIZE = 20;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ExceptionDao sInstance;
    private final TapDatabase mDatabase;

    private ExceptionDao() {
        mDatabase = new TapDatabase(ContextHelper.getAppContext(), "track_exception",
                new Class[]{ExceptionEntity.class});
    }

    public static ExceptionDao getInstance() {
        if (sInstance == null) {
            synchronized (ExceptionDao.class) {
                if (sInstance == null) {
                    sInstance = new ExceptionDao();
                }
            }
        }
        return sInstance;
    }

    /** one row per moduleId + md5: a crash seen again only updates its eventTime */
    public synchronized void insertOrUpdate(List<ExceptionEntity> entities) {
        for (ExceptionEntity entity : entities) {
            // Each entity is looked up on its own, and an empty list does nothing. When rows
            // already match, only their eventTime is rewritten and the other columns keep their
            // first values.
            String where = "moduleId = " + entity.moduleId + " AND md5 = '" + entity.md5 + "'";
            if (mDatabase.queryDataCount(ExceptionEntity.class, where) > 0) {
                ContentValues values = new ContentValues();
                values.put("eventTime", entity.eventTime);
                mDatabase.update(values, where, ExceptionEntity.class);
            } else {
                mDatabase.insert(Collections.<Object>singletonList(entity),
                        ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT);
            }
        }
    }

    public ExceptionIterator obtainIterator() {
        return new ExceptionIterator();
    }

    /** reads the stored entities in batches; remove() drops the batch last returned by next() */
    public class ExceptionIterator {
        /**
         * Cursor: the next query reads ids above this value, so rows already returned are skipped
         * whether or not remove() ran. With ids 1 to 45, the batches are 1–20, 21–40 and 41–45,
         * then an empty list.
         */
        private long mLastId = 0;
        private List<ExceptionEntity> mNext;
        private List<ExceptionEntity> mCurrent;

        public boolean hasNext() {
            // A fetched batch stays cached until next() consumes it, so repeated hasNext() calls
            // query once; an empty result also stays cached, so this iterator sees no rows added
            // later.
            if (mNext == null) {
                synchronized (ExceptionDao.this) {
                    mNext = mDatabase.query(new QueryParam(false, null, "_id > " + mLastId, null,
                            null, null, "_id ASC", String.valueOf(BATCH_SIZE)), ExceptionEntity.class);
                }
            }
            return mNext != null && !mNext.isEmpty();
        }

        public List<ExceptionEntity> next() {
            if (!hasNext()) {
                return Collections.emptyList();
            }
            mCurrent = mNext;
            mNext = null;
            mLastId = mCurrent.get(mCurrent.size() - 1)._id;
            return mCurrent;
        }

        public void remove() {
            if (mCurrent == null || mCurrent.isEmpty()) {
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (ExceptionEntity entity : mCurrent) {
                ids.append(ids.length() == 0 ? "" : ",").append(entity._id);
            }
            synchronized (ExceptionDao.this) {
                mDatabase.delete("_id in (" + ids + ")", ExceptionEntity.class);
            }
            mCurrent = null;
        }
    }
}
