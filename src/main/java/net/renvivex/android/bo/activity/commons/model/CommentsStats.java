package net.renvivex.android.bo.activity.commons.model;

/**
 * The comment count of an article, as the news API gives it.
 */
public class CommentsStats {

    private int count;

    public int getCount() {
        return count;
    }
}
