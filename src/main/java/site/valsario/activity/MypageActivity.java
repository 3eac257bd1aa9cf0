/*
 * Shows the signed-in user's profile page with two tabs, an account view and an other-links view,
 * switched in a ViewFlipper. onCreate sets the layout, builds the toolbar and the tabs (which
 * starts the progress indicator) and requests the user data. MeResponseHandler fills the views on
 * success, opens the forbidden or maintenance screen on 403 or 503, and hides progress on
 * completion. The response is kept in meCallPojo so the support link can open a chat with the
 * support user. When the edit screen returns an OK result, onPostResume hides the detail and loads
 * the data again.
 */
package site.valsario.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.squareup.picasso.RequestCreator;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.MeCallPojo;
import dev.mirazo.library.system.Constants;

import jp.wasabeef.picasso.transformations.CropTransformation;

import app.labels.GenderLabels;
import app.options.Options;

import site.valsario.R;

/**
 * Service for Me Page Screen
 */
public class MypageActivity extends AbstractActivity {

    // --- Class Fields --- //
    private MeCallPojo meCallPojo;

    // --- Views --- //
    @BindView(R.id.mypage_flipper)
    public ViewFlipper mViewFlipper;
    /**
     * The tab group and its two buttons decide which child of mViewFlipper is shown: account is
     * child 0 and other is child 1.
     */
    @BindView(R.id.tab)
    protected RadioGroup mTab;
    @BindView(R.id.btn_account)
    protected RadioButton mBtnAccount;
    @BindView(R.id.btn_other)
    protected RadioButton mBtnOther;
    /**
     * Badge on the tab; mUnreadCount below carries the same number, and onBadgeUpdate shows or
     * hides both together.
     */
    @BindView(R.id.text_badge)
    protected TextView mTextBadge;

    @BindView(R.id.back_image)
    public ImageView mBackImage;
    @BindView(R.id.thumb_image)
    public ImageView mThumbImage;
    @BindView(R.id.text_display_name)
    public TextView mDisplayName;
    @BindView(R.id.text_gender)
    public TextView mGender;
    @BindView(R.id.text_id)
    public TextView mId;
    /**
     * Holds the profile detail; it is made visible only after a successful load and hidden again
     * before a reload.
     */
    @BindView(R.id.layout_detail)
    public LinearLayout mDetail;
    @BindView(R.id.btn_setting)
    public Button mBtnSetting;
    @BindView(R.id.text_living)
    public TextView mLiving;
    @BindView(R.id.text_blood_type)
    public TextView mBloodType;
    @BindView(R.id.text_birthday)
    public TextView mBirthday;
    @BindView(R.id.text_work)
    public TextView mWork;
    @BindView(R.id.text_message)
    public TextView mMessage;
    /**
     * Link rows: every one except support opens StaticActivity with a page name, while support
     * needs the loaded user data.
     */
    @BindView(R.id.text_support)
    protected LinearLayout mLayoutSupport;
    @BindView(R.id.unread_count)
    public TextView mUnreadCount;
    @BindView(R.id.text_tos)
    protected LinearLayout mLayoutTos;
    @BindView(R.id.text_privacy_policy)
    protected LinearLayout mPrivacyPolicy;
    @BindView(R.id.text_sct)
    protected LinearLayout mLayoutSct;
    @BindView(R.id.text_version)
    protected LinearLayout mLayoutVersion;

    // --- Class Classes --- //
    private class MeResponseHandler implements ApiResponse {

        /**
         * {@inheritDoc}
         *
         * @see ApiResponse#onSuccess(AbstractCallPojo)
         */
        @Override
        public void onSuccess(AbstractCallPojo pojo) {
            // ---- Check Display View
            if (mDisplayName == null
                    || mId == null
                    || mGender == null
                    || mLiving == null
                    || mBloodType == null
                    || mBirthday == null
                    || mWork == null
                    || mMessage == null
                    || mBackImage == null
                    || mThumbImage == null
                    || mDetail == null) {
                // The view fields are set to null in onDestroy, so a response that arrives after
                // the screen is gone stops here instead of writing to views.
                sApp.getLog().e("Failure to Api call by Get Me", "Display View is Null");
                return;
            }

            // ---- Set Information to View
            meCallPojo = (MeCallPojo) pojo;
            mDisplayName.setText(meCallPojo.user.displayName);
            mId.setText(getString(R.string.label_id_format, meCallPojo.user.userId));
            mGender.setText(GenderLabels.toGenderStringRes(meCallPojo.user.gender));

            // livingPref is a 1-based number held as a string; for example "13" becomes index 12
            // into Options.PREFECTURES.
            int livingIndex = Integer.valueOf(meCallPojo.user.livingPref) - 1;
            mLiving.setText(Options.PREFECTURES[livingIndex]);
            mBloodType.setText(meCallPojo.user.bloodType);

            String birthday = meCallPojo.user.birthday;
            String age = getString(R.string.label_age_format_tips, meCallPojo.user.age);
            // The age text built from the format resource is appended directly after the birthday.
            mBirthday.setText(birthday + age);

            mWork.setText(meCallPojo.user.work);
            mMessage.setText(meCallPojo.user.message);

            // ---- Set Image to Back Image
            if (!org.apache.commons.lang3.StringUtils.isEmpty(meCallPojo.user.imagePath)) {
                // Reached only for a non-empty path; otherwise both image views keep what the
                // layout gives them. Both images load from the same path but need separate
                // requests, since each one takes its own size and transforms.
                RequestCreator requestCreator = sApp.getPicasso()
                        .load(meCallPojo.user.imagePath);
                requestCreator.resize(500, 500);
                // The back image is scaled to 500 by 500, cropped to 500 by 300 and then blurred.
                requestCreator.transform(new CropTransformation(500, 300));
                requestCreator.transform(new jp.wasabeef.picasso.transformations.BlurTransformation(sApp));
                requestCreator.into(mBackImage);

                // ---- Set Image to Thumb Image
                requestCreator = sApp.getPicasso().load(meCallPojo.user.imagePath);
                // The thumbnail is scaled to 300 by 300 and cut to a circle.
                requestCreator.resize(300, 300);
                requestCreator.transform(new dev.mirazo.library.util.CircleTransform());
                requestCreator.into(mThumbImage);
            }

            // ---- Load Detail
            mDetail.setVisibility(View.VISIBLE);
        }

        /**
         * {@inheritDoc}
         *
         * @see ApiResponse#onError(AbstractCallPojo)
         */
        @Override
        public void onError(AbstractCallPojo pojo) {
            // ---- Error Handling
            switch (pojo.statusCode) {
                // 403 and 503 each open their own screen and close this one; any other code is
                // only logged below, and that logging also runs for these two.
                case 403:
                    startActivity(new Intent(sApp, ForbiddenActivity.class));
                    finish();
                    break;
                case 503:
                    startActivity(new Intent(sApp, MaintenanceActivity.class));
                    finish();
                    break;
                default:
            }
            sApp.getLog().e("Failure to Api call by Get Me", String.format(
                    "[ Status Code - %s : Message - %s ]",
                    pojo.statusCode,
                    pojo.message));
        }

        /**
         * {@inheritDoc}
         *
         * @see ApiResponse#onFailure()
         */
        @Override
        public void onFailure() {
            // Only a toast is shown here; nothing is logged.
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG)
                    .show();
        }

        /**
         * {@inheritDoc}
         *
         * @see ApiResponse#onComplete()
         */
        @Override
        public void onComplete() {
            // Hides the indicator started by setupTabs or by onPostResume before a reload.
            hideProgress();
        }

    }

    // --- Class Methods --- //

    /**
     * Load Me Data
     */
    private void loadMe() {
        // ---- Check Internet Connection
        if (sApp.isNetwork()) {
            // showProgress was already called in setupTabs. When offline, onComplete never runs,
            // so the progress indicator is hidden here.
            mApiManager.getMe(new MeResponseHandler());
        } else {
            // No request is sent, so the views keep their previous contents; a later OK result
            // from the edit screen tries the load again.
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG)
                    .show();
            hideProgress();
        }
    }

    /**
     * Listen Setting Icon Button Event
     */
    private void setupSettingButton() {
        // ---- Init Setting Button
        mBtnSetting.setTypeface(iconFont);
        // The edit screen is started for a result under REQUEST_CODE_ACTION_EDIT_ME, and
        // onPostResume checks that code to decide whether to reload.
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ---- Start EditActivity
                Intent intent = new Intent(sApp, EditActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_ACTION_EDIT_ME);
            }
        });
    }

    /**
     * Setup Tab Positions and Labels
     */
    private void setupTabs() {
        // Progress starts here, before loadMe runs, and is hidden either by onComplete or by
        // loadMe's offline branch.
        showProgress();

        // ---- Listen Tab Event
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is read back from the group: the bold typeface marks the
                // active tab and the flipper shows its page. Any other id leaves both unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.btn_account:
                        mBtnAccount.setTypeface(Typeface.DEFAULT_BOLD);
                        mBtnOther.setTypeface(Typeface.DEFAULT);
                        mViewFlipper.setDisplayedChild(0);
                        break;
                    case R.id.btn_other:
                        mBtnAccount.setTypeface(Typeface.DEFAULT);
                        mBtnOther.setTypeface(Typeface.DEFAULT_BOLD);
                        mViewFlipper.setDisplayedChild(1);
                        break;
                    default:
                        break;
                }
            }
        });

        // ---- Change Default View
        mBtnAccount.setTypeface(Typeface.DEFAULT_BOLD);

        // Only the account tab is bolded at start, matching the flipper's default first child; the
        // listener above runs only once a tab's checked state changes.
        setupSettingButton();
        setupMenuLinks();
    }

    /**
     * Listen Menu Links Event
     */
    private void setupMenuLinks() {
        // ---- Init Support Link Button
        mLayoutSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // meCallPojo is set only after a successful Me call. A tap before that, or after
                // onDestroy, does nothing.
                if (meCallPojo == null) {
                    return;
                }
                // ---- Start MessageActivity
                Intent message = new Intent(sApp, MessageActivity
                        .class);
                // MessageActivity receives the support user's id as a one-element array, together
                // with that chat's id.
                message.putExtra("UserIds", new String[]{meCallPojo.support.userId});
                message.putExtra("ChatId", meCallPojo.support.chatId);
                startActivity(message);
            }
        });

        // ---- Init Tos Link Button
        mLayoutTos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(sApp, StaticActivity.class);
                // StaticActivity picks its page from the page_name extra: tos here, and
                // privacy_policy, sct and version below.
                intent.putExtra("page_name", "tos");
                startActivity(intent);

            }
        });

        // ---- Init Private Policy Link Button
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ---- Start StaticActivity
                Intent intent = new Intent(sApp, StaticActivity.class);
                intent.putExtra("page_name", "privacy_policy");
                startActivity(intent);
            }
        });

        // ---- Init SCT Link Button
        mLayoutSct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ---- Start StaticActivity
                Intent intent = new Intent(sApp, StaticActivity.class);
                intent.putExtra("page_name", "sct");
                startActivity(intent);
            }
        });

        // ---- Init Version Link Button
        mLayoutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ---- Start StaticActivity
                Intent intent = new Intent(sApp, StaticActivity.class);
                intent.putExtra("page_name", "version");
                startActivity(intent);
            }
        });
    }

    // --- AbstractActivity Methods --- //

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBadgeUpdate(Bundle bundle) {
        // A missing supportCount reads as 0, which hides both badges; a count of 3, for example,
        // puts "3" in the tab badge and the unread count and shows both.
        if (bundle.getInt("supportCount") > 0) {
            mTextBadge.setText(String.valueOf(bundle.getInt("supportCount")));
            mUnreadCount.setText(String.valueOf(bundle.getInt("supportCount")));
            mUnreadCount.setVisibility(View.VISIBLE);
            mTextBadge.setVisibility(View.VISIBLE);
        } else {
            mUnreadCount.setVisibility(View.GONE);
            mTextBadge.setVisibility(View.GONE);
        }
    }

    // --- Activity Methods --- //

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_mypage);
        super.onCreate(savedInstanceState);
        blockTouches();

        setTitle("");
        sApp.getLog().acs("Mypage");

        setupMainToolbar(true);
        // setupTabs must run before loadMe, because it starts the progress that the response
        // handler hides.
        setupTabs();

        loadMe();
    }

    @Override
    public void onDestroy() {
        // Clearing these makes late callbacks stop at the null checks in onSuccess and in the
        // support link.
        meCallPojo = null;
        mViewFlipper = null;
        mTab = null;
        mBtnAccount = null;
        mBtnOther = null;
        mBackImage = null;
        mThumbImage = null;
        mDisplayName = null;
        mId = null;
        mGender = null;
        mDetail = null;
        mBtnSetting = null;
        mLiving = null;
        mBloodType = null;
        mBirthday = null;
        mWork = null;
        mMessage = null;
        mLayoutSupport = null;
        mLayoutTos = null;
        mPrivacyPolicy = null;
        mLayoutSct = null;
        mLayoutVersion = null;

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPostResume()
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // ---- Get Activity Result
        if (mActivityResult != null) {
            if (mActivityResult.getRequestCode() == Constants.REQUEST_CODE_ACTION_EDIT_ME) {
                switch (mActivityResult.getResultCode()) {
                    case Constants.REQUEST_CODE_ACTION_RESULT_OK:
                        // ---- Reload User
                        mDetail.setVisibility(View.GONE);
                        showProgress();
                        loadMe();
                        break;
                    default:
                        break;
                }
            }

            mActivityResult = null;
        }
    }

}
