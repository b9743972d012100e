/*
 * Fetches one article's comments as JSON from the URL in the comments_url extra and lists each as
 * an "author: text" row. The request runs on the shared OkHttp client off the main thread, and the
 * parsed comments are added to the adapter on the UI thread. Network failures and malformed JSON
 * are logged, and the list then stays empty.
 */
package net.renvivex.android.bo.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import net.renvivex.android.bo.activity.commons.utils.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the comments of an article, as comments_url answers them.
 */
public class CommentsActivity extends AppCompatActivity {

    private static final String TAG_COMMENTS = "tag_comments_list";
    private final Gson gson = new Gson();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Starts empty; rows arrive only when the request made in loadComments answers.
        mAdapter = new ArrayAdapter<>(this, R.layout.row_comment);
        ((ListView) findViewById(R.id.comments_list)).setAdapter(mAdapter);
        loadComments(getIntent().getStringExtra("comments_url"));
    }

    /**
     * Builds a GET with the app's apik header and queues it. The callbacks run on an OkHttp worker
     * thread, which is why the adapter is touched only inside runOnUiThread.
     */
    private void loadComments(String commentsUrl) {
        Request request = new Request.Builder()
                .tag(TAG_COMMENTS)
                .header("apik", getString(R.string.apik))
                .url(commentsUrl)
                .build();

        HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(this), this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success answer closes the response to free its connection before throwing,
                // so no body is read.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // The body must be a JSON array of objects whose author and text keys map onto
                    // Comment; for example [{"author":"Sam","text":"Hi"}] gives the single row
                    // "Sam: Hi".
                    final Comment[] comments = gson.fromJson(response.body().string(), Comment[].class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended, not replaced, so every comment goes after any row
                            // already in the adapter.
                            for (Comment comment : comments) {
                                mAdapter.add(comment.author + ": " + comment.text);
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    Log.e(getClass().getName(), "", e);
                }
            }
        });
    }

    /**
     * Gson fills these fields by name through reflection, so renaming them changes which JSON keys
     * are read.
     */
    private static class Comment {
        String author;
        String text;
    }
}
