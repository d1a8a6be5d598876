/*
 * Plain holder for the values of one IsEvent row, with getters and setters that store whatever
 * they are given without checks. Every string field starts null and the position index starts at 0
 * until a setter runs, and nothing ties the fields together, so a caller filling a row must set
 * each one it needs.
 */
package com.dorlebex.sdk.api.structure;

/**
 * A row of the IsEvent table: a user sent to the Play store for a package, kept for install
 * attribution.
 */
public class IsEventRecord {

    private String mPackageName;
    private String mContentType;
    private String mName;
    /**
     * Reads 0 when never set.
     */
    private int mPositionIndex;
    private String mAdvertiserId;
    /**
     * Kept as text; the record neither parses nor checks its format.
     */
    private String mTimeStamp;
    private String mWidgetType;
    private String mStyleId;

    public String getPackageName() { return mPackageName; }
    public void setPackageName(String packageName) { mPackageName = packageName; }
    public String getContentType() { return mContentType; }
    public void setContentType(String contentType) { mContentType = contentType; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getPositionIndex() { return mPositionIndex; }
    public void setPositionIndex(int positionIndex) { mPositionIndex = positionIndex; }
    public String getAdvertiserId() { return mAdvertiserId; }
    public void setAdvertiserId(String advertiserId) { mAdvertiserId = advertiserId; }
    public String getTimeStamp() { return mTimeStamp; }
    public void setTimeStamp(String timeStamp) { mTimeStamp = timeStamp; }
    public String getWidgetType() { return mWidgetType; }
    public void setWidgetType(String widgetType) { mWidgetType = widgetType; }
    public String getStyleId() { return mStyleId; }
    public void setStyleId(String styleId) { mStyleId = styleId; }
}
