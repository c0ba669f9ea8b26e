package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of action buttons sharing the width equally.
 */
public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        ActionButton button = new ActionButton(getContext(), type);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows these buttons, in this order, in place of any shown before.
     */
    public void setUpActionButtons(ActionButton... buttons) {
        removeAllViews();
        for (ActionButton button : buttons) {
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
