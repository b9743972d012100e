/*
 * Hosts a section screen. onCreate sets text direction, toolbar, fonts and storage permission,
 * then reads the section to show from a deep-link path and from intent extras into fields.
 * populateSection copies those fields into the arguments of a MainFragment. When the intent gives
 * no section URL, the fragment is created later by setHomeSectionUrl, from a home-category entry
 * in mSections, the list also handed to the navigation SectionsAdapter. setMainArticle fills the
 * header image, title and author, and only has views to fill after populateSection has looked them
 * up. Lifecycle callbacks show one-time dialogs, report the screen to analytics and Insider using
 * mSectionCode, and open a pending deep link.
 */
package net.renvivex.android.bo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.sjl.foreground.Foreground;
import com.squareup.picasso.Picasso;
import com.useinsider.insider.Insider;
import com.useinsider.insider.InsiderIdentifiers;

import java.util.ArrayList;
import java.util.List;

import net.renvivex.android.bo.activity.adapter.SectionsAdapter;
import net.renvivex.android.bo.activity.commons.fragment.PermissionsDialogFragment;
import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.commons.model.Section;
import net.renvivex.android.bo.activity.commons.utils.AnalyticsUtils;
import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;
import net.renvivex.android.bo.activity.fragment.BrkNewsDialogFragment;
import net.renvivex.android.bo.activity.fragment.MainFragment;
import net.renvivex.android.bo.activity.fragment.StreamingDialogFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * These keys name both the intent extras read in onCreate and the fragment arguments written
     * in populateSection, so a value passed in an extra reaches MainFragment under the same key.
     */
    public static final String ARG_SECTION_NAME = "section_name";
    public static final String ARG_SECTION_POSITION = "section_position";
    public static final String ARG_SECTION_TYPE = "section_type";
    public static final String ARG_SECTION_URL = "section_url";
    public static final String DISPLAYED_PRIVACY_MSG = "displayed_privacy_msg";
    /**
     * Preference key read together with the literal "shown_brk_msg" in showBrkNewsDialog; the
     * callout shows again only while either flag is false.
     */
    public static final String APPLIED_BRKNEWS_FIX = "applied_brknews_fix3";
    public static String CATEGORY_HOME = "home";
    public static String ARG_SECTION_CATEGORY = "section_category";
    public static String ARG_WIDGETS = "widgets";
    public static String ARG_GA_SCREEN_NAME = "ga_screen_name";
    public static String ARG_GA_SECTION = "ga_section";
    public static String ARG_GA_SUBSECTION = "ga_subsection";
    /**
     * Appended to "/" plus app_lang to form the default section code, for example "/en/home" when
     * app_lang is "en".
     */
    public static String HOME_CODE = "/home";
    private static final String TAG = "MainActivity";
    private static final String APP_LANG_AR = "ar";
    private static final String APP_LANG_EN = "en";
    /**
     * Request code matched in onRequestPermissionsResult to pick out the storage permission
     * answer.
     */
    private static final int EXTERNAL_STORAGE_REQ_CODE = 88;
    public static String ARG_SECTION_COLOR = "section_color";
    public static String ARG_SECTION_CODE = "section_code";
    public static String ARG_IS_PROGRAMS = "is_programs";
    public static String ARG_SECTION_IS_GROUPED = "section_grouped";
    private String mAppLang;
    private Resources mResources;
    private ImageView mMainImage;
    private TextView mMainArticleTitle;
    private TextView mMainArticleAuthor;
    /**
     * mSectionCode feeds the analytics screen event and the Insider event name in onResume, where
     * it is read without a null check.
     */
    private String mSectionUrl, mSectionCode;
    private String mSectionColor;
    private String mSectionName;
    private DrawerLayout mDrawerLayout;
    private int mSectionPosition;
    private int mSectionType;
    private List<Section> mSections = new ArrayList<>();
    /**
     * Set when a section URL came from a deep link or an extra; while false, setHomeSectionUrl
     * builds the fragment from the home section instead.
     */
    private boolean isSectionPopulated;
    /**
     * Passed to the fragment as ARG_WIDGETS; stays empty unless the home section supplies a
     * non-empty widget list.
     */
    private ArrayList<String> mWidgets = new ArrayList<>();
    private String mSectionCategory = "";
    private String mGaScreenName = "";
    private String mGaSection = "";
    private String mGaSubSection = "";
    private boolean mIsGrouped;
    private boolean mIsPrograms;
    private Typeface typefaceBold;
    /**
     * Assigned in onResume and passed to login in onStop when the app has gone to the background.
     */
    private InsiderIdentifiers mInsiderIdentifiers;
    private static final String FORWARD_SLASH = "/";
    private static final String UNDERSCORE = "_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mResources = getResources();
        mAppLang = mResources.getString(R.string.app_lang);
        // Any language other than English, compared without case, switches the layout to
        // right-to-left.
        if (!mAppLang.equalsIgnoreCase(APP_LANG_EN)) {
            DeviceUtils.forceRTLIfSupported(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();


        // getSupportActionBar can return null; the NullPointerException is logged and the screen
        // carries on with the default action bar.
        try {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_custom);
        } catch (NullPointerException npe) {
            Log.e(getClass().getSimpleName(), "", npe);
        }
        mSectionUrl = null;
        mSectionColor = null;
        mSectionName = null;
        String pathTypeface;
        // Urdu text uses its own Noto font; every other language uses the bold Kufi font, which
        // populateSection applies only to non-English builds.
        if (mAppLang.equalsIgnoreCase(mResources.getString(R.string.lang_ur)))
            pathTypeface = mResources.getString(R.string.font_noto_urdu);
        else pathTypeface = mResources.getString(R.string.font_noto_kufi_bold);
        typefaceBold = Typeface.createFromAsset(getAssets(), pathTypeface);
        ImageView navIcon = findViewById(R.id.navigation_icon);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavDrawer();
            }
        });
        ImageView streamingIcon = findViewById(R.id.streaming_icon);
        streamingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayStreamingDialog();
            }
        });

            // With both read and write granted the cache directory is set up at once; otherwise
            // onRequestPermissionsResult does it once the user grants both.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                HttpUtils.getCacheDirectory(MainActivity.this);
            } else {
                // Ask permission external storage details
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionsDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},EXTERNAL_STORAGE_REQ_CODE);
                }
            }

        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            Uri webUri = intent.getData();

            String path;
            // A view intent whose path contains "/sections" is rebuilt against the API host, for
            // example path "/x/sections/12" gives api_host + api_version + "/sections/12".
            if (intentAction != null && webUri != null && webUri.getPath() != null && webUri.getPath().contains("/sections")) {
                path = webUri.getPath().substring(webUri.getPath().indexOf("/sections"));
                mSectionUrl = mResources.getString(R.string.api_host) +
                        mResources.getString(R.string.api_version) +
                        path;

                // The fragment arguments are read from the fields, so the section is shown below,
                // once the extras are read.
                isSectionPopulated = true;
            }


                // Without a name extra the title falls back to the app_header string, or stays
                // null when that string is empty.
                if(getIntent().getStringExtra(ARG_SECTION_NAME)!= null) {
                    mSectionName = getIntent().getStringExtra(ARG_SECTION_NAME);
                }else {
                    if (mResources.getString(R.string.app_header) != null && !mResources.getString(R.string.app_header).isEmpty()) {
                        mSectionName = mResources.getString(R.string.app_header);
                    }
                }

                if (getIntent().getStringExtra(ARG_SECTION_COLOR) != null) {
                    mSectionColor = getIntent().getStringExtra(ARG_SECTION_COLOR);
                    // The color is applied to the collapsing toolbar here, before the fragment
                    // exists.
                    setSectionColor(mSectionColor);
                }

                mIsGrouped = getIntent().getBooleanExtra(ARG_SECTION_IS_GROUPED, false);
                mIsPrograms = getIntent().getBooleanExtra(ARG_IS_PROGRAMS, false);

                if(getIntent().getStringExtra(ARG_GA_SCREEN_NAME)!= null) {
                    mGaScreenName = getIntent().getStringExtra(ARG_GA_SCREEN_NAME);
                }
                // A non-empty screen name wins over the section code extra, which in turn wins
                // over the "/" + app_lang + "/home" default.
                if (mGaScreenName != null && !mGaScreenName.isEmpty()) {
                    mSectionCode = mGaScreenName;
                } else {
                    if (getIntent().getStringExtra(ARG_SECTION_CODE) != null) {
                        mSectionCode = getIntent().getStringExtra(ARG_SECTION_CODE);
                    } else
                        mSectionCode = FORWARD_SLASH + getResources().getString(R.string.app_lang) + HOME_CODE;
                }

                // A URL extra replaces any URL taken from the deep link above, and also marks the
                // section as ready to show.
                if (getIntent().getStringExtra(ARG_SECTION_URL) != null) {
                    mSectionUrl = getIntent().getStringExtra(ARG_SECTION_URL);
                    isSectionPopulated = true;
                }
                if (getIntent().getStringExtra(ARG_SECTION_CATEGORY) != null) {
                    mSectionCategory = getIntent().getStringExtra(ARG_SECTION_CATEGORY);
                }
                // Position and type default to 1 and are later passed both to the fragment and to
                // SectionsAdapter.
                mSectionPosition = getIntent().getIntExtra(ARG_SECTION_POSITION, 1);
                mSectionType = getIntent().getIntExtra(ARG_SECTION_TYPE, 1);
                if(getIntent().getStringExtra(ARG_GA_SECTION)!= null) {
                    mGaSection = getIntent().getStringExtra(ARG_GA_SECTION);
                }
                if(getIntent().getStringExtra(ARG_GA_SUBSECTION)!= null) {
                    mGaSubSection = getIntent().getStringExtra(ARG_GA_SUBSECTION);
                }
                // The fragment is built only once, after every extra has been copied into the
                // fields it reads.
                if (isSectionPopulated) {
                    populateSection(savedInstanceState);
                }
             }

        // Runs on every create, so the drawer and mSections exist even when no section was given
        // and the home section must be found first.
        setupNavigationMenu();

        if (mResources.getBoolean(R.bool.show_brk_nws)){
            showBrkNewsDialog();
        }

    }

    /**
     * Takes the first section whose category equals "home" without regard to case, builds its URL
     * from the API host and version, and keeps its widgets only when the list is non-empty. With
     * no home section the URL stays as it was. Each call while isSectionPopulated is false
     * replaces the fragment again, because populateSection receives null.
     */
    public void setHomeSectionUrl() {
        if (mSections == null || mSections.size() <= 0) return;
        for (Section section : mSections) {
            if (section.getCategory() != null && section.getCategory().equalsIgnoreCase(CATEGORY_HOME)) {
                mSectionUrl = mResources.getString(R.string.api_host) +
                        mResources.getString(R.string.api_version) +
                        section.getEndpoint();
                if (section.getWidgets()!= null && section.getWidgets().size() > 0){
                    mWidgets = section.getWidgets();
                }
                break;
            }
        }
        if (!isSectionPopulated)
            populateSection(null);
    }

    /**
     * Only a fresh start (null bundle) builds a new fragment; after a restore the FragmentManager
     * already holds the previous one. The header views are looked up on every call, so
     * setMainArticle does nothing to them until this method has run.
     */
    public void populateSection(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SECTION_POSITION, mSectionPosition);
            bundle.putInt(ARG_SECTION_TYPE, mSectionType);
            bundle.putString(ARG_SECTION_URL, mSectionUrl);
            bundle.putString(ARG_SECTION_NAME, mSectionName);
            bundle.putString(ARG_SECTION_COLOR, mSectionColor);
            bundle.putString(ARG_SECTION_CATEGORY, mSectionCategory);
            bundle.putBoolean(ARG_SECTION_IS_GROUPED, mIsGrouped);
            bundle.putString(ARG_GA_SCREEN_NAME, mGaScreenName);
            bundle.putString(ARG_GA_SECTION, mGaSection);
            bundle.putString(ARG_GA_SUBSECTION, mGaSubSection);
            bundle.putStringArrayList(ARG_WIDGETS, mWidgets);
            bundle.putBoolean(ARG_IS_PROGRAMS, mIsPrograms);
            MainFragment fragmentMain = new MainFragment();
            fragmentMain.setArguments(bundle);
            // Execute a transaction, replacing any existing fragment
            // with this one inside the frame.
            fragmentManager.beginTransaction()
                    .replace(R.id.container_articles, fragmentMain, "fragment_main")
                    .commitAllowingStateLoss();
        }

        mMainImage = findViewById(R.id.main_image);
        mMainArticleTitle = findViewById(R.id.main_article_title);
        mMainArticleAuthor = findViewById(R.id.main_article_author);

        if (!mAppLang.equalsIgnoreCase(APP_LANG_EN)) {
            mMainArticleTitle.setTypeface(typefaceBold);
            mMainArticleAuthor.setTypeface(typefaceBold);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Check whether it is response to the specific permission
        if (requestCode == EXTERNAL_STORAGE_REQ_CODE) {
            // Both permissions were requested together, so both result slots must be present and
            // granted before the cache directory is set up.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                HttpUtils.getCacheDirectory(MainActivity.this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The privacy dialog appears on the first start only; the flag is saved right after
        // showing it and GDPR consent is set to true at the same time.
        if (!sharedPreferences.getBoolean(DISPLAYED_PRIVACY_MSG,false)){
            DeviceUtils.displayPrivacyDialog(MainActivity.this);
            sharedPreferences.edit().putBoolean(DISPLAYED_PRIVACY_MSG,true).apply();
            Insider.Instance.setGDPRConsent(true);
        }
        // The update dialog is offered on every start, but only when a connection is available.
        if (DeviceUtils.isConnectionAvailable(MainActivity.this)) {
            DeviceUtils.displayUpdateDialog(MainActivity.this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isConnectionAvailable(this)) {
            DeviceUtils.checkPlayServices(this);
        } else {
            View coordLayout = findViewById(R.id.coordinator_layout_main);
            Snackbar.make(coordLayout, R.string.error_no_connection, Snackbar.LENGTH_LONG).show();
        }
        // Runs on every resume, so returning to this screen reports a screen view again.
        AnalyticsUtils.pushScreenViewEvent(MainActivity.this, getResources().getString(R.string.app_lang), mSectionCode, mGaSection, mGaSubSection, "", null );

        // The Insider event name is the section code with slashes turned into underscores and the
        // leading one dropped, for example "/en/home" becomes "_en_home" and then "en_home".
        Log.d(getClass().getName(), "insider: " + mSectionCode.replaceAll(FORWARD_SLASH,UNDERSCORE).substring(1));
        Insider.Instance.tagEvent(mSectionCode.replaceAll(FORWARD_SLASH,UNDERSCORE).substring(1)).build();
        try {
            Log.d(getClass().getName(), "insider: last_category_visited -> " + mSectionCode.replaceAll(FORWARD_SLASH,UNDERSCORE).substring(1));
            Log.d(getClass().getName(), "insider: last_product_type -> " + "Section");
                // The identifiers object comes from AaApplication and is also used by onStop, so
                // onResume must have run before it.
                mInsiderIdentifiers = AaApplication.getInsiderIdentifiers();
            mInsiderIdentifiers.addCustomIdentifier("last_category_visited", mSectionCode.replaceAll(FORWARD_SLASH,UNDERSCORE).substring(1));
            mInsiderIdentifiers.addCustomIdentifier("last_product_type", "Section");
        }catch (ClassCastException cce){
            Log.e(getClass().getName(),"", cce);
        }

        // The stored deep link is cleared before it is opened, so it is acted on only once even if
        // this screen resumes again.
        String deepLink = AaApplication.getInsiderDeepLink();
        AaApplication.setInsiderDeepLink(null);
        if (deepLink != null){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping this activity alone does not log in; only when Foreground reports the whole app
        // in the background are the identifiers sent.
        if (Foreground.get().isBackground()){
            Insider.Instance.getCurrentUser().login(mInsiderIdentifiers);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; only a closed drawer lets the activity finish.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * mDrawerLayout is assigned in setupNavigationMenu, so this and the two helpers below do
     * nothing while it is null.
     */
    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void openNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
    /**
     * Shows the callout when either flag is false and then sets both, so after one display it
     * stays hidden until the preferences are cleared.
     */
    private void showBrkNewsDialog(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Check if BRK NEWS callout was Displayed
        if (!sharedPref.getBoolean(APPLIED_BRKNEWS_FIX,false) ||
                !sharedPref.getBoolean("shown_brk_msg",false)){
            BrkNewsDialogFragment brkNewsDialogFragment = new BrkNewsDialogFragment();
            brkNewsDialogFragment.show(getFragmentManager(),"brknews");
            sharedPref.edit().putBoolean(APPLIED_BRKNEWS_FIX, true).apply();
            sharedPref.edit().putBoolean("shown_brk_msg",true).apply();

        }
    }

    private void showPermissionsDialog() {
        PermissionsDialogFragment permissionsDialogFragment = new PermissionsDialogFragment();
        permissionsDialogFragment.show(getFragmentManager(), "permissions");
    }

    /**
     * Nothing is shown unless the article has a non-empty extra-large 4:3 image and
     * populateSection has found mMainImage; title and author are filled only in that case. One
     * listener serves image, title and author; it opens ArticleDetailActivity with the whole list
     * as an array, the tapped article and position 0.
     */
    public void setMainArticle(final Article article, final List<Article> articles) {
        if (article.getImages().getImg4x3()!= null && article.getImages().getImg4x3().getXlarge() != null &&
                !article.getImages().getImg4x3().getXlarge().isEmpty() && mMainImage != null) {
            String imageUrl = DeviceUtils.getHTTPUrl(article.getImages().getImg4x3().getXlarge());

                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.place_holder)
                        .into(mMainImage);

            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(MainActivity.this, ArticleDetailActivity.class);
                    bundle.putSerializable("items_articles", articles.toArray());
                    bundle.putSerializable("item_article", article);
                    bundle.putInt("position", 0);
                    bundle.putString(ARG_SECTION_COLOR, mSectionColor);
                    bundle.putBoolean(ARG_IS_PROGRAMS, mIsPrograms);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }; mMainImage.setOnClickListener(listener);

            if (mMainArticleTitle != null && article.getTitle() != null && !article.getTitle().isEmpty()) {
                mMainArticleTitle.setText(article.getTitle());
                mMainArticleTitle.setOnClickListener(listener);
            }
            // The author view becomes visible only when there is a non-empty author, so an empty
            // author leaves its existing visibility unchanged.
            if (mMainArticleAuthor != null && article.getAuthor() != null && !article.getAuthor().isEmpty()) {
                mMainArticleAuthor.setVisibility(View.VISIBLE);
                mMainArticleAuthor.setText(article.getAuthor());
                mMainArticleAuthor.setOnClickListener(listener);
            }
        }
    }

    private void setupNavigationMenu() {
        mDrawerLayout = findViewById(R.id.drawer_layout);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_navigation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        // The menu URL is api_host + api_version + path_sections + "/" + app_code.
        String menuUrl = mResources.getString(R.string.api_host) +
                mResources.getString(R.string.api_version) +
                mResources.getString(R.string.path_sections) + FORWARD_SLASH + mResources.getString(R.string.app_code);

        // mSections is handed over here by reference, the same list that setHomeSectionUrl
        // searches.
        SectionsAdapter sectionsAdapter = new SectionsAdapter(this, mSections, menuUrl, mSectionPosition, mSectionType);
        recyclerView.setAdapter(sectionsAdapter);

    }

    public void displayStreamingDialog() {
        StreamingDialogFragment streamingDialogFragment = new StreamingDialogFragment();
        streamingDialogFragment.show(getFragmentManager(), "streaming");
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
     * without a leading "#"; null or empty skips the change.
     */
    private void setSectionColor(String sectionColor){
        if (sectionColor!=null && !sectionColor.isEmpty()) {
            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setContentScrim(new ColorDrawable(Color.parseColor(sectionColor)));
        }
    }

    /**
     * true expands the app bar and false collapses it.
     */
    public void expandAppBarLayout(boolean show){
        ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(show);
    }
}
