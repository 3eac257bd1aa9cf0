/*
 * Fills EditActivity's form fields from the inflated view tree, after the base binding has filled
 * the inherited ones. Each lookup fails with an exception naming the quoted field when its id is
 * missing. onDestroy in EditActivity nulls these same fields, which is why its callbacks check for
 * null.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.Utils;

import site.valsario.R;

public class EditActivity_ViewBinding extends AbstractActivity_ViewBinding {

  public EditActivity_ViewBinding(EditActivity activity, View view) {
    super(activity, view);

    // The content container is bound as a plain View with findRequiredView, so no type check is
    // done for it.
    activity.mEditContent = Utils.findRequiredView(view, R.id.edit_content, "field 'mEditContent'");
    activity.mThumbImage = Utils.findRequiredViewAsType(view, R.id.thumb_image, "field 'mThumbImage'", ImageView.class);
    activity.mEditTextDisplayName = Utils.findRequiredViewAsType(view, R.id.edit_text_display_name, "field 'mEditTextDisplayName'", EditText.class);
    activity.mEditTextBirthday = Utils.findRequiredViewAsType(view, R.id.edit_text_birthday, "field 'mEditTextBirthday'", EditText.class);
    activity.mEditTextGender = Utils.findRequiredViewAsType(view, R.id.edit_text_gender, "field 'mEditTextGender'", EditText.class);
    activity.mEditTextBloodType = Utils.findRequiredViewAsType(view, R.id.edit_text_blood_type, "field 'mEditTextBloodType'", EditText.class);
    activity.mEditTextPref = Utils.findRequiredViewAsType(view, R.id.edit_text_pref, "field 'mEditTextPref'", EditText.class);
    activity.mEditTextWork = Utils.findRequiredViewAsType(view, R.id.edit_text_work, "field 'mEditTextWork'", EditText.class);
    activity.mEditTextMessage = Utils.findRequiredViewAsType(view, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    activity.mBtnEdited = Utils.findRequiredViewAsType(view, R.id.btn_edited, "field 'mBtnEdited'", Button.class);
  }
}
