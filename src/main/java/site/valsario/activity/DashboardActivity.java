/*
 * Builds the home screen: the user's profile card, a support badge, navigation tiles and up to
 * five recommended profiles. onCreate wires the tiles, shows progress and calls getMe. Only on
 * success does MeCallback fill the profile, set the opposite-gender filter on searchUsersRequest
 * and call getUsers, whose UsersCallback fills the recommendation images. The loaded profile in me
 * is shared with the contact button. A successful return from EditActivity triggers a fresh getMe
 * in onPostResume, and onDestroy nulls the views that the callbacks check before drawing.
 */
package site.valsario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.squareup.picasso.RequestCreator;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.MeCallPojo;
import dev.mirazo.library.pojo.call.UsersCallPojo;
import dev.mirazo.library.pojo.request.SearchUsersRequestPojo;
import dev.mirazo.library.system.Constants;

import site.valsario.R;

public class DashboardActivity extends AbstractActivity {

    /**
     * Kept so the recommendation click listeners read the latest list at tap time.
     */
    private UsersCallPojo users;
    /**
     * Null until MeCallback succeeds; the contact button reads the support user and chat ids from
     * it.
     */
    private MeCallPojo me;
    /**
     * Created empty in onCreate; MeCallback sets one gender flag on it before requesting users.
     */
    private SearchUsersRequestPojo searchUsersRequest;
    @BindView(R.id.text_badge)
    public TextView mTextBadge;
    @BindView(R.id.text_point)
    protected TextView mTextPoint;
    @BindView(R.id.text_nickname)
    protected TextView mTextNickname;
    @BindView(R.id.text_location)
    protected TextView mTextLocation;
    @BindView(R.id.btn_edit)
    protected Button mBtnEdit;
    @BindView(R.id.img_thumb)
    protected ImageView mImageThumb;
    @BindView(R.id.layout_chat)
    protected ConstraintLayout mLayoutChat;
    @BindView(R.id.layout_favorite)
    protected ConstraintLayout mLayoutFavorite;
    @BindView(R.id.layout_search)
    protected ConstraintLayout mLayoutSearch;
    @BindView(R.id.layout_charge)
    protected ConstraintLayout mLayoutCharge;
    @BindView(R.id.btn_contact)
    protected Button mBtnContact;
    @BindView(R.id.img_recommend01)
    protected ImageView mImgRecommend01;
    @BindView(R.id.img_recommend02)
    protected ImageView mImgRecommend02;
    @BindView(R.id.img_recommend03)
    protected ImageView mImgRecommend03;
    @BindView(R.id.img_recommend04)
    protected ImageView mImgRecommend04;
    @BindView(R.id.img_recommend05)
    protected ImageView mImgRecommend05;

    /**
     * Without network no callback will run, so the progress bar shown by setupMenuButtons or
     * onPostResume is hidden here.
     */
    private void fetchMe() {
        if (sApp.isNetwork()) {
            mApiManager.getMe(new MeCallback());
        } else {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    }

    /**
     * Called only from MeCallback.onSuccess, so it always runs after the gender filter is set.
     */
    private void fetchUsers() {
        if (sApp.isNetwork()) {
            mApiManager.getUsers(searchUsersRequest, new UsersCallback());
        } else {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    private void setupMenuButtons() {
        // The progress bar raised here is lowered by the getMe or getUsers callbacks, or by
        // fetchMe when offline.
        showProgress();
        ((TextView) mLayoutChat.findViewById(R.id.ic_btn_chat)).setTypeface(iconFont);
        // The chat, favorite and charge tiles finish the dashboard, so going back from them does
        // not return here.
        mLayoutChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sApp, ChatsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ((TextView) mLayoutFavorite.findViewById(R.id.ic_btn_favorite)).setTypeface(iconFont);
        mLayoutFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sApp, LikesActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ((TextView) mLayoutSearch.findViewById(R.id.ic_btn_search)).setTypeface(iconFont);
        mLayoutSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sApp, SearchActivity.class);
                // NO_HISTORY keeps the search screen off the back stack, and the dashboard is not
                // finished, so leaving search lands back here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
        ((TextView) mLayoutCharge.findViewById(R.id.ic_btn_charge)).setTypeface(iconFont);
        mLayoutCharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sApp, PurchasesActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mBtnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This request code is what onPostResume matches to reload the profile.
                startActivityForResult(new Intent(sApp, EditActivity.class), Constants.REQUEST_CODE_ACTION_EDIT_ME);
            }
        });
        mBtnEdit.setSelected(true);
        mBtnContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This depends on me being loaded; a tap before MeCallback succeeds does nothing.
                if (me == null) {
                    return;
                }
                Intent intent = new Intent(sApp, MessageActivity.class);
                intent.putExtra("UserIds", new String[]{me.support.userId});
                intent.putExtra("ChatId", me.support.chatId);
                startActivity(intent);
            }
        });
        mBtnContact.setSelected(true);
    }

    @Override
    public void onBadgeUpdate(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so an absent or zero count hides the badge,
        // while a count of 3 shows "3".
        if (bundle.getInt("supportCount") > 0) {
            mTextBadge.setText(String.valueOf(bundle.getInt("supportCount")));
            mTextBadge.setVisibility(View.VISIBLE);
            return;
        }
        mTextBadge.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The dashboard has no common menu, but its support badge follows the same broadcasts.
        setupBadges(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dashboard);
        super.onCreate(savedInstanceState);
        blockTouches();
        // Must exist before fetchMe, because MeCallback writes the gender filter into it.
        searchUsersRequest = new SearchUsersRequestPojo();
        sApp.getLog().acs("Dashboard");
        setupToolbar(false);
        setupMenuButtons();
        fetchMe();
    }

    @Override
    public void onDestroy() {
        // The nulls below are what the callbacks' null checks detect when a response lands after
        // destruction.
        super.onDestroy();
        me = null;
        mImageThumb = null;
        mTextNickname = null;
        mTextLocation = null;
        mBtnEdit = null;
        mLayoutChat = null;
        mLayoutFavorite = null;
        mLayoutSearch = null;
        mLayoutCharge = null;
        mBtnContact = null;
        mImgRecommend01 = null;
        mImgRecommend02 = null;
        mImgRecommend03 = null;
        mImgRecommend04 = null;
        mImgRecommend05 = null;
        mTextBadge = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mActivityResult != null) {
            // Reload the profile after the edit screen reports a change
            if (mActivityResult.getRequestCode() == Constants.REQUEST_CODE_ACTION_EDIT_ME
                    && mActivityResult.getResultCode() == Constants.REQUEST_CODE_ACTION_RESULT_OK) {
                showProgress();
                fetchMe();
            }
            // Cleared so each stored result is handled once, including results for other request
            // codes.
            mActivityResult = null;
        }
    }

    private class MeCallback implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            // Only these two views are checked as the sign that onDestroy has run.
            if (mTextNickname == null || mTextLocation == null) {
                sApp.getLog().e("Failure to Api call by Get Me", "Display View is Null");
                return;
            }

            me = (MeCallPojo) result;
            mTextNickname.setText(me.user.displayName);
            // livingPref is 1-based
            int pref = Integer.parseInt(me.user.livingPref) - 1;
            mTextLocation.setText(app.options.Options.PREFECTURES[pref]);
            // Formats with the default locale's grouping, e.g. 12345 as "12,345" in an English
            // locale.
            mTextPoint.setText(java.text.NumberFormat.getNumberInstance().format(me.point));
            // With no image path the thumbnail is left as it was; otherwise it is fetched at 50×50
            // and passed through CircleTransform.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(me.user.imagePath)) {
                RequestCreator rc = sApp.getPicasso().load(me.user.imagePath);
                rc.resize(50, 50);
                rc.transform(new dev.mirazo.library.util.CircleTransform());
                rc.into(mImageThumb);
            }

            // A male user is shown women and anyone else men; the users request is chained here so
            // it never runs before the profile is known.
            if (me.user.gender == Constants.GENDER_TYPE_MALE) {
                searchUsersRequest.setFemale(1);
            } else {
                searchUsersRequest.setMale(1);
            }
            fetchUsers();
        }

        @Override
        public void onError(AbstractCallPojo result) {
            Intent intent;
            switch (result.statusCode) {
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
            sApp.getLog().e("Failure to Api call by Get Me", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete() {
            // Hides the progress bar when getMe ends; the recommendation images can still be
            // loading after that.
            hideProgress();
        }
    }

    private class UsersCallback implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            // Only the first slot is checked; onDestroy nulls all five together.
            if (mImgRecommend01 == null) {
                sApp.getLog().e("Failure to Api call by Get Users", "Display View is Null");
                return;
            }
            users = (UsersCallPojo) result;
            // Only as many recommendation slots as there are users, up to five, become visible;
            // the slots of missing or null entries are hidden.
            if (users.users.size() > 0 && users.users.get(0) != null) {
                // Picasso fetches asynchronously and scales the image to 100×100 before drawing it
                // into the slot.
                RequestCreator rc = sApp.getPicasso().load(users.users.get(0).imagePath);
                rc.resize(100, 100);
                rc.into(mImgRecommend01);
                mImgRecommend01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(sApp, UserActivity.class);
                        // The list is read again on tap, so a later users response changes which
                        // profile opens.
                        intent.putExtra("UserId", users.users.get(0).userId);
                        startActivity(intent);
                    }
                });
                mImgRecommend01.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the other images do
                // not shift.
                mImgRecommend01.setVisibility(View.INVISIBLE);
            }
            if (users.users.size() > 1 && users.users.get(1) != null) {
                RequestCreator rc = sApp.getPicasso().load(users.users.get(1).imagePath);
                rc.resize(100, 100);
                rc.into(mImgRecommend02);
                mImgRecommend02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(sApp, UserActivity.class);
                        intent.putExtra("UserId", users.users.get(1).userId);
                        startActivity(intent);
                    }
                });
                mImgRecommend02.setVisibility(View.VISIBLE);
            } else {
                mImgRecommend02.setVisibility(View.INVISIBLE);
            }
            if (users.users.size() > 2 && users.users.get(2) != null) {
                RequestCreator rc = sApp.getPicasso().load(users.users.get(2).imagePath);
                rc.resize(100, 100);
                rc.into(mImgRecommend03);
                mImgRecommend03.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(sApp, UserActivity.class);
                        intent.putExtra("UserId", users.users.get(2).userId);
                        startActivity(intent);
                    }
                });
                mImgRecommend03.setVisibility(View.VISIBLE);
            } else {
                mImgRecommend03.setVisibility(View.INVISIBLE);
            }
            // With a response of three users, slots four and five fail the size check and are
            // hidden.
            if (users.users.size() > 3 && users.users.get(3) != null) {
                RequestCreator rc = sApp.getPicasso().load(users.users.get(3).imagePath);
                rc.resize(100, 100);
                rc.into(mImgRecommend04);
                mImgRecommend04.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(sApp, UserActivity.class);
                        intent.putExtra("UserId", users.users.get(3).userId);
                        startActivity(intent);
                    }
                });
                mImgRecommend04.setVisibility(View.VISIBLE);
            } else {
                mImgRecommend04.setVisibility(View.INVISIBLE);
            }
            if (users.users.size() > 4 && users.users.get(4) != null) {
                RequestCreator rc = sApp.getPicasso().load(users.users.get(4).imagePath);
                rc.resize(100, 100);
                rc.into(mImgRecommend05);
                mImgRecommend05.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(sApp, UserActivity.class);
                        intent.putExtra("UserId", users.users.get(4).userId);
                        startActivity(intent);
                    }
                });
                mImgRecommend05.setVisibility(View.VISIBLE);
            } else {
                mImgRecommend05.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(AbstractCallPojo result) {
            // Same routing as MeCallback: 403 and 503 leave the dashboard, and any other code is
            // logged with its status and message.
            Intent intent;
            switch (result.statusCode) {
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
            sApp.getLog().e("Failure to Api call by Get Users", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            // Only a toast is shown; the recommendation slots keep whatever they showed before.
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete() {
            // Hides the progress bar again once the chained users request ends.
            hideProgress();
        }
    }
}
