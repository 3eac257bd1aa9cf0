/*
 * Fills UserActivity's sixteen view fields from the source view, after the superclass binding has
 * run with the same target and source. Each lookup goes by id and is checked against the field's
 * type. A layout that lacks any of these ids, or holds a different view type under one, fails
 * binding.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import site.valsario.R;

public class UserActivity_ViewBinding extends AbstractActivity_ViewBinding {

    public UserActivity_ViewBinding(UserActivity target, View source) {
        super(target, source);
        target.mThumbImage = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'mThumbImage'", ImageView.class);
        target.mSummary = Utils.findRequiredViewAsType(source, R.id.layout_summary, "field 'mSummary'", LinearLayout.class);
        target.mDisplayName = Utils.findRequiredViewAsType(source, R.id.text_display_name, "field 'mDisplayName'", TextView.class);
        target.mGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'mGender'", TextView.class);
        target.mDetail = Utils.findRequiredViewAsType(source, R.id.layout_detail, "field 'mDetail'", LinearLayout.class);
        target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", Button.class);
        // All three like buttons are required even though UserActivity shows only one at a time,
        // so the hidden ones must still exist in the layout.
        target.mBtnLike = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'mBtnLike'", Button.class);
        target.mBtnLiked = Utils.findRequiredViewAsType(source, R.id.btn_liked, "field 'mBtnLiked'", Button.class);
        target.mBtnLiker = Utils.findRequiredViewAsType(source, R.id.btn_liker, "field 'mBtnLiker'", Button.class);
        target.mTextLiked = Utils.findRequiredViewAsType(source, R.id.text_liked, "field 'mTextLiked'", TextView.class);
        // The id text_liker is bound as a LinearLayout, so that id must name a layout container,
        // not a TextView.
        target.mLayoutLiker = Utils.findRequiredViewAsType(source, R.id.text_liker, "field 'mLayoutLiker'", LinearLayout.class);
        target.mLiving = Utils.findRequiredViewAsType(source, R.id.text_living, "field 'mLiving'", TextView.class);
        target.mBloodType = Utils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mBloodType'", TextView.class);
        target.mBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mBirthday'", TextView.class);
        target.mWork = Utils.findRequiredViewAsType(source, R.id.text_work, "field 'mWork'", TextView.class);
        target.mMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mMessage'", TextView.class);
    }

}
