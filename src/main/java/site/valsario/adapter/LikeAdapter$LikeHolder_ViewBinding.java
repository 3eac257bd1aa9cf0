/*
 * Binds all nine views of a likes row to the holder, each as a required lookup with a type check.
 * The likes list inflates the home list layout, so that layout must contain every one of these
 * ids, and a missing id fails when the holder is built.
 */
package site.valsario.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class LikeAdapter$LikeHolder_ViewBinding implements Unbinder {
    public LikeAdapter$LikeHolder_ViewBinding(LikeAdapter.LikeHolder target, View source) {
        target.mItemArea    = Utils.findRequiredViewAsType(source, R.id.item_area, "field 'mItemArea'", LinearLayout.class);
        target.mThumbImage  = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'mThumbImage'", ImageView.class);
        target.mNickname    = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);

        target.mAge         = Utils.findRequiredViewAsType(source, R.id.age, "field 'mAge'", TextView.class);
        target.mLocationFlag= Utils.findRequiredViewAsType(source, R.id.location_flag, "field 'mLocationFlag'", TextView.class);
        target.mLiving      = Utils.findRequiredViewAsType(source, R.id.living, "field 'mLiving'", TextView.class);

        // Unlike the home binding, the like buttons are required here, so the holder sets their
        // fonts and listeners without checking for null.
        target.mBtnLike     = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'mBtnLike'", Button.class);
        target.mBtnLiked    = Utils.findRequiredViewAsType(source, R.id.btn_liked, "field 'mBtnLiked'", Button.class);
        target.mBtnLiker    = Utils.findRequiredViewAsType(source, R.id.btn_liker, "field 'mBtnLiker'", Button.class);
    }

    @Override
    public void unbind() {
        // Bound views are left in place.
    }
}
