/*
 * Loads a section's articles as a JSON array from its URL into the list passed in, which it shares
 * with its caller. The first article goes to MainActivity.setMainArticle for the header and the
 * RecyclerView shows only the rest, so row positions are offset by one against the list. Loading
 * starts in the constructor and again on each refresh. The request runs on an OkHttp worker
 * thread, and every change to the list and to the spinner is posted to the main thread. Tapping a
 * row opens ArticleDetailActivity with the whole list and that article's index in it.
 */
package net.renvivex.android.bo.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renvivex.android.bo.activity.ArticleDetailActivity;
import net.renvivex.android.bo.activity.MainActivity;
import net.renvivex.android.bo.activity.R;
import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A section's articles: loads them from the section's URL, hands the first to MainActivity's header and lists
 * the rest.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {

    private static final String TAG_ARTICLES = "tag_articles";
    /**
     * Must be a MainActivity, because a successful load casts it to call setMainArticle.
     */
    private final Context mContext;
    /**
     * The caller's list, cleared and refilled in place on each load, so the caller sees the same
     * articles.
     */
    private final List<Article> mArticles;
    private final String mUrl;
    private final String mColor;
    private final boolean mIsPrograms;
    /**
     * The OkHttp callbacks run on a worker thread, so views and the list are changed only through
     * this main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public ArticlesAdapter(Context context, List<Article> articles, String url, String color, boolean grouped,
                           String gaScreenName, String gaSection, String gaSubSection, ArrayList<String> widgets,
                           boolean isPrograms) {
        mContext = context;
        mArticles = articles;
        mUrl = url;
        mColor = color;
        mIsPrograms = isPrograms;
        // Null because no SwipeRefreshLayout is spinning for this first load.
        loadArticles(null);
    }

    /**
     * Loads the articles again and ends the layout's spinner.
     */
    public void refresh(SwipeRefreshLayout swipeRefreshLayout) {
        loadArticles(swipeRefreshLayout);
    }

    /**
     * With null, every spinner call is skipped. Otherwise the spinner stops on any outcome: no
     * URL, a failure, or a response of any status.
     */
    private void loadArticles(final SwipeRefreshLayout swipeRefreshLayout) {
        // A section without a URL has nothing to load.
        if (mUrl == null) {
            stopRefreshing(swipeRefreshLayout);
            return;
        }
        Request request = new Request.Builder()
                .tag(TAG_ARTICLES)
                .header("apik", mContext.getString(R.string.apik))
                .url(mUrl)
                .build();

        HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(mContext), mContext).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "", e);
                stopRefreshing(swipeRefreshLayout);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stopped before the status check, so even an error answer ends the spinner.
                stopRefreshing(swipeRefreshLayout);
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // Parsed off the main thread; the list itself is changed only in the posted
                    // Runnable below.
                    final Article[] articles = gson.fromJson(response.body().string(), Article[].class);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replacing the contents rather than the list object keeps the
                            // caller's reference valid; notifyDataSetChanged then redraws every
                            // row.
                            mArticles.clear();
                            mArticles.addAll(Arrays.asList(articles));
                            notifyDataSetChanged();
                            // With no articles there is no header to set. With exactly one, the
                            // header gets it and the list shows no rows.
                            if (!mArticles.isEmpty()) {
                                ((MainActivity) mContext).setMainArticle(mArticles.get(0), mArticles);
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    Log.e(getClass().getName(), "", e);
                }
            }
        });
    }

    private void stopRefreshing(final SwipeRefreshLayout swipeRefreshLayout) {
        // Posted because stopRefreshing is also called from the OkHttp worker thread, and the
        // spinner may only be touched on the main thread.
        if (swipeRefreshLayout != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article, parent, false));
    }

    /**
     * The first article is MainActivity's header, so row n shows article n + 1.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: with five articles getItemCount is 4, row 0 shows article 1 and row 3 shows
        // article 4.
        final int articlePosition = position + 1;
        final Article article = mArticles.get(articlePosition);
        holder.title.setText(article.getTitle());
        // Takes the medium link of the 16:9 image; if the images object or its 16:9 entry is
        // missing, imageUrl stays null.
        String imageUrl = article.getImages() != null && article.getImages().getImg16x9() != null
                ? DeviceUtils.getHTTPUrl(article.getImages().getImg16x9().getMedium()) : null;
        // Picasso is called only when there is a non-empty link.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.place_holder)
                    .into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole list goes along, header article included, so the index passed is
                // articlePosition in that array, not the row position.
                bundle.putSerializable(ArticleDetailActivity.ARG_ARTICLES, mArticles.toArray());
                bundle.putSerializable("item_article", article);
                bundle.putInt(ArticleDetailActivity.ARG_POSITION, articlePosition);
                bundle.putString(MainActivity.ARG_SECTION_COLOR, mColor);
                bundle.putBoolean(MainActivity.ARG_IS_PROGRAMS, mIsPrograms);
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Math.max keeps the count at 0 instead of -1 for an empty list; a single article also
        // gives 0 rows because it is the header.
        return Math.max(0, mArticles.size() - 1);
    }

    /**
     * Holds row_article's title and thumbnail views so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.article_row_title);
            image = itemView.findViewById(R.id.article_thumb);
        }
    }
}
