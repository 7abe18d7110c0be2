/*
 * Shows a user's avatar in a circular Fresco view, set through setUser.
 */
package com.beldevia.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.models.User;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A user's picture in a circle: the avatar the server keeps for them, else the placeholder.
 */
public class AvatarDraweeView extends SimpleDraweeView {
    private User user;

    public AvatarDraweeView(Context context, AttributeSet attrs) {
        // The placeholder and the circle are set once on the hierarchy, so every image loaded
        // later is drawn round, and the placeholder shows until an image arrives.
        super(context, attrs);
        getHierarchy().setPlaceholderImage(R.drawable.ic_avatar);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // A null user, or one without an avatar, gives a null URI, so nothing is loaded.
        setImageURI(user != null && user.getHasAvatar() ? user.getAvatarUrl(getContext()) : null);
    }
}
