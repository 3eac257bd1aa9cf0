/*
 * Binds every @BindView field of the profile screen: the base binding runs first, then each view
 * is found in the source view by the resource id its annotation names, cast to the field's widget
 * type and assigned. Butterknife throws, quoting the field name, when a view is missing or of
 * another type.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.internal.Utils;

import site.valsario.R;

public class MypageActivity_ViewBinding extends AbstractActivity_ViewBinding {
    public MypageActivity_ViewBinding(MypageActivity aTarget, View aSource) {
        super(aTarget, aSource);
        // The flipper's child order matters: the tab listener shows child 0 for the account tab
        // and child 1 for the other tab.
        aTarget.mViewFlipper = Utils
            .findRequiredViewAsType(aSource, R.id.mypage_flipper, "field 'mViewFlipper'", ViewFlipper.class);
        aTarget.mTab = Utils.findRequiredViewAsType(aSource, R.id.tab, "field 'mTab'", RadioGroup.class);
        aTarget.mBtnAccount = Utils
            .findRequiredViewAsType(aSource, R.id.btn_account, "field 'mBtnAccount'", RadioButton.class);
        aTarget.mBtnOther = Utils.findRequiredViewAsType(aSource, R.id.btn_other, "field 'mBtnOther'", RadioButton.class);
        // The tab badge and mUnreadCount are both filled by onBadgeUpdate and are shown or hidden
        // together.
        aTarget.mTextBadge = Utils.findRequiredViewAsType(aSource, R.id.text_badge, "field 'mTextBadge'", TextView.class);
        aTarget.mBackImage = Utils.findRequiredViewAsType(aSource, R.id.back_image, "field 'mBackImage'", ImageView
            .class);
        aTarget.mThumbImage = Utils.findRequiredViewAsType(aSource, R.id.thumb_image, "field 'mThumbImage'", ImageView
            .class);
        aTarget.mDisplayName = Utils.findRequiredViewAsType(aSource, R.id.text_display_name, "field 'mDisplayName'",
            TextView.class);
        aTarget.mGender = Utils.findRequiredViewAsType(aSource, R.id.text_gender, "field 'mGender'", TextView.class);
        aTarget.mId = Utils.findRequiredViewAsType(aSource, R.id.text_id, "field 'mId'", TextView.class);
        // The detail layout that a successful load makes visible and a reload hides.
        aTarget.mDetail = Utils.findRequiredViewAsType(aSource, R.id.layout_detail, "field 'mDetail'", LinearLayout.class);
        // The setting button gets the icon font and opens the edit screen.
        aTarget.mBtnSetting = Utils.findRequiredViewAsType(aSource, R.id.btn_setting, "field 'mBtnSetting'", Button.class);
        aTarget.mLiving = Utils.findRequiredViewAsType(aSource, R.id.text_living, "field 'mLiving'", TextView.class);
        aTarget.mBloodType = Utils.findRequiredViewAsType(aSource, R.id.text_blood_type, "field 'mBloodType'",
            TextView.class);
        aTarget.mBirthday = Utils.findRequiredViewAsType(aSource, R.id.text_birthday, "field 'mBirthday'", TextView.class);
        aTarget.mWork = Utils.findRequiredViewAsType(aSource, R.id.text_work, "field 'mWork'", TextView.class);
        aTarget.mMessage = Utils.findRequiredViewAsType(aSource, R.id.text_message, "field 'mMessage'", TextView.class);
        // The support row reads meCallPojo when tapped, so it does nothing until a load has
        // succeeded.
        aTarget.mLayoutSupport = Utils
            .findRequiredViewAsType(aSource, R.id.text_support, "field 'mLayoutSupport'", LinearLayout.class);
        aTarget.mUnreadCount = Utils
            .findRequiredViewAsType(aSource, R.id.unread_count, "field 'mUnreadCount'", TextView.class);
        // These four rows each open StaticActivity with their own page name.
        aTarget.mLayoutTos = Utils.findRequiredViewAsType(aSource, R.id.text_tos, "field 'mLayoutTos'", LinearLayout.class);
        aTarget.mPrivacyPolicy = Utils
            .findRequiredViewAsType(aSource, R.id.text_privacy_policy, "field 'mPrivacyPolicy'", LinearLayout.class);
        aTarget.mLayoutSct = Utils.findRequiredViewAsType(aSource, R.id.text_sct, "field 'mLayoutSct'", LinearLayout.class);
        aTarget.mLayoutVersion = Utils
            .findRequiredViewAsType(aSource, R.id.text_version, "field 'mLayoutVersion'", LinearLayout.class);
    }
}
