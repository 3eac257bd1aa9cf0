/*
 * Fills the dashboard screen's view fields on a DashboardActivity, after the base binding has
 * filled the shared ones. Each call to Utils.findRequiredViewAsType looks up one id under the
 * given root view and casts the result to the stated widget class. The quoted field description
 * goes into the exception ButterKnife throws when the id is missing or the view has another type.
 * The layout holding every id below must already be inflated under the root view when this
 * constructor runs.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import site.valsario.R;

public class DashboardActivity_ViewBinding extends AbstractActivity_ViewBinding {

  /**
   * Binding order matters only for the base call. Each of the sixteen assignments below is
   * independent of the others.
   */
  public DashboardActivity_ViewBinding(DashboardActivity activity, View view) {
    // The base class binds the fields this activity inherits from AbstractActivity before the
    // dashboard-specific ones are set.
    super(activity, view);

    activity.mImageThumb = Utils.findRequiredViewAsType(view, R.id.img_thumb, "field 'mImageThumb'", ImageView.class);
    activity.mTextNickname = Utils.findRequiredViewAsType(view, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
    activity.mTextLocation = Utils.findRequiredViewAsType(view, R.id.text_location, "field 'mTextLocation'", TextView.class);
    activity.mTextPoint = Utils.findRequiredViewAsType(view, R.id.text_point, "field 'mTextPoint'", TextView.class);
    activity.mBtnEdit = Utils.findRequiredViewAsType(view, R.id.btn_edit, "field 'mBtnEdit'", Button.class);
    activity.mLayoutChat = Utils.findRequiredViewAsType(view, R.id.layout_chat, "field 'mLayoutChat'", ConstraintLayout.class);
    activity.mLayoutFavorite = Utils.findRequiredViewAsType(view, R.id.layout_favorite, "field 'mLayoutFavorite'", ConstraintLayout.class);
    activity.mLayoutSearch = Utils.findRequiredViewAsType(view, R.id.layout_search, "field 'mLayoutSearch'", ConstraintLayout.class);
    activity.mLayoutCharge = Utils.findRequiredViewAsType(view, R.id.layout_charge, "field 'mLayoutCharge'", ConstraintLayout.class);
    activity.mBtnContact = Utils.findRequiredViewAsType(view, R.id.btn_contact, "field 'mBtnContact'", Button.class);
    // The five recommendation slots are bound one by one to ids 01 to 05. They are five separate
    // fields, not a list.
    activity.mImgRecommend01 = Utils.findRequiredViewAsType(view, R.id.img_recommend01, "field 'mImgRecommend01'", ImageView.class);
    activity.mImgRecommend02 = Utils.findRequiredViewAsType(view, R.id.img_recommend02, "field 'mImgRecommend02'", ImageView.class);
    activity.mImgRecommend03 = Utils.findRequiredViewAsType(view, R.id.img_recommend03, "field 'mImgRecommend03'", ImageView.class);
    activity.mImgRecommend04 = Utils.findRequiredViewAsType(view, R.id.img_recommend04, "field 'mImgRecommend04'", ImageView.class);
    activity.mImgRecommend05 = Utils.findRequiredViewAsType(view, R.id.img_recommend05, "field 'mImgRecommend05'", ImageView.class);
    // The badge view is bound last. Binding stops at the first id that fails, so fields after it
    // stay unset.
    activity.mTextBadge = Utils.findRequiredViewAsType(view, R.id.text_badge, "field 'mTextBadge'", TextView.class);
  }

}
