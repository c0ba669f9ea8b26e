/*
 * Builds a vertical, centred, clickable button: a label with the type's word above a counter that
 * stays hidden until setCounterVisible(true). Both texts copy the button's drawable state, so
 * their colour list changes together with the background when the button is pressed or selected.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blackhole.app_122540.R;

/**
 * A button of the action panel: its word, a counter below it, and a background that marks the
 * selected state.
 */
public class ActionButton extends LinearLayout {

    /**
     * Each type carries the string resource shown as its label.
     */
    public enum Type {
        SHARE(R.string.share), FAVORITE(R.string.favorite), LIKE(R.string.like), COMMENT(R.string.comment);

        final int labelResId;

        Type(int labelResId) {
            this.labelResId = labelResId;
        }
    }

    private final TextView counter;

    public ActionButton(Context context, Type type) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.action_button_bg);
        setClickable(true);
        TextView label = new TextView(context);
        label.setText(type.labelResId);
        label.setTextColor(getResources().getColorStateList(R.color.action_button_text));
        // Without this the label would keep its default state and not recolour when the button is
        // selected, as the liked or favorite button is.
        label.setDuplicateParentStateEnabled(true);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        counter = new TextView(context);
        counter.setTextColor(getResources().getColorStateList(R.color.action_button_text));
        counter.setDuplicateParentStateEnabled(true);
        // GONE rather than INVISIBLE, so the hidden counter takes no room and the label sits alone
        // in the centre.
        counter.setVisibility(GONE);
        // Added second, so the counter is child 1; the detail tests read it through getChildAt(1).
        addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCounterValue(String value) {
        counter.setText(value);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? VISIBLE : GONE);
    }
}
