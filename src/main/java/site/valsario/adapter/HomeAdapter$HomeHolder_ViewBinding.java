/*
 * Binds a home row's views to the holder. The three views that both layouts share are required,
 * and the rest are optional. An optional lookup leaves its field null when the inflated layout
 * lacks that id, so one holder class can serve the grid layout as well as the list layout, and
 * bind checks those fields before it uses them.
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

public class HomeAdapter$HomeHolder_ViewBinding implements Unbinder {
    public HomeAdapter$HomeHolder_ViewBinding(HomeAdapter.HomeHolder target, View source) {
        target.mItemArea    = Utils.findRequiredViewAsType(source, R.id.item_area, "field 'mItemArea'", LinearLayout.class);
        target.mThumbImage  = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'mThumbImage'", ImageView.class);
        target.mNickname    = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);

        // The grid layout lacks these views
        target.mAge         = Utils.findOptionalViewAsType(source, R.id.age, "field 'mAge'", TextView.class);
        target.mLocationFlag= Utils.findOptionalViewAsType(source, R.id.location_flag, "field 'mLocationFlag'", TextView.class);
        target.mLiving      = Utils.findOptionalViewAsType(source, R.id.living, "field 'mLiving'", TextView.class);

        // The three like buttons are also looked up as optional, so they may be null as well.
        target.mBtnLike     = Utils.findOptionalViewAsType(source, R.id.btn_like, "field 'mBtnLike'", Button.class);
        target.mBtnLiked    = Utils.findOptionalViewAsType(source, R.id.btn_liked, "field 'mBtnLiked'", Button.class);
        target.mBtnLiker    = Utils.findOptionalViewAsType(source, R.id.btn_liker, "field 'mBtnLiker'", Button.class);
    }

    @Override
    public void unbind() {
        // Bound views are left in place.
    }
}
