/*
 * Shows a swipeable series of articles, each page an ArticleDetailFragment built from the article
 * array in the launching intent; when the intent also carries a data URI, it fetches that one
 * article over HTTP and adds it to a separate container. The current article, mItem, is shared
 * state: sharing, interstitial targeting and the analytics hit all read it, so it must be set
 * before they run. Selecting a page or resuming the activity pushes a screen view, posts a hit to
 * the analytics endpoint and tags an Insider event, and onResume also sets Insider custom
 * identifiers. An interstitial ad exists only if mItem has a non-empty screen name at creation; it
 * is reloaded after each close and when certain pages are built.
 */
package net.renvivex.android.bo.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sjl.foreground.Foreground;
import com.useinsider.insider.Insider;
import com.useinsider.insider.InsiderIdentifiers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renvivex.android.bo.activity.commons.animation.DepthPageTransformer;
import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.commons.utils.AnalyticsUtils;
import net.renvivex.android.bo.activity.commons.utils.ColorUtils;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;
import net.renvivex.android.bo.activity.fragment.ArticleDetailFragment;
import net.renvivex.android.bo.activity.fragment.MainFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ArticleDetailActivity extends AppCompatActivity {

	public static final String FORWARD_SLASH = "/";
	public static final String COLON = ":";
	public static final String UNDERSCORE = "_";
	public static final String EXT_HTML = ".html";
	public static final String AR = "/ar";

	public static final String ARG_SECTION_COLOR = "section_color";
	public static final String ARG_POSITION = "position";
	/**
	 * Intent extra key for the serialized Object array of articles read in onCreate.
	 */
	public static final String ARG_ARTICLES = "items_articles";

	/**
	 * Tags attached to the article fetch and the analytics hit requests built in loadArticle and
	 * postView.
	 */
	private static final String TAG_ARTICLE = "tag_article";
	private static final String TAG_POST_VIEW = "tag_post_view";

	private static final String ACTION_HIT = "hit";

	/**
	 * The {@link PagerAdapter} that provides a fragment for each article.
	 */
	private PagerAdapter mPagerAdapter;

	/**
	 * The {@link ViewPager} that hosts the article pages.
	 */
	private ViewPager mPager;

	/**
	 * Set from the intent, on each page selection and when a fetched article arrives; read by
	 * sharing, ad targeting and the analytics calls.
	 */
	private Article mItem;
	/**
	 * Elements are cast to Article where read; a page index is used directly as an index into this
	 * list, and its size is the page count.
	 */
	private List mArticles = new ArrayList();

	private String mSectionColor;
	private int mPosition;
	private boolean mIsHoneyCombOrAbove;
	private PublisherInterstitialAd mPublisherInterstitialAd;
	private Resources mResources;
	/**
	 * Parses the article JSON body in loadArticle.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);

		mIsHoneyCombOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

		// Must be set before loadArticle below, which builds its URL and header from these
		// resources.
		mResources = getResources();

		Intent intent = getIntent();

		if (intent != null) {

			final String action = intent.getAction();
			final Uri data = intent.getData();

			if (action != null && data != null) {
				loadArticle(data.getScheme() + "://" + data.getHost() + data.getPath());
			}
		}

		// Set up the action bar.
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// Extras are read again after recreation too, since nothing else keeps them; the pager
		// then restores the page that was on screen.
		if (intent != null) {

			if (intent.getSerializableExtra("item_article") != null) {
				// Seeds mItem before any page is selected, so onResume and the ad setup below have
				// an article to work with.
				mItem = (Article) intent.getSerializableExtra("item_article");
			}

			if (intent.getSerializableExtra(ARG_ARTICLES) != null) {
				// The extra is cast to Object[], so it must have been stored as an array; each
				// element is cast to Article later.
				Object[] articlesArr = (Object[]) intent.getSerializableExtra(ARG_ARTICLES);
				mArticles.addAll(Arrays.asList(articlesArr));
			}

			if (intent.getStringExtra(MainActivity.ARG_SECTION_COLOR) != null) {
				mSectionColor = intent.getStringExtra(MainActivity.ARG_SECTION_COLOR);

				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so the extra must be a valid color string.
				ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mSectionColor)));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ColorUtils.setStatusBarColor(Color.parseColor(mSectionColor), getWindow());
				}
			}

			// Start page; 0 when the extra is missing.
			mPosition = intent.getIntExtra(ARG_POSITION, 0);
			// Read before the adapter is created, since getItem passes this flag on to each
			// fragment.
			mIsPrograms = intent.getBooleanExtra(MainActivity.ARG_IS_PROGRAMS, false);
		}

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = findViewById(R.id.pager);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPagerAdapter = new ArticleSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// No listener is attached yet, so showing the start page triggers none of the analytics in
		// onPageSelected; onResume reports the intent's article instead.
		mPager.setCurrentItem(mPosition);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Page index equals list index; postView below reads mItem, so it is assigned
				// first.
				mItem = (Article) mArticles.get(position);

				if (mItem != null) {
					AnalyticsUtils.pushScreenViewEvent(ArticleDetailActivity.this, getResources().getString(R.string.app_lang), mItem.getScreenName(), mItem.getGaSection(), mItem.getGaSubSection(), mItem.getPubDate(), mItem.getMgnlId());
					postView();

					if (mIsPrograms) {
						// Insider Analytics
						Log.d(getClass().getName(), "insider: product_program_opened");
						Insider.Instance.tagEvent("product_program_opened").build();
					} else {
						// Insider Analytics
						Log.d(getClass().getName(), "insider: product_article_opened");
						Insider.Instance.tagEvent("product_article_opened").build();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Unit id is the base id followed by the screen name, so a base "X" and screen name "home"
		// give "Xhome".
		if (mItem != null && !mItem.getScreenName().isEmpty()) {
			// Create the InterstitialAd and set the adUnitId.
			String adUnitId = mResources.getString(R.string.ad_unit_id_interstitial) + mItem.getScreenName();
			mPublisherInterstitialAd = new PublisherInterstitialAd(this);
			// Defined in res/values/strings.xml
			mPublisherInterstitialAd.setAdUnitId(adUnitId);
			mPublisherInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Loads the next ad as soon as one closes, so a later show has one ready.
					requestNewInterstitial();
				}
			});

			requestNewInterstitial();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs on first start and on every return to the activity, so the screen view,
		// hit and events repeat each time.
		if (mItem != null) {
			Log.i(getClass().getName(), "Setting screen name: " + mItem.getScreenName());
			AnalyticsUtils.pushScreenViewEvent(this, getResources().getString(R.string.app_lang), mItem.getScreenName(), mItem.getGaSection(), mItem.getGaSubSection(), mItem.getPubDate(), mItem.getMgnlId());
			postView();

			if (mIsPrograms) {
				// Insider Analytics
				Log.d(getClass().getName(), "insider: product_program_opened");
				Insider.Instance.tagEvent("product_program_opened").build();
			} else {
				// Insider Analytics
				Log.d(getClass().getName(), "insider: product_article_opened");
				Insider.Instance.tagEvent("product_article_opened").build();
			}

			// Insider user identifiers
			// The identifiers are fetched here only when an article is present; onStop logs in with
			// the application's own.
			insiderIdentifiers = AaApplication.getInsiderIdentifiers();
			// Programs record only the product type; articles also record their title.
			if(mIsPrograms) {
				Log.d(getClass().getName(), "insider: last_product_type -> Program");
				insiderIdentifiers.addCustomIdentifier("last_product_type", "Program");
			}
			else{
				Log.d(getClass().getName(), "insider: last_product_type -> Article");
				Log.d(getClass().getName(), "insider: last_product_article_opened -> " + mItem.getTitle());
				insiderIdentifiers.addCustomIdentifier("last_product_type", "Article");
				insiderIdentifiers.addCustomIdentifier("last_product_article_opened", mItem.getTitle());
			}
		}

	}

	/**
	 * The application's identifier object that onResume adds custom identifiers to.
	 */
	private InsiderIdentifiers insiderIdentifiers;

	/**
	 * Chooses program or article Insider events and is forwarded to each fragment's arguments.
	 */
	private boolean mIsPrograms;

	@Override
	protected void onStop() {
		super.onStop();

		// Logs the Insider user in only when Foreground reports the whole app in background, so
		// moving to another activity of the app does not do it.
		if(Foreground.get().isBackground()){
			Insider.Instance.getCurrentUser().login(AaApplication.getInsiderIdentifiers());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_article_detail, menu);
		return true;
	}

	/**
	 * Shares the short URL as plain text, with the title as subject and title; does nothing
	 * without an article or short URL.
	 */
	private void createShareIntent() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		if (mItem != null && mItem.getAraShortURl() != null) {
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mItem.getTitle());
			sharingIntent.putExtra(Intent.EXTRA_TITLE, mItem.getTitle());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, mItem.getAraShortURl());
			sharingIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, mItem.getThumb());
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int id = item.getItemId();
		switch (id) {

			case R.id.action_share:
				createShareIntent();
				Log.d(getClass().getName(), "insider: share_button_clicked");
				Insider.Instance.tagEvent("share_button_clicked").build();
				// true marks the item as handled so the superclass is not asked.
				return true;

			case android.R.id.home:

				// The Up button behaves like Back.
				super.onBackPressed();

				return true;
		}

		// Items not matched above are passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding
	 * to one of the articles.
	 */
	private class ArticleSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ArticleSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Built lazily by the pager for the current page and its neighbours, and again after a
			// destroyed page comes back into range.
			Article article = (Article) mArticles.get(position);

			Bundle args = new Bundle();
			// Section title and color come straight from the launching intent, so every page gets
			// the same values.
			args.putString(MainFragment.ARG_SECTION_TITLE, getIntent().getStringExtra(MainFragment.ARG_SECTION_TITLE));
			args.putString(MainActivity.ARG_SECTION_COLOR, getIntent().getStringExtra(MainActivity.ARG_SECTION_COLOR));
			args.putSerializable("item_article", article);

			// The key is added only when true.
			if (mIsPrograms) {
				args.putBoolean(MainActivity.ARG_IS_PROGRAMS, true);
			}

			Fragment fragment = new ArticleDetailFragment();
			fragment.setArguments(args);

			// Zero-based pages 2, 5 and 7 request a fresh interstitial and show the one already
			// loaded, if any; since getItem runs whenever such a page is rebuilt, this can happen
			// more than once per page.
			if (position == 2 || position == 5 || position == 7) {

				requestNewInterstitial();

				if (mPublisherInterstitialAd != null && mPublisherInterstitialAd.isLoaded()) {
					mPublisherInterstitialAd.show();
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Page count follows the list size; an empty list gives no pages.
			return mArticles.size();
		}
	}

	private void requestNewInterstitial() {
		// Needs both an ad object and a screen name, so nothing is requested when onCreate skipped
		// ad setup.
		if (mPublisherInterstitialAd != null && mItem != null && mItem.getScreenName() != null) {
			// Targets the request by the current article's screen name, section and subsection, so
			// it follows mItem at call time.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.addCustomTargeting("screenName", mItem.getScreenName())
					.addCustomTargeting("cnt_section", mItem.getGaSection())
					.addCustomTargeting("cnt_subsection", mItem.getGaSubSection())
					.build();

			mPublisherInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * The rebuilt link is appended after host, version and article path.
	 */
	private void loadArticle(String link) {

		// Parts are joined with no separator added: resources A, B, C and link L give exactly
		// A+B+C+L, so any slashes must already be in the resource strings.
		String articlePath = mResources.getString(R.string.api_host) +
				mResources.getString(R.string.api_version) +
				mResources.getString(R.string.path_get_article) + link;

		// Both requests send the same key header from resources.
		Request request = new Request.Builder()
				.tag(TAG_ARTICLE)
				.header("apik", mResources.getString(R.string.apik))
				.url(articlePath)
				.build();

		// enqueue runs the callback on an OkHttp worker thread, not the main thread.
		HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(this), this).newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(getClass().getName(), "", e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// On a non-2xx code the response is closed and an IOException is thrown out of the
				// callback, so no article is added.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code " + response);
				} else {
					try {
						// Parsed on the worker thread; the fragment is added on the main thread
						// because fragment transactions must run there.
						final Article article = gson.fromJson(response.body().string(), Article.class);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								appendResult(article);
							}
						});
					} catch (JsonSyntaxException jse) {
						Log.e(getClass().getName(), "", jse);
					} catch (IllegalStateException ise) {
						Log.e(getClass().getName(), "", ise);
					}
				}
            }
        });
    }

	private void appendResult(Article article) {

		// Gson returns null for an empty body, in which case nothing changes.
		if (article != null) {
			// Replaces the current article, so sharing and later ad requests use the fetched one.
			mItem = article;

			Bundle args = new Bundle();
			args.putString(MainFragment.ARG_SECTION_TITLE, getIntent().getStringExtra(MainFragment.ARG_SECTION_TITLE));
			args.putString(MainActivity.ARG_SECTION_COLOR, getIntent().getStringExtra(MainActivity.ARG_SECTION_COLOR));
			args.putSerializable("item_article", mItem);

			if (mIsPrograms) {
				args.putBoolean(MainActivity.ARG_IS_PROGRAMS, true);
			}

			// Built with the same arguments as a pager page, but holding the fetched article.
			Fragment fragment = new ArticleDetailFragment();
			fragment.setArguments(args);

			// The fetched article goes into its own container, separate from the pager. The fetch
			// may answer after the activity has saved its state; the link is fetched again when it
			// is recreated.
			getSupportFragmentManager().beginTransaction().add(R.id.article_detail_container, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Callers check mItem for null first; the hit is skipped unless id, section and type are all
	 * non-null, since each goes into the form as a value.
	 */
	private void postView() {

		if (mItem.getMgnlId() != null &&
				mItem.getGaSection() != null &&
				mItem.getType() != null) {

			String analyticsPath = mResources.getString(R.string.api_host) +
					mResources.getString(R.string.api_version) +
					mResources.getString(R.string.path_analytics);

			FormBody requestBody = new FormBody.Builder()
					.add("mgnlId", mItem.getMgnlId())
					.add("action", ACTION_HIT)
					.add("section", mItem.getGaSection())
					.add("contentType", mItem.getType())
					.build();

			Request request = new Request.Builder()
					.tag(TAG_POST_VIEW)
					.header("apik", mResources.getString(R.string.apik))
					.url(analyticsPath)
					.post(requestBody)
					.build();

			HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(this), this).newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					Log.e(getClass().getName(), "", e);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Closing first releases the connection; isSuccessful reads only the status
					// code, so it still works after close.
					response.close();
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected code " + response);
					}
                }
            });
        }
    }

}
