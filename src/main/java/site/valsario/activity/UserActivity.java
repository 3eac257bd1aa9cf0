/*
 * Shows one user's profile, fetched by the id from the launching intent, and lets the viewer
 * toggle a like for that user. onCreate shows progress, wires listeners, then requests the
 * profile. UserResponse fills the views and stores the result in userInfo, which every listener
 * checks first, so taps before loading do nothing. Like taps go through sendLike, which turns off
 * clickable until LikeResponse completes and redraws the three like buttons from the returned
 * type. Both callbacks move to a forbidden or maintenance screen on status 403 or 503.
 */
package site.valsario.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.labels.GenderLabels;

import butterknife.BindView;

import com.squareup.picasso.RequestCreator;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.SendLikeCallPojo;
import dev.mirazo.library.pojo.call.UserCallPojo;
import dev.mirazo.library.system.Constants;

import site.valsario.R;

public class UserActivity extends AbstractActivity {

    /**
     * Taken from the "UserId" extra and sent unchecked to both the profile and like requests; null
     * if the extra is absent.
     */
    private String userId;
    /**
     * Null until the profile request succeeds; every listener treats null as not ready and ignores
     * the tap.
     */
    private UserCallPojo userInfo;

    @BindView(R.id.thumb_image)
    public ImageView mThumbImage;

    @BindView(R.id.layout_summary)
    public LinearLayout mSummary;

    @BindView(R.id.text_display_name)
    public TextView mDisplayName;

    @BindView(R.id.text_gender)
    public TextView mGender;

    @BindView(R.id.layout_detail)
    public LinearLayout mDetail;

    @BindView(R.id.btn_setting)
    public Button mBtnSetting;

    @BindView(R.id.btn_like)
    public Button mBtnLike;

    @BindView(R.id.btn_liked)
    public Button mBtnLiked;

    @BindView(R.id.btn_liker)
    public Button mBtnLiker;

    @BindView(R.id.text_liked)
    public TextView mTextLiked;

    @BindView(R.id.text_liker)
    public LinearLayout mLayoutLiker;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout before the superclass onCreate, so the views exist when it runs.
        setContentView(R.layout.activity_user);
        super.onCreate(savedInstanceState);

        blockTouches();
        setTitle("");
        userId = getIntent().getStringExtra("UserId");
        sApp.getLog().acs(String.format("User [ Target : %s ]", userId));
        setupBackToolbar();
        setupClickListeners();
        loadUser();
    }

    private void loadUser() {
        // When offline, a toast is shown and the progress started in setupClickListeners is hidden.
        if (sApp.isNetwork()) {
            mApiManager.getUser(userId, new UserResponse());
        } else {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    }

    private void setupClickListeners() {
        // Progress starts here and stays up until the profile request completes or loadUser finds
        // no network.
        showProgress();

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) return;
                Intent intent = new Intent(sApp, MessageActivity.class);
                // The target goes to the message screen as a one-element id array together with
                // the profile's chat id.
                intent.putExtra("UserIds", new String[]{userInfo.userId});
                intent.putExtra("ChatId", userInfo.chatId);
                startActivity(intent);
            }
        });

        mThumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) return;
                Intent intent = new Intent(sApp, ImageActivity.class);
                intent.putExtra("image_path", userInfo.imagePath);
                startActivity(intent);
            }
        });

        mBtnSetting.setTypeface(iconFont);
        mBtnLike.setTypeface(iconFont);
        // All three like buttons send the same request; which one is visible only reflects the
        // current like state.
        mBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) return;
                sendLike();
            }
        });

        mBtnLiked.setTypeface(iconFont);
        mBtnLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) return;
                sendLike();
            }
        });

        mBtnLiker.setTypeface(iconFont);
        mBtnLiker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) return;
                sendLike();
            }
        });
    }


    private void sendLike() {
        // Offline taps only show a toast; clickable and the progress indicator are left untouched.
        if (!sApp.isNetwork()) {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
        } else {
            // clickable stays false until LikeResponse.onComplete restores it along with hiding
            // the progress.
            clickable = false;
            showProgress();
            mApiManager.sendLike(userId, new LikeResponse());
        }
    }

    private class UserResponse implements ApiResponse {

        @Override
        public void onComplete() {
            // Hides the progress started in setupClickListeners.
            hideProgress();
        }

        @Override
        public void onError(AbstractCallPojo callPojo) {
            Intent intent;
            // Only 403 and 503 are handled, each replacing this screen with a status screen; any
            // other code leaves the screen as it is.
            switch (callPojo.statusCode) {
                case 403:
                    intent = new Intent(sApp, ForbiddenActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 503:
                    intent = new Intent(sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(AbstractCallPojo callPojo) {
            UserCallPojo userCall = (UserCallPojo) callPojo;

            setTitle(userCall.displayName);
            userInfo = userCall;
            int color;
            // At or below API 23 the colour is read through Resources, otherwise through
            // Context.getColor; the two branches also read different colour resources
            // (user_layout_summary_* versus gender_*).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                color = (userInfo.gender == Constants.GENDER_TYPE_MALE) ? getResources().getColor(R.color.user_layout_summary_male) : getResources().getColor(R.color.user_layout_summary_female);
            } else {
                color = (userInfo.gender == Constants.GENDER_TYPE_MALE) ? sApp.getColor(R.color.gender_male) : sApp.getColor(R.color.gender_female);
            }
            mSummary.setBackgroundColor(color);
            mDisplayName.setText(userInfo.displayName);
            mGender.setText(GenderLabels.toGenderStringRes(userInfo.gender));

            mLiving.setText(userInfo.livingPref);
            mBloodType.setText(userInfo.bloodType);
            String birthday = userInfo.birthday;
            // The formatted age tip is appended straight after the birthday string; no separator
            // is added here.
            String age = getString(R.string.label_age_format_tips, userInfo.age);
            mBirthday.setText(birthday + age);
            mWork.setText(userInfo.work);
            mMessage.setText(userInfo.message);

            RequestCreator requestCreator = sApp.getPicasso().load(userInfo.imagePath);
            // centerCrop needs a target size, which resize(500, 500) supplies, so the image is
            // cropped to fill that square.
            requestCreator.resize(500, 500);
            requestCreator.centerCrop();
            requestCreator.into(mThumbImage);

            mDetail.setVisibility(View.VISIBLE);
            mFloatingActionButton.setVisibility(View.VISIBLE);
            // Both flags show the liker button plus the liker layout, and likeFlag alone shows the
            // liked button. Anything else, including likedFlag alone, shows the plain like button.
            // For example, likeFlag=false with likedFlag=true shows mBtnLike and, below,
            // mTextLiked.
            if (userInfo.likeFlag && userInfo.likedFlag) {
                mBtnLike.setVisibility(View.GONE);
                mBtnLiked.setVisibility(View.GONE);
                mBtnLiker.setVisibility(View.VISIBLE);
                mLayoutLiker.setVisibility(View.VISIBLE);
            } else if (userInfo.likeFlag) {
                mBtnLike.setVisibility(View.GONE);
                mBtnLiked.setVisibility(View.VISIBLE);
                mBtnLiker.setVisibility(View.GONE);
            } else {
                mBtnLike.setVisibility(View.VISIBLE);
                mBtnLiked.setVisibility(View.GONE);
                mBtnLiker.setVisibility(View.GONE);
            }
            // mTextLiked is only ever made visible, never hidden, in this class.
            if (userInfo.likedFlag) {
                mTextLiked.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks for sendLike, routing 403 and 503 the same way as UserResponse.
     */
    private class LikeResponse implements ApiResponse {

        @Override
        public void onComplete() {
            // Re-enables clicks turned off in sendLike and hides its progress.
            clickable = true;
            hideProgress();
        }

        @Override
        public void onError(AbstractCallPojo callPojo) {
            Intent intent;
            switch (callPojo.statusCode) {
                case 403:
                    intent = new Intent(sApp, ForbiddenActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 503:
                    intent = new Intent(sApp, MaintenanceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(AbstractCallPojo callPojo) {
            SendLikeCallPojo sendLikeCall = (SendLikeCallPojo) callPojo;

            // The returned type decides the new state, and the likedFlag kept from the profile
            // load picks between the liker and liked layouts.
            if (sendLikeCall.type.equals("insert")) {
                if (userInfo.likedFlag) {
                    mBtnLike.setVisibility(View.GONE);
                    mBtnLiked.setVisibility(View.GONE);
                    mBtnLiker.setVisibility(View.VISIBLE);
                    mLayoutLiker.setVisibility(View.VISIBLE);
                } else {
                    mBtnLike.setVisibility(View.GONE);
                    mBtnLiked.setVisibility(View.VISIBLE);
                    mBtnLiker.setVisibility(View.GONE);
                }
            } else {
                // Any type other than "insert" returns to the plain like button and also hides the
                // liker layout.
                mBtnLike.setVisibility(View.VISIBLE);
                mBtnLiked.setVisibility(View.GONE);
                mBtnLiker.setVisibility(View.GONE);
                mLayoutLiker.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onDestroy() {
        // Every bound view and the loaded profile are cleared before the superclass teardown runs.
        userId = null;
        userInfo = null;
        mThumbImage = null;
        mSummary = null;
        mDisplayName = null;
        mGender = null;
        mDetail = null;
        mBtnSetting = null;
        mBtnLike = null;
        mBtnLiked = null;
        mBtnLiker = null;
        mTextLiked = null;
        mLayoutLiker = null;
        mLiving = null;
        mBloodType = null;
        mBirthday = null;
        mWork = null;
        mMessage = null;
        super.onDestroy();
    }
}
