/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.socialize.entity.Entity;
import com.socialize.ui.comment.LinkifyCommentViewActionListener;

/** A plain bar that shows the entity's name; with nothing to load, refresh reports onLoad. */
public class ActionBarView extends TextView {

    private Entity entity;
    private OnActionBarEventListener listener;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        setText(entity.getName());
    }

    public void setOnCommentViewActionListener(LinkifyCommentViewActionListener listener) {
    }

    public void setActionBarOptions(ActionBarOptions options) {
        setBackgroundColor(options.fillColor);
        setTextColor(0xFFFFFFFF);
    }

    public void setOnActionBarEventListener(OnActionBarEventListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onGetEntity and then onLoad at once on the caller's thread, and does nothing without a
     * listener; the Socialize bar loads over the network first.
     */
    public void refresh() {
        if (listener != null) {
            listener.onGetEntity(this, entity);
            listener.onLoad(this);
        }
    }
}
