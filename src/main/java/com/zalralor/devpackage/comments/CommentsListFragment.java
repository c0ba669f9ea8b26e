/*
 * Lists the comments of the host screen's item and posts new ones, both through the backend's
 * comments endpoint addressed by the screen's controller and guid. The view is built first, then
 * getComments runs at once with a loading line. Results reach the main thread through HttpClient
 * and are dropped when the call failed or the fragment is no longer added. The host must be a
 * BaseDetailMvpActivity, and for posting it must also implement OnUserActionCommentPost, or the
 * casts throw.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.blackhole.app_122540.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.useractions.OnUserActionCommentPost;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of the detail screen's item, from the backend, with a box to post one.
 */
public class CommentsListFragment extends Fragment {

    /**
     * Set in onCreateView; getComments and showKeyboard use them, so neither may run before the
     * view exists.
     */
    private ListView listView;
    private EditText input;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        listView = view.findViewById(R.id.comments_list);
        input = view.findViewById(R.id.comment_input);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        view.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // The first load shows the loading line and does not scroll.
        getComments(false, true);
        return view;
    }

    /**
     * Loads the comments; scrollToEnd shows the newest, showLoading puts a loading line in place
     * of the list until they arrive. The detail screen's comment counter follows.
     */
    public void getComments(final boolean scrollToEnd, boolean showLoading) {
        if (showLoading) {
            adapter.clear();
            adapter.add(getString(R.string.loading));
        }
        // Captured before the request, so the callback still has the activity even though
        // getActivity may return null by then; the isAdded check still stops the update.
        final BaseDetailMvpActivity<?, ?> activity = (BaseDetailMvpActivity<?, ?>) getActivity();
        HttpClient.get().requestAsync(false, ConfigManager.get().getApiUrl("comments"), new HttpClient.Callback() {
            @Override
            public void onResult(String body) {
                // A null body means the request failed, and the old rows, or the loading line,
                // stay as they were.
                if (body == null || !isAdded()) {
                    return;
                }
                List<String> lines = new ArrayList<>();
                // The body must be a JSON array of objects whose nickname and text are strings;
                // anything else throws here, on the main thread.
                for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject comment = element.getAsJsonObject();
                    lines.add(Strings.build(comment.get("nickname").getAsString(), ": ", comment.get("text").getAsString()));
                }
                adapter.clear();
                adapter.addAll(lines);
                if (scrollToEnd) {
                    // Selecting the last index brings the newest comment into view; with 5
                    // comments, position 4 is selected.
                    listView.setSelection(lines.size() - 1);
                }
                // The counter gets the number of rows shown, not a total reported by the server.
                activity.updateCommentsCount(lines.size());
            }
        }, "controller", activity.getController(), "guid", activity.getGuid());
    }

    /**
     * Focus comes first so the keyboard opens for this box; SHOW_IMPLICIT is only a request the
     * system may decline.
     */
    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * An empty comment is not posted. The signed-in Twitter name, if any, is the nickname.
     */
    private void postComment() {
        // Trimmed, so text of only spaces counts as empty, and the posted text has no outer
        // spaces.
        final String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Null when no Twitter sign-in has stored a screen name; the guest string is sent instead.
        String nickname = PreferenceManager.get().getString(TwitterHelper.PREF_SCREEN_NAME);
        final BaseDetailMvpActivity<?, ?> activity = (BaseDetailMvpActivity<?, ?>) getActivity();
        HttpClient.get().requestAsync(true, ConfigManager.get().getApiUrl("comments"), new HttpClient.Callback() {
            @Override
            public void onResult(String body) {
                // The box is cleared only after a successful answer, so a failed post keeps the
                // text for another try.
                if (body != null && isAdded()) {
                    input.setText("");
                    ((OnUserActionCommentPost) activity).onCommentPostedSuccessfully(text);
                }
            }
        }, "controller", activity.getController(), "guid", activity.getGuid(),
                "nickname", nickname == null ? getString(R.string.guest) : nickname, "text", text);
    }
}
