/*
 * Binds SignUpActivity's form views to its fields: the superclass constructor runs first to bind
 * the base activity's fields, then each field is looked up by its view id.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import site.valsario.R;

public class SignUpActivity_ViewBinding extends AbstractActivity_ViewBinding {

    public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted field name is used in that error.
        target.mEditTextDisplayName = Utils.findRequiredViewAsType(source, R.id.edit_text_display_name, "field 'mEditTextDisplayName'", EditText.class);
        target.mEditTextBirthday = Utils.findRequiredViewAsType(source, R.id.edit_text_birthday, "field 'mEditTextBirthday'", EditText.class);
        target.mEditTextGender = Utils.findRequiredViewAsType(source, R.id.edit_text_gender, "field 'mEditTextGender'", EditText.class);
        target.mEditTextBloodType = Utils.findRequiredViewAsType(source, R.id.edit_text_blood_type, "field 'mEditTextBloodType'", EditText.class);
        target.mEditTextPref = Utils.findRequiredViewAsType(source, R.id.edit_text_pref, "field 'mEditTextPref'", EditText.class);
        target.mEditTextWork = Utils.findRequiredViewAsType(source, R.id.edit_text_work, "field 'mEditTextWork'", EditText.class);
        target.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);

        target.mBtnRegistering = Utils.findRequiredViewAsType(source, R.id.btn_registering, "field 'mBtnRegistering'", Button.class);
    }
}
