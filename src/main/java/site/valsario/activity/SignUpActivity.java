/*
 * Drives the sign-up form: tapping a field opens a picker, the picker's choice lands in the form,
 * and the register button validates and then posts a create-user request. The picks (birthday
 * parts and the gender, blood type and prefecture indexes) live in static fields. They are static
 * because the static nested dialog fragments read and write them directly, and the fragments reach
 * back only to push display text through the public setters. The request ends in
 * CreateUserCallback, which either stores the returned token and moves to the home screen or
 * re-enables the button and shows an error.
 */
package site.valsario.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.TokenCallPojo;
import dev.mirazo.library.pojo.request.CreateUserRequestPojo;
import dev.mirazo.library.util.MirazoValidateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.dialogs.DatePickerFragment;
import app.options.Options;

import site.valsario.R;

public class SignUpActivity extends AbstractActivity implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.edit_text_display_name)
    protected EditText mEditTextDisplayName;

    @BindView(R.id.edit_text_birthday)
    protected EditText mEditTextBirthday;

    @BindView(R.id.edit_text_gender)
    protected EditText mEditTextGender;

    @BindView(R.id.edit_text_blood_type)
    protected EditText mEditTextBloodType;

    @BindView(R.id.edit_text_pref)
    protected EditText mEditTextPref;

    @BindView(R.id.edit_text_work)
    protected EditText mEditTextWork;

    @BindView(R.id.edit_text_message)
    protected EditText mEditTextMessage;

    @BindView(R.id.btn_registering)
    protected Button mBtnRegistering;


    /**
     * Static, so these outlive the activity instance and are shared with the static nested dialog
     * fragments; a value of 0 in birthYear marks them as never seeded in this process.
     */
    private static int birthYear, birthMonth, birthDay;

    // -1 means nothing has been selected yet
    private static int genderIndex = -1, bloodTypeIndex = -1, prefIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base onCreate runs with these views
        // already inflated.
        setContentView(R.layout.activity_signup);
        super.onCreate(savedInstanceState);

        blockTouches();

        sApp.getLog().acs("SignUp");

        setupBackToolbar();

        // A null savedInstanceState means a fresh form, which resets the stored picks; a recreated
        // activity keeps them.
        setupListeners(savedInstanceState == null);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        birthYear = year;
        birthMonth = month;
        birthDay = dayOfMonth;
        mEditTextBirthday.setText(getString(R.string.label_birthday_format, year, month + 1, dayOfMonth));
    }

    /**
     * A new form seeds the picker with today minus 18 years, so the picker opens there, and clears
     * the picks held in the statics; a form recreated in the same process keeps them.
     */
    private void setupListeners(boolean newForm) {

        // birthYear == 0 also covers a recreated activity in a new process, where the statics
        // start at 0 even though savedInstanceState is not null.
        if (newForm || birthYear == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -18);

            birthYear = calendar.get(Calendar.YEAR);
            birthMonth = calendar.get(Calendar.MONTH);
            birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            // -1 leaves no radio item checked when a picker opens and makes validateInputs report
            // gender and prefecture as missing.
            genderIndex = -1;
            bloodTypeIndex = -1;
            prefIndex = -1;
        }

        mEditTextGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment fGender = new GenderDialogFragment();
                // All three pickers share the "dialog" tag with the fragment manager.
                fGender.show(getSupportFragmentManager(), "dialog");
            }
        });

        mEditTextBloodType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment fBloodType = new BloodTypeDialogFragment();
                fBloodType.show(getSupportFragmentManager(), "dialog");
            }
        });

        mEditTextPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment fPref = new PrefDialogFragment();
                fPref.show(getSupportFragmentManager(), "dialog");
            }
        });

        mEditTextBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment fDate = new DatePickerFragment();
                // Opens the picker on the stored date, which is the seeded default until onDateSet
                // stores a pick.
                fDate.setDate(birthYear, birthMonth, birthDay, true);
                fDate.show(getSupportFragmentManager(), "datePicker");
            }
        });

        mBtnRegistering.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }

    /**
     * Every field is checked even after one fails, so every error is shown at once; clearing
     * errorEnabled on a passing field removes an error left from an earlier attempt. Blood type,
     * work and message are not checked here.
     */
    private boolean validateInputs() {

        boolean isValid = true;

        TextInputLayout inputLayoutDisplayName = findViewById(R.id.input_layout_display_name);
        if (!MirazoValidateUtil.isDisplayName(mEditTextDisplayName.getText().toString())) {
            inputLayoutDisplayName.setError(getString(R.string.label_error_display_name));
            isValid = false;
        } else {
            inputLayoutDisplayName.setErrorEnabled(false);
        }

        TextInputLayout inputLayoutBirthday = findViewById(R.id.input_layout_birthday);
        // Only the birthday text is checked, not the stored date parts, so a birthday counts as
        // entered only after onDateSet has written it.
        if (mEditTextBirthday.getText().toString().trim().isEmpty()) {
            inputLayoutBirthday.setError(getString(R.string.label_error_birthday));
            isValid = false;
        } else {
            inputLayoutBirthday.setErrorEnabled(false);
        }

        TextInputLayout inputLayoutGender = findViewById(R.id.input_layout_gender);
        if (genderIndex < 0) {
            inputLayoutGender.setError(getString(R.string.label_error_gender));
            isValid = false;
        } else {
            inputLayoutGender.setErrorEnabled(false);
        }

        TextInputLayout inputLayoutPref = findViewById(R.id.input_layout_pref);
        if (prefIndex < 0) {
            inputLayoutPref.setError(getString(R.string.label_error_pref));
            isValid = false;
        } else {
            inputLayoutPref.setErrorEnabled(false);
        }

        return isValid;
    }

    /**
     * Disables the button and shows progress before anything else so a second tap cannot start a
     * second request; each early return goes through showErrorAndReset, which undoes both.
     */
    private void submitRegistration() {

        mBtnRegistering.setEnabled(false);

        showProgress();

        if (!validateInputs()) {

            showErrorAndReset(getString(R.string.label_validation_error), "Validation Error to Create User");

            return;
        }

        if (!sApp.isNetwork()) {

            showErrorAndReset(getString(R.string.label_error_network), "Network is UnConnected");

            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.set keeps the current time of day, but only the date part survives the
        // yyyy-MM-dd format below.
        calendar.set(birthYear, birthMonth, birthDay);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        CreateUserRequestPojo pojo = new CreateUserRequestPojo();

        pojo.setDisplayName(mEditTextDisplayName.getText().toString());
        // Indexes are 0-based while the request takes them plus 1: the first option sends 1, and
        // an unpicked blood type (-1) sends 0.
        pojo.setGender(genderIndex + 1);
        pojo.setBirthday(sdf.format(calendar.getTime()));
        pojo.setBloodType(bloodTypeIndex + 1);
        pojo.setPref(prefIndex + 1);
        pojo.setWork(mEditTextWork.getText().toString());
        pojo.setMessage(mEditTextMessage.getText().toString());
        pojo.setUuid(sApp.getDeviceIdentifier());

        // Control continues in CreateUserCallback once the call returns.
        mApiManager.createUser(pojo, new CreateUserCallback());
    }

    /**
     * Logs only when logMessage is not null, then makes the form usable again and shows
     * errorMessage in a long Snackbar on the root view.
     */
    private void showErrorAndReset(String errorMessage, String logMessage) {
        if (logMessage != null) {
            sApp.getLog().e(logMessage);
        }
        mBtnRegistering.setEnabled(true);
        hideProgress();
        Snackbar snackbar = Snackbar.make(mRootView, errorMessage, Snackbar.LENGTH_LONG);
        snackbar.setAction("Action", null);
        snackbar.show();
    }

    @Override
    public void onDestroy() {

        // Views are dropped here; CreateUserCallback.onFailure checks the button for null because
        // it can run after this.
        mEditTextDisplayName = null;
        mEditTextBirthday = null;
        mEditTextGender = null;
        mEditTextBloodType = null;
        mEditTextPref = null;
        mEditTextWork = null;
        mEditTextMessage = null;

        mBtnRegistering = null;

        super.onDestroy();
    }

    /* ================================================================================ *
     * inner Class
     * ================================================================================ */
    private class CreateUserCallback implements ApiResponse {

        @Override
        public void onError(AbstractCallPojo abstractCallPojo) {

            // 400, 401, 500 and any other code show the same message with a different log line;
            // only 503 leaves the form.
            switch (abstractCallPojo.statusCode) {
                case 400:
                    showErrorAndReset(getString(R.string.signup_label_create_error), "Failure to Create User by Bad Requests");
                    break;
                case 401:
                    showErrorAndReset(getString(R.string.signup_label_create_error), "Failure to Create User by Authorization");
                    break;
                case 503:
                    // 503 opens the maintenance screen and closes sign-up without re-enabling the
                    // button, since the form is going away.
                    final Intent intent = new Intent(sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case 500:
                    showErrorAndReset(getString(R.string.signup_label_create_error), "Failure to Create User by Server Error");
                    break;
                default:
                    showErrorAndReset(getString(R.string.signup_label_create_error), "Failure to Create User by Call");
                    break;
            }

            // Logged after the switch, so every error code, 503 included, records its status and
            // message.
            sApp.getLog().e("Failure to Api call by Create User", String.format("[ Status Code - %s : Message - %s ]", abstractCallPojo.statusCode, abstractCallPojo.message));
        }

        @Override
        public void onFailure() {

            // The button is enabled again, so the user can retry.
            Toast.makeText(sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
            if (mBtnRegistering != null) {
                mBtnRegistering.setEnabled(true);
            }

        }

        @Override
        public void onSuccess(AbstractCallPojo abstractCallPojo) {

            // The cast assumes the create-user call always returns a TokenCallPojo on success.
            final TokenCallPojo callPojo = (TokenCallPojo) abstractCallPojo;

            sApp.getLog().i("Success to User");

            // Token and expiry go into the Tray preference store under the keys "AccessToken" and
            // "AccessTokenExpirationed"; code that reads them must use the same keys.
            net.grandcentrix.tray.core.PreferenceAccessor mPrefs = new net.grandcentrix.tray.AppPreferences(sApp);

            mPrefs.put("AccessToken", callPojo.token);

            mPrefs.put("AccessTokenExpirationed", callPojo.expirationedAt);

            Intent intent = new Intent(sApp, HomeActivity.class);

            startActivity(intent);

            // finish removes sign-up from the back stack so Back from home does not return to the
            // form.
            finish();
        }

        @Override
        public void onComplete() {

            hideProgress();
        }
    }

    /**
     * 血液型選択Picker
     */
    public static class BloodTypeDialogFragment extends DialogFragment {

        private void selectBloodType(String item) {
            // The cast requires the host activity to be a SignUpActivity.
            SignUpActivity activity = (SignUpActivity) getActivity();
            activity.setBloodTypeText(item);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_blood_type));
            // bloodTypeIndex preselects the earlier pick; -1 checks nothing.
            builder.setSingleChoiceItems(Options.BLOOD_TYPES, bloodTypeIndex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The index is stored before the text is shown, so the submitted value
                            // and the displayed label stay in step.
                            bloodTypeIndex = item;
                            selectBloodType(Options.BLOOD_TYPES[item]);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * 性別選択Picker
     */
    public static class GenderDialogFragment extends DialogFragment {

        private void selectGender(String item) {
            SignUpActivity activity = (SignUpActivity) getActivity();
            activity.setGenderText(item);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_gender));
            builder.setSingleChoiceItems(Options.GENDERS, genderIndex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            genderIndex = item;
                            selectGender(Options.GENDERS[item]);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Prefecture picker, built the same way as the blood type and gender pickers over
     * Options.PREFECTURES.
     */
    public static class PrefDialogFragment extends DialogFragment {

        private void selectPref(String item) {
            SignUpActivity activity = (SignUpActivity) getActivity();
            activity.setPrefText(item);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_pref));
            builder.setSingleChoiceItems(Options.PREFECTURES, prefIndex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            prefIndex = item;
                            selectPref(Options.PREFECTURES[item]);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Public so the nested dialog fragments can set the field text after a pick.
     */
    public void setGenderText(String text) {
        mEditTextGender.setText(text);
    }

    public void setBloodTypeText(String text) {
        mEditTextBloodType.setText(text);
    }

    public void setPrefText(String text) {
        mEditTextPref.setText(text);
    }
}
