/*
 * Lets the user edit their profile. On create it fetches the current profile from the API into a
 * hidden form and shows the form once filled. The prefecture and blood type come from
 * single-choice dialog fragments, and the picture comes from a gallery picker with an optional
 * camera entry. The chosen dialog positions are static fields shared by the activity and its
 * nested dialogs: the dialogs write them and push the label back through setPref and setBloodType,
 * and submitEdit turns them into one-based values for the edit request. Picker results are read
 * from mActivityResult in onPostResume. onDestroy nulls the bound views, and the response handlers
 * check for that before touching the form.
 */
package site.valsario.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.google.gson.JsonObject;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.RequestCreator;

import app.labels.GenderLabels;
import app.options.Options;

import dev.mirazo.library.activity.MirazoActivity;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.MeCallPojo;
import dev.mirazo.library.pojo.request.EditMeRequestPojo;
import dev.mirazo.library.system.Constants;
import dev.mirazo.library.util.MirazoCommonUtil;
import dev.mirazo.library.util.MirazoValidateUtil;

import java.io.File;

import site.valsario.R;

public class EditActivity extends AbstractActivity {

  // Selected positions in the choice dialogs; -1 while nothing is chosen. onCreate resets them.
  private static int bloodTypeIndex = -1;
  /**
   * The two positions are static so the static nested dialog classes can read them as the
   * preselected item and store a new pick.
   */
  private static int prefIndex = -1;

  @BindView(R.id.edit_content)
  public View mEditContent;
  @BindView(R.id.thumb_image)
  public ImageView mThumbImage;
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
  @BindView(R.id.btn_edited)
  protected Button mBtnEdited;

  /**
   * Holds the file path of the last picked image. When it is null, the edit request carries no
   * file.
   */
  private String imagePath = null;
  /**
   * Holds the MediaStore row made for the camera to write into. It is cleared once a picker result
   * has been handled.
   */
  private Uri cameraImageUri;

  /**
   * Shows PREFECTURES with prefIndex checked; a value of -1 leaves nothing checked. A tap stores
   * the position, shows the label in the activity and dismisses the dialog.
   */
  public static class PrefDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
      dialogBuilder.setTitle(getString(R.string.label_pref));
      dialogBuilder.setSingleChoiceItems(Options.PREFECTURES, prefIndex, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          prefIndex = which;
          applyPref(Options.PREFECTURES[which]);
          dialog.dismiss();
        }
      });
      return dialogBuilder.create();
    }

    /**
     * The cast means this dialog only works when shown from an EditActivity.
     */
    private void applyPref(String pref) {
      EditActivity activity = (EditActivity) getActivity();
      activity.setPref(pref);
    }
  }

  /**
   * Works like PrefDialog, but over BLOOD_TYPES and bloodTypeIndex.
   */
  public static class BloodTypeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
      dialogBuilder.setTitle(getString(R.string.label_blood_type));
      dialogBuilder.setSingleChoiceItems(Options.BLOOD_TYPES, bloodTypeIndex, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          bloodTypeIndex = which;
          applyBloodType(Options.BLOOD_TYPES[which]);
          dialog.dismiss();
        }
      });
      return dialogBuilder.create();
    }

    private void applyBloodType(String bloodType) {
      EditActivity activity = (EditActivity) getActivity();
      activity.setBloodType(bloodType);
    }
  }

  /**
   * Progress shows from here until fetchMe's offline branch or GetMeResponse.onComplete hides it.
   */
  private void bindListeners() {
    showProgress();
    mThumbImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The && chain stops at the first false check. callbackPermissionsSuccess then resumes the
        // remaining checks for that request code, so the picker opens only after all three pass.
        if (isPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_READ_STORAGE)
            && isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE)
            && isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
          openImagePicker();
        }
      }
    });
    mEditTextBloodType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A new fragment is made on every tap, and both dialogs use the same "dialog" tag.
        DialogFragment dialogFragment = new BloodTypeDialog();
        dialogFragment.show(getSupportFragmentManager(), "dialog");
      }
    });
    mEditTextPref.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DialogFragment dialogFragment = new PrefDialog();
        dialogFragment.show(getSupportFragmentManager(), "dialog");
      }
    });
    mBtnEdited.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submitEdit();
      }
    });
  }

  /**
   * Both checks always run, so the user sees every error at once. Only the display name and
   * prefecture are required; blood type may stay unchosen at -1.
   */
  private boolean validateInput() {
    TextInputLayout displayNameLayout = findViewById(R.id.input_layout_display_name);
    boolean isValid = true;
    if (!MirazoValidateUtil.isDisplayName(mEditTextDisplayName.getText().toString())) {
      isValid = false;
      displayNameLayout.setError(getString(R.string.label_error_display_name));
    } else {
      displayNameLayout.setErrorEnabled(false);
    }
    TextInputLayout prefLayout = findViewById(R.id.input_layout_pref);
    // A value below zero means neither the loaded profile nor the dialog has set a prefecture.
    if (prefIndex < 0) {
      isValid = false;
      prefLayout.setError(getString(R.string.label_error_pref));
    } else {
      prefLayout.setErrorEnabled(false);
    }
    return isValid;
  }

  private void submitEdit() {
    // The button stays disabled until an error path calls showErrorSnackbar, a failed call hands
    // it back, or the activity finishes on success.
    mBtnEdited.setEnabled(false);
    showProgress();
    // Validation runs after the button is disabled; showErrorSnackbar enables it again on failure.
    if (!validateInput()) {
      showErrorSnackbar(getString(R.string.label_validation_error),
          "Validation Error to Edit Me");
      return;
    }
    if (!MirazoActivity.sApp.isNetwork()) {
      showErrorSnackbar(getString(R.string.label_error_network), "Network is UnConnected");
      return;
    }
    // clickable is cleared only once the request is sure to be sent. showErrorSnackbar and
    // EditMeResponse.onFailure set it back.
    clickable = false;
    EditMeRequestPojo requestPojo = new EditMeRequestPojo();
    requestPojo.setDisplayName(mEditTextDisplayName.getText().toString());
    // Dialog positions are zero-based and the sent values one-based. For example, position 2 sends
    // 3, and an unchosen blood type of -1 sends 0.
    requestPojo.setBloodType(bloodTypeIndex + 1);
    requestPojo.setPref(prefIndex + 1);
    requestPojo.setWork(mEditTextWork.getText().toString());
    requestPojo.setMessage(mEditTextMessage.getText().toString());
    if (null != imagePath) {
      requestPojo.setFileData(new File(imagePath));
    }
    // This JSON only feeds the action log below. It mirrors the request, but records the image by
    // its path instead of a file.
    JsonObject params = new JsonObject();
    params.addProperty("DisplayName", mEditTextDisplayName.getText().toString());
    params.addProperty("BloodType", String.valueOf(bloodTypeIndex + 1));
    params.addProperty("Pref", String.valueOf(prefIndex + 1));
    params.addProperty("Work", mEditTextWork.getText().toString());
    params.addProperty("Message", mEditTextMessage.getText().toString());
    if (null != imagePath) {
      params.addProperty("FilePath", imagePath);
    }
    MirazoActivity.sApp.getLog().act("EditMe", params);
    // The outcome arrives in EditMeResponse, which either finishes the activity or hands the form
    // back.
    mApiManager.editMe(requestPojo, new EditMeResponse());
  }

  /**
   * Builds a chooser for any image over ACTION_GET_CONTENT. When the camera is allowed, it also
   * adds a capture intent writing to a new MediaStore row named from the current time in
   * milliseconds plus ".jpg".
   */
  private void openImagePicker() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    Intent chooserIntent = Intent.createChooser(intent, "Pick Image");

    // Offer the camera as an extra choice only when it is already permitted.
    if (isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA, false)) {
      String fileName = System.currentTimeMillis() + ".jpg";
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, fileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      // The row is made before capture so the camera writes to a known uri. The uri is kept in a
      // field because the result may not carry it back.
      cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
    }
    // The result is not handled here. It comes back through mActivityResult to onPostResume, which
    // calls onImagePicked.
    startActivityForResult(chooserIntent, Constants.REQUEST_CODE_ANDROID_ACTION_GET_CONTENT);
  }

  /**
   * A null intent is taken to be a camera result, so the stored cameraImageUri is used as the
   * picked image.
   */
  private void onImagePicked(int resultCode, Intent intent) {
    if (resultCode == RESULT_OK) {
      Uri contentUri = (intent == null) ? cameraImageUri : intent.getData();
      // A gallery pick leaves the camera row unused, so it is deleted to avoid an empty entry.
      if (cameraImageUri != null && contentUri != null && !cameraImageUri.equals(contentUri)) {
        getContentResolver().delete(cameraImageUri, null, null);
      }
      cameraImageUri = null;
      // The path comes from MirazoCommonUtil.getPath. The thumbnail is updated only when that path
      // is non-empty and the view is still bound.
      imagePath = MirazoCommonUtil.getPath(MirazoActivity.sApp, contentUri);
      if (!org.apache.commons.lang3.StringUtils.isEmpty(imagePath) && null != mThumbImage) {
        RequestCreator creator = MirazoActivity.sApp.getPicasso()
            .load(new File(imagePath));
        // The local pick gets the same 300 by 300 circle crop as the server image in
        // GetMeResponse, so both look alike.
        creator.resize(300, 300);
        creator.transform(new dev.mirazo.library.util.CircleTransform());
        creator.into(mThumbImage);
      }
    } else if (cameraImageUri != null) {
      getContentResolver().delete(cameraImageUri, null, null);
      cameraImageUri = null;
    }
  }

  /**
   * When offline, progress is hidden here, because no response callback will run to hide it.
   */
  private void fetchMe() {
    if (MirazoActivity.sApp.isNetwork()) {
      mApiManager.getMe(new GetMeResponse());
    } else {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
      hideProgress();
    }
  }

  /**
   * Fills the form from the fetched profile and reveals it. Error statuses 503 and 403 send the
   * user to their own screens.
   */
  private class GetMeResponse implements ApiResponse {

    @Override
    public void onSuccess(AbstractCallPojo pojo) {
      // A null view means onDestroy already ran, so the reply is logged and dropped.
      if (mEditTextDisplayName == null
          || mEditTextGender == null
          || mEditTextPref == null
          || mEditTextBloodType == null
          || mEditTextBirthday == null
          || mEditTextWork == null
          || mEditTextMessage == null
          || mThumbImage == null
          || mEditContent == null) {
        MirazoActivity.sApp.getLog().e("Failure to Api call by Get Me", "Display View is Null");
        return;
      }
      MeCallPojo callPojo = ((MeCallPojo) pojo);
      mEditTextDisplayName.setText(callPojo.user.displayName);
      mEditTextGender.setText(GenderLabels.toGenderStringRes(callPojo.user.gender));
      // livingPref is a one-based numeric string: "13" gives prefIndex 12 and PREFECTURES[12]. A
      // non-numeric string makes Integer.valueOf throw NumberFormatException.
      prefIndex = Integer.valueOf(callPojo.user.livingPref) - 1;
      mEditTextPref.setText(Options.PREFECTURES[prefIndex]);
      // Maps the server's label to the dialog position; an unknown label leaves bloodTypeIndex
      // unchanged, which onCreate set to unchosen.
      switch (callPojo.user.bloodType) {
        case "A型":
          bloodTypeIndex = 0;
          break;
        case "B型":
          bloodTypeIndex = 1;
          break;
        case "O型":
          bloodTypeIndex = 2;
          break;
        case "AB型":
          bloodTypeIndex = 3;
          break;
      }
      // The field shows the server's label as is, whether or not the switch matched it.
      mEditTextBloodType.setText(callPojo.user.bloodType);
      mEditTextBirthday.setText(callPojo.user.birthday);
      mEditTextWork.setText(callPojo.user.work);
      mEditTextMessage.setText(callPojo.user.message);
      if (!org.apache.commons.lang3.StringUtils.isEmpty(callPojo.user.imagePath)) {
        RequestCreator creator = MirazoActivity.sApp.getPicasso()
            .load(callPojo.user.imagePath);
        creator.resize(300, 300);
        creator.transform(new dev.mirazo.library.util.CircleTransform());
        creator.into(mThumbImage);
      }
      // The form is revealed only after every field is filled, so the user never sees a
      // half-filled form.
      mEditContent.setVisibility(View.VISIBLE);
    }

    /**
     * Only 503 and 403 leave the screen. Every status, including those two, is logged below.
     */
    @Override
    public void onError(AbstractCallPojo pojo) {
      Intent intent;
      switch (pojo.statusCode) {
        case 503:
          intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;
        case 403:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;
      }
      MirazoActivity.sApp.getLog().e("Failure to Api call by Get Me",
          String.format("[ Status Code - %s : Message - %s ]",
              pojo.statusCode,
              pojo.message));
    }

    /**
     * Only a toast is shown here; progress is hidden in onComplete.
     */
    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG)
          .show();
    }

    @Override
    public void onComplete() {
      hideProgress();
    }
  }

  /**
   * Closes the screen on success. Otherwise it hands the form back through showErrorSnackbar, or
   * through onFailure when the call itself failed.
   */
  private class EditMeResponse implements ApiResponse {

    @Override
    public void onSuccess(AbstractCallPojo pojo) {
      Intent intent = new Intent();
      // The result goes back to the starting activity with an empty intent before this one closes.
      setResult(Constants.REQUEST_CODE_ACTION_RESULT_OK, intent);
      finish();
    }

    @Override
    public void onError(AbstractCallPojo pojo) {
      // Statuses 503 and 403 leave the screen. Every other status shows the same message with a
      // different log text.
      switch (pojo.statusCode) {
        case 503:
          // This intent variable stays in scope for the rest of the switch block, so case 403
          // assigns it rather than declaring a new one.
          Intent intent = new Intent(MirazoActivity.sApp, MaintenanceActivity.class);
          startActivity(intent);
          finish();
          break;
        case 403:
          intent = new Intent(MirazoActivity.sApp, ForbiddenActivity.class);
          startActivity(intent);
          finish();
          break;
        case 500:
          showErrorSnackbar(getString(R.string.signup_label_create_error),
              "Failure to Edit Me by Server Error");
          break;
        case 401:
          showErrorSnackbar(getString(R.string.signup_label_create_error),
              "Failure to Edit Me by Authorization");
          break;
        case 400:
          showErrorSnackbar(getString(R.string.signup_label_create_error),
              "Failure to Edit Me by Bad Requests");
          break;
        default:
          showErrorSnackbar(getString(R.string.signup_label_create_error),
              "Failure to Edit Me by Call");
      }
      MirazoActivity.sApp.getLog().e("Failure to Api call by Edit Me",
          String.format("[ Status Code - %s : Message - %s ]",
              pojo.statusCode,
              pojo.message));
    }

    @Override
    public void onFailure() {
      Toast.makeText(MirazoActivity.sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
      // The form is handed back, so the user can try again.
      clickable = true;
      if (mBtnEdited != null) {
        mBtnEdited.setEnabled(true);
      }
    }

    @Override
    public void onComplete() {
      hideProgress();
    }
  }

  /**
   * The log line is written even when the views are gone. The form is handed back only while it is
   * still bound.
   */
  private void showErrorSnackbar(String message, String log) {
    if (log != null) {
      MirazoActivity.sApp.getLog().e(log);
    }
    // A reply that arrives after onDestroy has nulled the views shows nothing.
    if (mBtnEdited == null) {
      return;
    }
    clickable = true;
    mBtnEdited.setEnabled(true);
    hideProgress();
    Snackbar snackbar = Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG)
        .setAction("Action", null);
    snackbar.show();
  }

  /**
   * Called by BloodTypeDialog through the activity cast; setPref serves PrefDialog the same way.
   */
  public void setBloodType(String bloodType) {
    mEditTextBloodType.setText(bloodType);
  }

  public void setPref(String pref) {
    mEditTextPref.setText(pref);
  }

  /**
   * A storage denial ends the flow with a toast. A camera denial still opens the picker, and that
   * picker then skips the camera entry.
   */
  @Override
  protected void callbackPermissionsFailure(
      int requestCode
  ) {
    switch (requestCode) {
      case Constants.REQUEST_CODE_PERMISSION_READ_STORAGE:
      case Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE:
        Toast.makeText(this,
            R.string.label_permission_error_read_external_storage,
            Toast.LENGTH_LONG).show();
        break;
      case Constants.REQUEST_CODE_PERMISSION_CAMERA:
        // Without the camera the picker still opens for stored images.
        openImagePicker();
        break;
    }
  }

  /**
   * Resumes the permission chain after the one just granted. READ checks WRITE then CAMERA, WRITE
   * checks CAMERA, and CAMERA opens the picker directly.
   */
  @Override
  protected void callbackPermissionsSuccess(
      int requestCode
  ) {
    switch (requestCode) {
      case Constants.REQUEST_CODE_PERMISSION_READ_STORAGE:
        if (isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE)
            && isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
          openImagePicker();
        }
        break;
      case Constants.REQUEST_CODE_PERMISSION_WRITE_STORAGE:
        if (isPermission(Manifest.permission.CAMERA, Constants.REQUEST_CODE_PERMISSION_CAMERA)) {
          openImagePicker();
        }
        break;
      case Constants.REQUEST_CODE_PERMISSION_CAMERA:
        openImagePicker();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_edit);
    // The layout is set before super.onCreate, so it is already in place when the base class's
    // onCreate runs.
    super.onCreate(savedInstanceState);
    // Nothing is chosen until the profile or a dialog sets the indexes again.
    bloodTypeIndex = -1;
    prefIndex = -1;
    blockTouches();
    MirazoActivity.sApp.getLog().acs("Edit");
    setupBackToolbar();
    bindListeners();
    // The fetch starts last, after the listeners are attached and the progress from bindListeners
    // is showing.
    fetchMe();
  }

  @Override
  public void onDestroy() {
    // The views are nulled before super.onDestroy, so late API replies see null and skip UI work.
    mEditContent = null;
    mThumbImage = null;
    mEditTextDisplayName = null;
    mEditTextBirthday = null;
    mEditTextGender = null;
    mEditTextBloodType = null;
    mEditTextPref = null;
    mEditTextWork = null;
    mEditTextMessage = null;
    mBtnEdited = null;
    super.onDestroy();
  }

  /**
   * Picker results are handled after resume from the stored mActivityResult, not in
   * onActivityResult.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    if (mActivityResult != null) {
      // Results for other request codes are dropped. The stored result is cleared either way, so
      // each is handled at most once.
      if (mActivityResult.getRequestCode() == Constants.REQUEST_CODE_ANDROID_ACTION_GET_CONTENT) {
        onImagePicked(mActivityResult.getResultCode(), mActivityResult.getData());
      }
      mActivityResult = null;
    }
  }
}
