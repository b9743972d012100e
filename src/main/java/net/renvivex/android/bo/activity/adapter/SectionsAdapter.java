/*
 * Fetches the drawer's sections as a JSON array from the menu URL. It fills the activity's shared
 * list with them on the UI thread and then calls MainActivity.setHomeSectionUrl. Each row shows a
 * section name, in bold when its 1-based position equals the position this adapter was built with.
 * Tapping a row closes the drawer and starts MainActivity again with every field of that section
 * as extras, its URL built from the API host, the version and the section's endpoint.
 */
package net.renvivex.android.bo.activity.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.renvivex.android.bo.activity.MainActivity;
import net.renvivex.android.bo.activity.R;
import net.renvivex.android.bo.activity.commons.model.Section;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The drawer's sections: loads them from the menu URL into the activity's list, marks the current one and opens
 * the one tapped.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

    private static final String TAG_SECTIONS = "tag_sections";
    /**
     * Serves as the context for the request and the resources, and is called back after a load and
     * on a tap.
     */
    private final MainActivity mActivity;
    /**
     * The activity's list, refilled in place when the sections arrive.
     */
    private final List<Section> mSections;
    /**
     * The 1-based position of the section now open; row n matches it when n + 1 equals it.
     */
    private final int mSectionPosition;
    private final Gson gson = new Gson();

    /**
     * Positions count from 1, as MainActivity's default for the home screen does.
     */
    public SectionsAdapter(MainActivity activity, List<Section> sections, String menuUrl, int sectionPosition, int sectionType) {
        mActivity = activity;
        mSections = sections;
        mSectionPosition = sectionPosition;
        // Loading starts at construction; the rows change only when the answer is posted back to
        // the UI thread.
        loadSections(menuUrl);
    }

    private void loadSections(String menuUrl) {
        Request request = new Request.Builder()
                .tag(TAG_SECTIONS)
                .header("apik", mActivity.getString(R.string.apik))
                .url(menuUrl)
                .build();

        HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(mActivity), mActivity).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success answer closes the response and throws, so the list stays as it was
                // and setHomeSectionUrl is not called.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // Parsed on the OkHttp worker thread; only the list update runs on the UI
                    // thread.
                    final Section[] sections = gson.fromJson(response.body().string(), Section[].class);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSections.clear();
                            mSections.addAll(Arrays.asList(sections));
                            notifyDataSetChanged();
                            // Called after the list is refilled, so it runs with the new sections
                            // already in place.
                            mActivity.setHomeSectionUrl();
                        }
                    });
                } catch (JsonSyntaxException e) {
                    Log.e(getClass().getName(), "", e);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of row_section must be a TextView, or this cast fails.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Section section = mSections.get(position);
        // Example: row 0 is position 1, so when the adapter was built with position 1 the first
        // row is bold.
        final int sectionPosition = position + 1;
        holder.name.setText(section.getName());
        // Set in both cases because rows are recycled, and a reused bold row must go back to
        // normal.
        holder.name.setTypeface(null, sectionPosition == mSectionPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes before the new MainActivity starts.
                mActivity.closeNavDrawer();
                Resources resources = mActivity.getResources();
                Intent intent = new Intent(mActivity, MainActivity.class);
                // The three parts are joined as they stand with no separator added; for example
                // host H, version V and endpoint E give HVE.
                intent.putExtra(MainActivity.ARG_SECTION_URL, resources.getString(R.string.api_host)
                        + resources.getString(R.string.api_version) + section.getEndpoint());
                intent.putExtra(MainActivity.ARG_SECTION_NAME, section.getName());
                intent.putExtra(MainActivity.ARG_SECTION_COLOR, section.getColor());
                intent.putExtra(MainActivity.ARG_SECTION_CATEGORY, section.getCategory());
                intent.putExtra(MainActivity.ARG_SECTION_CODE, section.getCode());
                intent.putExtra(MainActivity.ARG_SECTION_IS_GROUPED, section.isGrouped());
                intent.putExtra(MainActivity.ARG_IS_PROGRAMS, section.isPrograms());
                // Passed 1-based, on the same scale as the bold check in this method.
                intent.putExtra(MainActivity.ARG_SECTION_POSITION, sectionPosition);
                intent.putExtra(MainActivity.ARG_SECTION_TYPE, section.getType());
                intent.putExtra(MainActivity.ARG_GA_SCREEN_NAME, section.getGaScreenName());
                intent.putExtra(MainActivity.ARG_GA_SECTION, section.getGaSection());
                intent.putExtra(MainActivity.ARG_GA_SUBSECTION, section.getGaSubSection());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
