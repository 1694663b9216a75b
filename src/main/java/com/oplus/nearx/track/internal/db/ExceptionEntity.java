/*
 * Row of the exception table: ExceptionDao pages and deletes by _id, matches duplicates on
 * moduleId plus md5 and, for a duplicate, updates only eventTime.
 */
package com.oplus.nearx.track.internal.db;

import com.oplus.nearx.visulization_assist.TrackField;
import com.oplus.nearx.visulization_assist.TrackSerializable;

public class ExceptionEntity implements TrackSerializable {
    public long _id;
    @TrackField
    public long moduleId;
    @TrackField
    public String kvProperties;
    @TrackField
    public String moduleVersion;
    @TrackField
    public String exception;
    @TrackField
    public String md5;
    @TrackField
    public long eventTime;
}
