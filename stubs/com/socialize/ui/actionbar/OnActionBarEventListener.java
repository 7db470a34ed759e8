/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize.ui.actionbar;

import com.socialize.entity.Entity;
import com.socialize.entity.Like;
import com.socialize.entity.Share;

public interface OnActionBarEventListener {

    enum ActionBarEvent { LIKE, SHARE, COMMENT, VIEW }

    void onPostUnlike(ActionBarView actionBar);

    void onPostShare(ActionBarView actionBar, Share share);

    void onPostLike(ActionBarView actionBar, Like like);

    void onLoadFail(Exception error);

    void onGetLike(ActionBarView actionBar, Like like);

    void onGetEntity(ActionBarView actionBar, Entity entity);

    boolean onClick(ActionBarView actionBar, ActionBarEvent evt);

    void onLoad(ActionBarView actionBar);

    void onUpdate(ActionBarView actionBar);
}
