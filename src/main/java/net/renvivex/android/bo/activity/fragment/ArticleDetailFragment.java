/*
 * Shows one Article passed in through the fragment arguments: its header image, title, subtitle,
 * date, source, author, HTML body, an ad banner and a comment count. onCreate reads the article,
 * section color and programs flag from the arguments. onCreateView builds the two comment URLs,
 * fills the views, splits the body at the ad placeholder into two WebViews and places a banner
 * between them with constraints. onStart records a start instant and registers the article with
 * Insider, and onStop measures the time since then. onResume asks for comment stats on an OkHttp
 * thread, and appendResult posts the count back to the UI thread; this relies on onCreateView
 * having set mCommentsInfoUrl first.
 */
package net.renvivex.android.bo.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.useinsider.insider.Insider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.renvivex.android.bo.activity.CommentsActivity;
import net.renvivex.android.bo.activity.MainActivity;
import net.renvivex.android.bo.activity.MediaDetailActivity;
import net.renvivex.android.bo.activity.R;
import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.commons.model.CommentsStats;
import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;
import net.renvivex.android.bo.activity.commons.utils.GenUtils;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;
import net.renvivex.android.bo.activity.commons.view.AaScrollView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Instant;

/**
 * Article detail fragment
 */
public class ArticleDetailFragment extends Fragment {
    /**
     * Argument key for the serialized Article that onCreate reads into mItem.
     */
    public static final String ARG_ITEM_ARTICLE = "item_article";
    public static final String ARG_MEDIA_INFO = "media_info";
    /**
     * The article to show. It is null when the arguments lack ARG_ITEM_ARTICLE; then onCreateView
     * returns the bare layout and onStart and onResume skip their article work.
     */
    private Article mItem;
    private Resources mResources;
    /**
     * App language code from resources. It is compared case-insensitively with lang_ar, lang_ur
     * and lang_en to choose FAB visibility, fonts and date format.
     */
    private String mAppLang;
    /**
     * EXT_HTML and FORWARD_SLASH bound the file name that the FAB click handler cuts from the
     * short URL.
     */
    public static final String EXT_HTML = ".html";
    public static final String EXT_JPG = ".jpg";
    public static final String FORWARD_SLASH = "/";
    public static final String BLOCKQUOTE_END = "</blockquote>";
    public static final String TWITTER_VIDEO_START = "<blockquote class=\"twitter-video\"";
    public static final String INSTAGRAM_START = "<blockquote class=\"instagram-media\"";
    public static final String SRC = "src=";
    /**
     * QUESTION_MARK and EQUAL_SIGN build the "?<param>=<mgnlId>" query on both comment URLs.
     */
    public static final String QUESTION_MARK = "?";
    public static final String EQUAL_SIGN = "=";
    public static final String ZERO = "0";
    /**
     * Article type for which the large 16x9 image is chosen instead of the medium one, both in the
     * header and in the image passed to MediaDetailActivity.
     */
    public static final String CONTENT_TYPE_VIEW = "view";
    /**
     * Tag set on every comment stats request.
     */
    private static final String TAG_COMMENTS = "tag_comments";
    /**
     * Stats endpoint URL. onCreateView builds it and loadCommentData reads it.
     */
    private String mCommentsInfoUrl;
    /**
     * URL of the comments list that the FAB hands to CommentsActivity.
     */
    private String mCommentsUrl;
    /**
     * Exact marker inside the article body. The body is split on it so the banner can sit between
     * the top and bottom WebViews.
     */
    public static final String AD_PLACE_HOLDER = "<div id=\"adSlot-inPage-300x250\" ></div>";
    /**
     * The request and the banner are kept as fields so that the AdListener callbacks can reach the
     * banner.
     */
    private PublisherAdRequest adRequest;
    private PublisherAdView banner;
    /**
     * Parses comment stats responses into CommentsStats.
     */
    private Gson gson = new Gson();
    /**
     * Color string given to Color.parseColor for the FAB tint and the source and author text. An
     * unparseable value makes parseColor throw IllegalArgumentException.
     */
    private String mSectionColor;
    private MediaPlayer mediaPlayer;

    /**
     * Forwarded to MediaDetailActivity only when the clicked media is a plain video URL.
     */
    private boolean mIsPrograms;

    /**
     * Set in onStart and read in onStop to measure how long the article was visible.
     */
    private Instant  mStartInstant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments is used without a null check, so the fragment must be created with
        // arguments. Each field keeps its default (null or false) when its key is missing.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mResources = getResources();
        mAppLang = mResources.getString(R.string.app_lang);

        Bundle arguments = getArguments();
        if (arguments.containsKey(ArticleDetailFragment.ARG_ITEM_ARTICLE)) {
            mItem = (Article) arguments.getSerializable(ArticleDetailFragment.ARG_ITEM_ARTICLE);
        }

        if (arguments.containsKey(MainActivity.ARG_SECTION_COLOR)) {
            mSectionColor = arguments.getString(MainActivity.ARG_SECTION_COLOR);
        }

        if (arguments.containsKey(MainActivity.ARG_IS_PROGRAMS)) {
            mIsPrograms = arguments.getBoolean(MainActivity.ARG_IS_PROGRAMS);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the inner ConstraintLayout found next is where the banner is
        // added.
        final View rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        final ConstraintLayout layout = rootView.findViewById(R.id.layout_article);

        if (mItem != null) {
            AaScrollView articleScrollView = rootView.findViewById(R.id.articleScrollView);
            // Tags the Insider "scroll_to_end" event every time the scroll view reports that its
            // bottom has been reached.
            articleScrollView.setOnBottomReachedListener(new AaScrollView.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    Log.d(getClass().getName(), "insider: scroll_to_end");
                    Insider.Instance.tagEvent("scroll_to_end").build();
                }
            });

            FloatingActionButton fab = rootView.findViewById(R.id.fab);
            // The comments FAB stays visible only when the app language matches the lang_ar
            // resource; for every other language it is hidden.
            if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_ar))) {
                fab.setVisibility(View.GONE);
            }
            if (mSectionColor != null && !mSectionColor.isEmpty()) {
                // A tint list with one enabled state mapped to the section color, so the FAB takes
                // that color whenever it is enabled.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                };

                int[] colors = new int[]{
                        Color.parseColor(mSectionColor),
                        Color.parseColor(mSectionColor),
                };

                ColorStateList fabColorStateList = new ColorStateList(states, colors);
                fab.setBackgroundTintList(fabColorStateList);
            }

            // The stats URL is api_host + api_version + path_get_comments_stats + "?" +
            // param_mgnl_id + "=" + mgnlId. For example, with param_mgnl_id "id" and mgnlId 42 it
            // ends in "?id=42".
            StringBuilder apiHostBuilder = new StringBuilder();
            apiHostBuilder.append(mResources.getString(R.string.api_host)).append(mResources.getString(R.string.api_version)).append(mResources.getString(R.string.path_get_comments_stats));

            StringBuilder apiBuilder = new StringBuilder();
            apiBuilder.append(apiHostBuilder.toString()).append(QUESTION_MARK).append(mResources.getString(R.string.param_mgnl_id)).append(EQUAL_SIGN).append(mItem.getMgnlId());
            mCommentsInfoUrl = apiBuilder.toString();

            // Same pattern with path_comments, giving the URL of the comments page.
            apiHostBuilder = new StringBuilder();
            apiHostBuilder.append(mResources.getString(R.string.api_host)).append(mResources.getString(R.string.api_version)).append(mResources.getString(R.string.path_comments));

            apiBuilder = new StringBuilder();
            apiBuilder.append(apiHostBuilder.toString()).append(QUESTION_MARK).append(mResources.getString(R.string.param_mgnl_id)).append(EQUAL_SIGN).append(mItem.getMgnlId());
            mCommentsUrl = apiBuilder.toString();

            if (fab != null) {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the short URL's last path segment without ".html":
                        // ".../abc-123.html" gives "abc-123". This needs ".html" after the last
                        // slash; with no short URL the uuid is an empty string.
                        String fileName = mItem.getShortUrl() != null ? mItem.getShortUrl().substring(mItem.getShortUrl().lastIndexOf(FORWARD_SLASH) + 1, mItem.getShortUrl().lastIndexOf(EXT_HTML)) : "";
                        Intent intent = new Intent(getActivity(), CommentsActivity.class);
                        intent.putExtra("comments_url", mCommentsUrl);
                        intent.putExtra("comments_uuid", fileName);
                        startActivity(intent);
                    }
                });
            }

            // Load image
            ImageView articleImage = rootView.findViewById(R.id.article_image);
            // The header image is loaded only when the images object exists. The original image is
            // used if isShowOrignalImage is set, the large 16x9 image for "view" articles and the
            // medium one otherwise.
            if (mItem.getImages() != null) {
                String imageUrl = "";
                if(mItem.isShowOrignalImage()) {
                    imageUrl = mItem.getImage();
                } else if (mItem.getType().equals(CONTENT_TYPE_VIEW)) {
                    imageUrl = mItem.getImages().getImg16x9().getLarge();
                } else {
                    imageUrl = mItem.getImages().getImg16x9().getMedium();
                }
                // The URL passes through DeviceUtils.getHTTPUrl before loading; Picasso is skipped
                // when the result is null or empty, leaving the view unchanged.
                imageUrl = DeviceUtils.getHTTPUrl(imageUrl);
                if (imageUrl != null &&  !imageUrl.isEmpty()) {
                    Picasso.get()
                            .load(imageUrl)
                            .placeholder(R.drawable.place_holder)
                            .into(articleImage);
                }
            }

            // A click opens MediaDetailActivity with the first media present, tried in this order:
            // YouTube id, then video URL, then image. Each case sends the title and the three
            // analytics extras.
            articleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mediaIntent = new Intent(getActivity(), MediaDetailActivity.class);
                    if (mItem.getYoutubeId() != null && !mItem.getYoutubeId().isEmpty() && !mItem.getYoutubeId().equals("")) {
                        mediaIntent.putExtra("media_type", "youtube");
                        mediaIntent.putExtra("media", mItem.getYoutubeId());
                        mediaIntent.putExtra("video_title", mItem.getTitle());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SCREEN_NAME, mItem.getScreenName());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SECTION, mItem.getGaSection());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SUBSECTION, mItem.getGaSubSection());
                    } else if (mItem.getVideo() != null && !mItem.getVideo().isEmpty() && !mItem.getVideo().equals("")) {
                        mediaIntent.putExtra("media_type", "video");
                        mediaIntent.putExtra("media", mItem.getVideo());
                        mediaIntent.putExtra("video_title", mItem.getTitle());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SCREEN_NAME,mItem.getScreenName());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SECTION,mItem.getGaSection());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SUBSECTION,mItem.getGaSubSection());
                        if(mIsPrograms) {
                            mediaIntent.putExtra(MainActivity.ARG_IS_PROGRAMS, true);
                        }
                    } else {
                        // With no images either there is nothing to show.
                        if (mItem.getImages() == null) {
                            return;
                        }
                        // The thumbnail is always the medium image. For "view" articles the large
                        // image replaces it, and that URL is the one sent.
                        String thumbnailImageUrl = mItem.getImages().getImg16x9().getMedium();
                        String tabletImageUrl = thumbnailImageUrl;
                        if(mItem.getType().equals(CONTENT_TYPE_VIEW)) {
                            tabletImageUrl = mItem.getImages().getImg16x9().getLarge();
                        }
                        mediaIntent.putExtra("media_type", "image");
                        mediaIntent.putExtra("media", tabletImageUrl);
                        mediaIntent.putExtra("video_title", mItem.getTitle());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SCREEN_NAME,mItem.getScreenName());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SECTION,mItem.getGaSection());
                        mediaIntent.putExtra(MainActivity.ARG_GA_SUBSECTION,mItem.getGaSubSection());
                    }
                    startActivity(mediaIntent);
                }
            });

            // The play icon uses the same non-empty video and YouTube tests as the click handler,
            // so it appears exactly when a click opens a video.
            if ((mItem.getVideo() != null && !mItem.getVideo().isEmpty() && !mItem.getVideo().equals(""))  ||
                    (mItem.getYoutubeId() != null && !mItem.getYoutubeId().isEmpty() && !mItem.getYoutubeId().equals(""))) {
                ImageView videoPlayButton = rootView.findViewById(R.id.video_play_button);
                videoPlayButton.setVisibility(View.VISIBLE);
            } else {
                ImageView videoPlayButton = rootView.findViewById(R.id.video_play_button);
                videoPlayButton.setVisibility(View.GONE);
            }


            // Body text uses Noto Kufi and titles use Noto Kufi bold. For lang_ur both switch to
            // Noto Urdu, so Urdu titles and body share one font.
            String fontFace = mResources.getString(R.string.font_noto_kufi);
            if (mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_ur))) {
                fontFace = mResources.getString(R.string.font_noto_urdu);
            }
            // createFromAsset reads the font file named by the resource from the app assets;
            // getActivity must be non-null here.
            Typeface textTypeface = Typeface.createFromAsset(getActivity().getAssets(), fontFace);

            String titleFontFace = mResources.getString(R.string.font_noto_kufi_bold);
            if (mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_ur))) {
                titleFontFace = mResources.getString(R.string.font_noto_urdu);
            }
            Typeface titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), titleFontFace);

            TextView titleView = rootView.findViewById(R.id.article_title);
            if (titleView != null) {
                // A null title is shown as an empty string; the typefaces are applied only when
                // the language is not lang_en.
                String title = mItem.getTitle() != null ? mItem.getTitle() : "";
                titleView.setText(title);
                if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                    titleView.setTypeface(titleTypeface);
                }
            }

            TextView subtitleView = rootView.findViewById(R.id.article_subtitle);
            if (subtitleView != null) {
                // The subtitle view is hidden when the subtitle is null or empty.
                if (mItem.getSubtitle() != null && !mItem.getSubtitle().isEmpty()) {
                    subtitleView.setText(mItem.getSubtitle());
                    if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                        subtitleView.setTypeface(titleTypeface);
                    }
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }

            TextView dateView = rootView.findViewById(R.id.article_date);
            if (dateView != null) {
                // A lang_en app uses the English date formatter; every other language, Urdu
                // included, uses the Arabic one. With no publication date the view keeps its
                // layout text.
                if (mItem.getPubDate() != null) {
                    DateTime dt = new DateTime(mItem.getPubDate());
                    if (mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                        String englishFormatDate = GenUtils.getEnglishFormatDate(getActivity(), dt, false, true);
                        dateView.setText(englishFormatDate);
                    } else {
                        String arabicFormatDate = GenUtils.getArabicFormatDate(getActivity(), dt, false, true);
                        dateView.setText(arabicFormatDate);
                    }
                    if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                        dateView.setTypeface(textTypeface);
                    }
                }
            }

            TextView sourceView = rootView.findViewById(R.id.article_source);
            if (sourceView != null) {
                // The source is trimmed before display, hidden when null or empty, and colored
                // with the section color when one is given.
                if (mItem.getSource() != null && !mItem.getSource().equals("")) {
                    sourceView.setText(mItem.getSource().trim());
                    if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                        sourceView.setTypeface(textTypeface);
                    }
                    if (mSectionColor != null && !mSectionColor.isEmpty()) {
                        sourceView.setTextColor(Color.parseColor(mSectionColor));
                    }
                } else {
                    sourceView.setVisibility(View.GONE);
                }
            }

            TextView authorView = rootView.findViewById(R.id.article_author);
            if (authorView != null) {
                // The author follows the same rules as the source, except that it is not trimmed.
                if (mItem.getAuthor() != null && !mItem.getAuthor().equals("")) {
                    authorView.setText(mItem.getAuthor());
                    if (!mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_en))) {
                        authorView.setTypeface(textTypeface);
                    }
                    if (mSectionColor != null && !mSectionColor.isEmpty()) {
                        authorView.setTextColor(Color.parseColor(mSectionColor));
                    }
                } else {
                    authorView.setVisibility(View.GONE);
                }
            }


            // Show the content as a html content.
            if (mItem.getBody() != null) {
                // Top and bottom WebViews hold the body before and after the ad placeholder.
                // JavaScript is enabled in both so that scripts in the body can run.
                WebView webView = rootView.findViewById(R.id.article_webview_top);
                final WebView webView2 = rootView.findViewById(R.id.article_webview_bottom);
                webView.setVerticalScrollBarEnabled(false);
                WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptEnabled(true);

                webView2.setVerticalScrollBarEnabled(false);
                WebSettings webSettings2 = webView2.getSettings();
                webSettings2.setDefaultTextEncodingName("utf-8");
                webSettings2.setJavaScriptEnabled(true);

                try {
                    // Each loaded page is the head chosen for the text size, then one body part,
                    // then the footer resource.
                    String htmlTextFontFamilyClassString = getArticleHtmlHead();
                    String htmlFooter = mResources.getString(R.string.article_html_foot);
                    String htmlBody = mItem.getBody();

                    // Below KitKat, loadData is used. From KitKat on, loadDataWithBaseURL gives
                    // the page a fixed base URL, against which relative links in the body resolve.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (htmlBody.contains(AD_PLACE_HOLDER)) {
                            // split takes a regex, but the placeholder holds no regex
                            // metacharacters, so it matches literally. "A<ph>B" gives ["A","B"]. A
                            // placeholder at the very end leaves one part, since trailing empty
                            // strings are dropped, so the bottom view stays empty. Beyond two
                            // parts, only the first two are loaded.
                            String[] bodies = htmlBody.split(AD_PLACE_HOLDER);
                            // The UTF-8 round trip uses getBytes with a charset name, which is why
                            // UnsupportedEncodingException has to be caught below.
                            String body1 = new String(bodies[0].getBytes("utf-8"), "utf-8");
                            webView.loadData(htmlTextFontFamilyClassString + body1 + htmlFooter, "text/html; charset=utf-8", "utf-8");
                            if (bodies.length > 1) {
                                String body2 = new String(bodies[1].getBytes("utf-8"), "utf-8");
                                webView2.loadData(htmlTextFontFamilyClassString + body2 + htmlFooter, "text/html; charset=utf-8", "utf-8");
                            }
                        } else {
                            String body = new String(htmlBody.getBytes("utf-8"), "utf-8");
                            webView.loadData(htmlTextFontFamilyClassString + body + htmlFooter, "text/html; charset=utf-8", "utf-8");
                        }
                    } else {
                        if (htmlBody.contains(AD_PLACE_HOLDER)) {
                            String[] bodies = htmlBody.split(AD_PLACE_HOLDER);
                            String body1 = new String(bodies[0].getBytes("utf-8"), "utf-8");
                            webView.loadDataWithBaseURL("https://twitter.com", htmlTextFontFamilyClassString + body1 + htmlFooter, "text/html; charset=utf-8", "utf-8", null);
                            if (bodies.length > 1) {
                                String body2 = new String(bodies[1].getBytes("utf-8"), "utf-8");
                                webView2.loadDataWithBaseURL("https://twitter.com", htmlTextFontFamilyClassString + body2 + htmlFooter, "text/html; charset=utf-8", "utf-8", null);
                            }
                        } else {
                            String body = new String(htmlBody.getBytes("utf-8"), "utf-8");
                            webView.loadDataWithBaseURL("https://twitter.com", htmlTextFontFamilyClassString + body + htmlFooter, "text/html; charset=utf-8", "utf-8", null);
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The ad unit is the banner prefix followed by the screen name; nothing is
                // appended when the screen name is null.
                String adUnitID = getResources().getString(R.string.ad_unit_id_banner);
                adUnitID += mItem.getScreenName() != null ? mItem.getScreenName() : "";

                // A new banner is created on every onCreateView. It gets a generated id because
                // ConstraintSet connects views by id.
                banner = new PublisherAdView(getContext());
                banner.setId(View.generateViewId());
                if (layout != null) {
                    if (banner.getParent() != null) {
                        ViewGroup parent = (ViewGroup) banner.getParent();
                        parent.removeView(banner);
                    }
                    layout.addView(banner);
                    // The clone comes after addView so that the set already contains the banner.
                    // The banner is placed 8px below the top WebView and 50px above the bottom
                    // one, with 8px start and end margins; applyTo commits this to the layout.
                    ConstraintSet constraints = new ConstraintSet();
                    constraints.clone(layout);
                    constraints.connect(banner.getId(), ConstraintSet.TOP, webView.getId(), ConstraintSet.BOTTOM, 8);
                    constraints.connect(banner.getId(), ConstraintSet.BOTTOM, webView2.getId(), ConstraintSet.TOP, 50);
                    constraints.connect(banner.getId(), ConstraintSet.START, layout.getId(), ConstraintSet.START, 8);
                    constraints.connect(banner.getId(), ConstraintSet.END, layout.getId(), ConstraintSet.END, 8);
                    // The banner stretches between the start and end edges minus their margins.
                    constraints.constrainWidth(banner.getId(), ConstraintSet.MATCH_CONSTRAINT);
                    constraints.constrainHeight(banner.getId(), ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    constraints.applyTo(layout);
                }

                // Fixed 300x250 medium rectangle size, with the ad unit built above.
                banner.setAdUnitId(adUnitID);
                banner.setAdSizes(AdSize.MEDIUM_RECTANGLE);

                // The targeting keys screenName, cnt_section and cnt_subsection carry the same
                // analytics values that the media intents send.
                adRequest = new PublisherAdRequest.Builder()
                        .addCustomTargeting("screenName", mItem.getScreenName())
                        .addCustomTargeting("cnt_section", mItem.getGaSection())
                        .addCustomTargeting("cnt_subsection", mItem.getGaSubSection())
                        .build();

                // The listener is set before loadAd so that its callbacks cover this request.
                AdListener adListener = getAdListener();
                banner.setAdListener(adListener);
                banner.loadAd(adRequest);
            }
            TextView copyrightView = rootView.findViewById(R.id.article_copyright);
            String copyrightText = copyrightView.getText() + " " + (new GregorianCalendar().get(GregorianCalendar.YEAR));
            copyrightView.setText(copyrightText);
        }

        return rootView;
    }

    /**
     * Shows the banner once an ad loads. Only a no-fill error hides it; any other error code
     * leaves its visibility as it was.
     */
    private AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
                    banner.setVisibility(View.GONE);
                }
            }

        };
    }

    /**
     * The page head HTML for the chosen text size. The "text_size" preference is stored
     * as a string: "1" picks the large head, "-1" the small one, and any other number the default.
     * A non-numeric value makes parseInt throw NumberFormatException.
     */
    private String getArticleHtmlHead() {
        // Without a "text_size" entry the default head is returned. The fallback "0" passed to
        // getString is used only if the key vanishes between contains and getString.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String htmlTextFontFamilyClassString = mResources.getString(R.string.article_html_head);

        if (sp.contains("text_size")) {
            int textSize = Integer.parseInt(sp.getString("text_size", "0"));
            if (textSize == 1) {
                htmlTextFontFamilyClassString = mResources.getString(R.string.article_html_head_large);
            } else if (textSize == -1) {
                htmlTextFontFamilyClassString = mResources.getString(R.string.article_html_head_small);
            }
        }
        return htmlTextFontFamilyClassString;
    }

    @Override
    public void onStart() {
        // The start instant is reset on every start, so onStop measures only the latest visible
        // period.
        super.onStart();

        mStartInstant =new Instant();
        if (mItem != null) {
            String[] catArr = {"news"};
            // Registers the article as an Insider product: its mgnlId as id, its title, the single
            // category "news", its original image, a price of 0.00 and "$" as currency.
            Insider.Instance.createNewProduct(mItem.getMgnlId(), mItem.getTitle(), catArr, mItem.getImage(), 0.00d, "$");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comment stats are requested again on every resume, not just once per view. Without an
        // article there is no stats URL.
        if (mItem != null) {
            loadCommentData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The duration runs from the last onStart to now; toStandardSeconds drops the fraction, so
        // 90.7 s is reported as 90. The same number is logged and put into the map.
        Instant endInstant = new Instant();
        Duration stayedFor = new Duration(mStartInstant, endInstant);
        Log.d(getClass().getName(), "insider: time_spent_onlast_article " + stayedFor.toStandardSeconds().getSeconds());
        Map<String, String> map = new HashMap<>();
        map.put("time_spent_onlast_article", stayedFor.toStandardSeconds().getSeconds() + "");
    }

    /**
     * Sends an asynchronous GET for the stats URL, with the "apik" header taken from resources and
     * the comments tag. The client comes from HttpUtils together with the activity's cache
     * directory.
     */
    private void loadCommentData() {
        Request request = new Request.Builder()
                .tag(TAG_COMMENTS)
                .header("apik", mResources.getString(R.string.apik))
                .url(mCommentsInfoUrl)
                .build();

        OkHttpClient client = HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(getActivity()), getActivity());
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp thread, not the UI thread. A network failure is only
        // logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response before the IOException is thrown from
                // the callback.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    try {
                        // A successful body is parsed into CommentsStats. Malformed JSON is logged
                        // and shows nothing, and a null result is dropped by appendResult.
                        final CommentsStats stats = gson.fromJson(response.body().string(), CommentsStats.class);
                        appendResult(stats);
                    } catch (JsonSyntaxException e) {
                        Log.e(getClass().getName(), "", e);
                    }
                }
            }
        });
    }

    /**
     * Shows the article's comment count; it is called on OkHttp's thread, so the view changes on the UI thread.
     */
    private void appendResult(final CommentsStats stats) {
        // getView is null once the view has been destroyed, so a response that arrives late is
        // dropped instead of touching views that are gone.
        final View rootView = getView();
        if (stats == null || rootView == null) {
            return;
        }
        // post runs the update on the UI thread. The count is put into the comments_count format
        // string.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView countView = rootView.findViewById(R.id.article_comments_count);
                countView.setText(rootView.getResources().getString(R.string.comments_count, stats.getCount()));
            }
        });
    }
}
