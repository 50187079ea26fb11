// Stand-in for Crashlytics Answers' ContentViewEvent (the analytics service is not served here).
package com.crashlytics.android.answers;

/**
 * A viewed piece of content: its name, type and id.
 */
public class ContentViewEvent {

    private String mName;
    private String mType;
    private String mId;

    public ContentViewEvent putContentName(String name) {
        // Kept as given; the real event drops nulls and shortens long values.
        mName = name;
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        mType = type;
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        mId = id;
        return this;
    }

    @Override
    public String toString() {
        return "contentView{name=" + mName + ", type=" + mType + ", id=" + mId + "}";
    }
}
