/*
 * A data holder that Gson fills by name from the news API's article JSON, with nested Images and
 * ImageSizes for the picture links. It has only getters, so code outside the class cannot change
 * an Article after parsing. It and both nested classes implement Serializable, so articles and
 * arrays of them can travel in Intent extras to the detail screen.
 */
package net.renvivex.android.bo.activity.commons.model;

import java.io.Serializable;

/**
 * An article, as the news API gives it.
 */
public class Article implements Serializable {

    /**
     * Each field name is its JSON key, so renaming a field stops Gson from filling it.
     */
    private String mgnlId;
    private String type;
    private String title;
    private String subtitle;
    private String author;
    private String source;
    private String body;
    private String pubDate;
    private String updatedDate;
    private String image;
    private String thumb;
    /**
     * Stays false when the JSON has no such key, because Gson leaves a missing primitive at its
     * default.
     */
    private boolean showOrignalImage;
    /**
     * Null when the JSON has no images object; readers check it, as ArticlesAdapter does before
     * taking the 16:9 medium link.
     */
    private Images images;
    private String video;
    private String youtubeId;
    private String shortUrl;
    private String araShortURl;
    private String screenName;
    private String gaSection;
    private String gaSubSection;

    public String getMgnlId() {
        return mgnlId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public String getBody() {
        return body;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isShowOrignalImage() {
        return showOrignalImage;
    }

    public Images getImages() {
        return images;
    }

    public String getVideo() {
        return video;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getAraShortURl() {
        return araShortURl;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getGaSection() {
        return gaSection;
    }

    public String getGaSubSection() {
        return gaSubSection;
    }

    /**
     * The article's image in its two ratios.
     */
    public static class Images implements Serializable {

        /**
         * Either ratio is null when it is missing from the JSON.
         */
        private ImageSizes img4x3;
        private ImageSizes img16x9;

        public ImageSizes getImg4x3() {
            return img4x3;
        }

        public ImageSizes getImg16x9() {
            return img16x9;
        }
    }

    /**
     * The links of one image ratio by size.
     */
    public static class ImageSizes implements Serializable {

        /**
         * Each size is a separate link, and any of them may be null.
         */
        private String xlarge;
        private String large;
        private String medium;

        public String getXlarge() {
            return xlarge;
        }

        public String getLarge() {
            return large;
        }

        public String getMedium() {
            return medium;
        }
    }
}
