/*
 * Shows one section's articles in a vertical RecyclerView backed by ArticlesAdapter, configured
 * from the fragment's arguments. onAttach runs first: it reads the section name, color and
 * category and adjusts header views that live in the hosting activity. onCreate then reads the
 * URL, grouping, analytics and widget arguments, and onCreateView passes all of these fields to
 * the adapter it builds. A scroll listener compares each first visible position with the previous
 * one to expand the activity's app bar near the top, and pull-to-refresh hands reloading to the
 * adapter.
 */
package net.renvivex.android.bo.activity.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.renvivex.android.bo.activity.MainActivity;
import net.renvivex.android.bo.activity.R;
import net.renvivex.android.bo.activity.adapter.ArticlesAdapter;
import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.commons.view.DividerItemDecoration;

public class MainFragment extends Fragment {

    public static final String TAG_FRAGMENT_MAIN = "fragment_main";
    private static final String APP_LANG_EN = "en";
    public static final String CATEGORY_HOME = "home";
    public static String ARG_SECTION_TITLE = "section_title";
    /**
     * Handed empty to the adapter at construction; nothing in this fragment adds to it.
     */
    private List<Article> mArticles = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ArticlesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts empty, but the argument lookups can replace it with null, which is why onAttach
     * checks for null before calling contains.
     */
    private String mSectionCategory = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mUrl;
    private String mSectionName;
    private String mSectionColor;
    private String mAppLang;
    private boolean mSectionIsGrouped;
    /**
     * Shared with the anonymous scroll listener and rewritten from the layout manager on every
     * onScrolled call.
     */
    private int visibleItemCount, totalItemCount, currentFirstVisibleItem;
    /**
     * The previous first visible position; a smaller current value means the list moved up.
     */
    private int mFirstVisibleInListview;
    private String mGaScreenName;
    private String mGaSection;
    private String mGaSubSection;
    private ArrayList<String> mWidgets;
    private boolean mIsPrograms;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        // Without arguments every field stays null or false, and the adapter is built with those
        // values.
        if (args != null) {
            mUrl = args.getString("section_url");
            mSectionColor = args.getString(MainActivity.ARG_SECTION_COLOR);
            mSectionCategory = args.getString(MainActivity.ARG_SECTION_CATEGORY);
            mSectionIsGrouped = args.getBoolean(MainActivity.ARG_SECTION_IS_GROUPED);
            mGaScreenName = args.getString(MainActivity.ARG_GA_SCREEN_NAME);
            mGaSection = args.getString(MainActivity.ARG_GA_SECTION);
            mGaSubSection = args.getString(MainActivity.ARG_GA_SUBSECTION);
            mWidgets = args.getStringArrayList(MainActivity.ARG_WIDGETS);
            mIsPrograms = args.getBoolean(MainActivity.ARG_IS_PROGRAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view_main);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps this many off-screen item views ready for reuse, as set by an integer resource.
        mRecyclerView.setItemViewCacheSize(getActivity().getResources().getInteger(R.integer.list_cache_size));
        // Depends on fields set in onAttach and onCreate, so both must have run before the view is
        // created.
        mAdapter = new ArticlesAdapter(getActivity(), mArticles, mUrl, mSectionColor,
                mSectionIsGrouped, mGaScreenName, mGaSection, mGaSubSection, mWidgets, mIsPrograms);
        mRecyclerView.setAdapter(mAdapter);

       // Each MainFragment keeps its own list's position, reset on each view creation. The
       // view is not laid out yet here, so this is normally RecyclerView.NO_POSITION (-1) until
       // the first scroll callback updates it.
       mFirstVisibleInListview = mLayoutManager.findFirstVisibleItemPosition();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Zero means the app bar only expands once position 0 is the first visible item.
            int visibleThreshold = 0;

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: previous first visible 3, user scrolls up to 0; 0 < 3 and 0 <= 0, so
                // the bar expands. Scrolling down from 0 to 1 fails the first test. On the first
                // callback the previous value is usually -1, so nothing expands.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                currentFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Expand the app bar when scrolling back up to the top of the list
                if (currentFirstVisibleItem < mFirstVisibleInListview && currentFirstVisibleItem <=
                        visibleThreshold) {
                    ((MainActivity) getActivity()).expandAppBarLayout(true);
                }

                // Without storing the current value, every later callback would compare against a
                // stale starting position.
                mFirstVisibleInListview = currentFirstVisibleItem;

            }
        });

        mSwipeRefreshLayout = rootView.findViewById(R.id.mainSwipeRefreshLayout);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // All reloading is left to the adapter, which receives the refresh layout with the
                // request.
                mAdapter.refresh(mSwipeRefreshLayout);
            }
        });

        return rootView;
    }

    /**
     * Runs before onCreate, so it reads the header-related arguments itself. It changes views in
     * the activity's layout, not in this fragment's own layout.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            mSectionName = args.getString("section_name");
            mSectionColor = args.getString(MainActivity.ARG_SECTION_COLOR);
            mSectionCategory = args.getString(MainActivity.ARG_SECTION_CATEGORY);
        }
        // The header is left untouched when the section name is missing or empty, or the category
        // is null.
        if (mSectionName != null && !mSectionName.isEmpty() && mSectionCategory != null) {
            String fontName = getResources().getString(R.string.font_noto_kufi);
            // The font file name comes from a string resource and is loaded from the app's assets.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontName);
            ImageView header_logo = getActivity().findViewById(R.id.header_logo);
            // Each looked-up view is null-checked because the activity's current layout may not
            // contain it.
            if(header_logo != null) {
                // contains matches substrings, so a category such as "home_news" also counts as
                // home and keeps the logo.
                if (!mSectionCategory.contains(CATEGORY_HOME)) {
                    header_logo.setVisibility(View.GONE);
                }
            }
            View border = getActivity().findViewById(R.id.border);
            TextView headerTxt = getActivity().findViewById(R.id.section_name);
            ImageView streaming_icon = getActivity().findViewById(R.id.streaming_icon);
            ImageView navigation_icon = getActivity().findViewById(R.id.navigation_icon);

            if (headerTxt != null && border != null) {
                // Home categories keep the existing header; any other category shows the border
                // and the section name in the asset font.
                if (!mSectionCategory.contains(CATEGORY_HOME)) {
                    border.setVisibility(View.VISIBLE);
                    headerTxt.setVisibility(View.VISIBLE);
                    headerTxt.setTypeface(tf);
                    headerTxt.setText(mSectionName);
                }
            }
        }
    }
}
