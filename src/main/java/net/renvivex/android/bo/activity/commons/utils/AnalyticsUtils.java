package net.renvivex.android.bo.activity.commons.utils;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Pushes screen views and video events to Google Tag Manager's data layer.
 */

public class AnalyticsUtils {

    private static final String EVENT_SCREEN_VIEW = "openScreen";
    private static final String EVENT_VIDEO = "video";

    public static void pushScreenViewEvent(Context context, String lang, String screenName, String section,
                                           String subSection, String pubDate, String mgnlId) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(DataLayer.mapOf("event", EVENT_SCREEN_VIEW, "lang", lang, "screenName", screenName,
                "cnt_section", section, "cnt_subsection", subSection, "pubDate", pubDate, "mgnlId", mgnlId));
    }

    /**
     * The label names the kind of video event ("action", "milestone"), the event its value ("plays", "milestone25").
     */
    public static void pushVideoEvent(Context context, String label, String event, String screenName,
                                      String section, String subSection) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(DataLayer.mapOf("event", EVENT_VIDEO, label, event, "screenName", screenName,
                "cnt_section", section, "cnt_subsection", subSection));
    }
}
