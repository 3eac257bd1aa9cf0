/*
 * Lists users of one of three types, chosen by a three-button tab, and lets the user like one from
 * the list. onCreate builds an empty search request and calls setupViews, which opens on the
 * second tab, then loads the first page. Each request sends the current tab type and any request
 * key from the previous reply. Changing tab clears the adapter and the key, bumps a tab counter
 * and reloads; a reply whose captured counter no longer matches is ignored. Pull-to-refresh is
 * enabled only after a full page, and a successful like removes that row.
 */
package site.valsario.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonObject;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.LikesCallPojo;
import dev.mirazo.library.pojo.request.SearchLikesRequestPojo;
import dev.mirazo.library.system.Constants;

import site.valsario.R;
import site.valsario.adapter.LikeAdapter;

public class LikesActivity extends site.valsario.activity.AbstractActivity {
    // 1: like, 2: liked, 3: liker
    private static int likesType;
    /**
     * Row of the latest likeUser call; the like reply removes this row.
     */
    private int position;
    /**
     * Cancelled and cleared on a tab change when set.
     */
    private retrofit2.Call<LikesCallPojo> likesCall;
    /**
     * Counts the tab changes; a page requested before the latest change is dropped on arrival.
     */
    private int likesTab;

    private LikeAdapter adapter;
    /**
     * Created empty in onCreate; holds the tab type and the request key from the latest accepted
     * reply.
     */
    private SearchLikesRequestPojo searchRequest;

    @BindView(R.id.tab)
    protected RadioGroup mTab;

    @BindView(R.id.btn_like)
    protected RadioButton mBtnLike;

    @BindView(R.id.btn_liked)
    protected RadioButton mBtnLiked;

    @BindView(R.id.btn_liker)
    protected RadioButton mBtnLiker;

    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;

    @BindView(R.id.swipe_layout)
    protected SwipyRefreshLayout mSwipeLayout;

    private void loadLikes() {
        // The type is read from the static likesType on every call, so a pull-to-refresh asks for
        // the tab currently shown.
        searchRequest.setType(likesType);
        mApiManager.getLikes(searchRequest, new GetLikesResponse());
    }

    private void setupViews() {
        // Progress stays until the first load's reply completes; while it shows, pull-to-refresh
        // does nothing.
        showProgress();

        // Opens on type 2, matching the bold second button set below; the tab listener changes it
        // later.
        likesType = 2;
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // An id matching none of the three buttons leaves likesType and the typefaces
                // unchanged, but the list is still cleared and reloaded.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btn_like:
                        likesType = 1;
                        mBtnLike.setTypeface(Typeface.DEFAULT_BOLD);
                        mBtnLiked.setTypeface(Typeface.DEFAULT);
                        mBtnLiker.setTypeface(Typeface.DEFAULT);
                        break;
                    case R.id.btn_liked:
                        likesType = 2;
                        mBtnLike.setTypeface(Typeface.DEFAULT);
                        mBtnLiked.setTypeface(Typeface.DEFAULT_BOLD);
                        mBtnLiker.setTypeface(Typeface.DEFAULT);
                        break;
                    case R.id.btn_liker:
                        likesType = 3;
                        mBtnLike.setTypeface(Typeface.DEFAULT);
                        mBtnLiked.setTypeface(Typeface.DEFAULT);
                        mBtnLiker.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                }

                // A pending call for the old tab is cancelled, or its page dropped on arrival, so
                // its users do not mix into the new list.
                if (likesCall != null) {
                    likesCall.cancel();
                    likesCall = null;
                }
                // Example: a request sent at counter 0 is still pending when the tab changes. The
                // counter becomes 1 and the new request captures 1, so when the old reply arrives
                // its 0 no longer matches and its users are not added.
                likesTab++;

                adapter.clear();
                // The first request for the new tab carries no key from the old one.
                searchRequest.setRequestKey(null);

                // Progress shows during the reload, which also blocks pull-to-refresh until it
                // completes.
                showProgress();
                loadLikes();
            }
        });

        mBtnLiked.setTypeface(Typeface.DEFAULT_BOLD);

        mRecycler.setHasFixedSize(true);
        adapter = new LikeAdapter(sApp, this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(sApp));

        // Off until a full page arrives.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Offline, the refresh spinner is stopped and nothing is requested.
                if (!sApp.isNetwork()) {
                    Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
                    mSwipeLayout.setRefreshing(false);
                    return;
                }

                // A load is already running while progress shows, so the pull only stops its
                // spinner.
                if (mProgressbar.getVisibility() == View.VISIBLE) {
                    mSwipeLayout.setRefreshing(false);
                    return;
                }

                loadLikes();
            }
        });
    }

    private void sendLike(String targetId) {
        mApiManager.sendLike(targetId, new LikesSendLikeResponse());
    }

    /**
     * Offline, only a toast is shown. Otherwise clicks are blocked and progress shown until
     * LikesSendLikeResponse.onComplete.
     */
    public void likeUser(String targetId, int position) {
        if (!sApp.isNetwork()) {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            return;
        }

        this.clickable = false;
        this.position = position;

        showProgress();

        JsonObject params = new JsonObject();
        params.addProperty("TargetId", targetId);
        sApp.getLog().act("SendLike", params);

        sendLike(targetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the view tree already exists when
        // that method's setup executes.
        super.setContentView(R.layout.activity_likes);
        super.onCreate(savedInstanceState);
        super.setupToolbar(false);

        setTitle("");
        searchRequest = new SearchLikesRequestPojo();

        sApp.getLog().acs("Likes");
        super.setupMainToolbar(true);
        setupViews();
        // setupViews must run first, since the likes reply adds to the adapter it creates.
        loadLikes();
    }

    @Override
    public void onDestroy() {
        // Nulled so late replies can see the screen is gone: both response classes check adapter,
        // and GetLikesResponse's onError and onComplete check mSwipeLayout.
        adapter = null;
        searchRequest = null;
        mTab = null;
        mBtnLike = null;
        mBtnLiked = null;
        mBtnLiker = null;
        mRecycler = null;
        mSwipeLayout = null;
        super.onDestroy();
    }

    private class GetLikesResponse implements ApiResponse {
        /**
         * Captured when the response object is built, that is, when loadLikes sends the request.
         */
        private final int tab = likesTab;

        @Override
        public void onSuccess(AbstractCallPojo result) {
            // A reply after onDestroy, or for a tab left since, is dropped.
            if (adapter == null || tab != likesTab) {
                return;
            }
            LikesCallPojo res = (LikesCallPojo) result;

            // A reply without a key leaves the earlier key for the next request.
            if (res.rquestKey != null) {
                searchRequest.setRequestKey(res.rquestKey);
            }

            adapter.addUsers(res.users);
            // A full page of 30 means more users may follow
            mSwipeLayout.setEnabled(res.users.size() == Constants.REQUEST_LIMIT_LIKES);
        }

        @Override
        public void onError(AbstractCallPojo result) {
            // 503 opens the maintenance screen and 403 the forbidden screen, each finishing this
            // one; other codes are only logged. Pull-to-refresh is turned off for every error.
            switch (result.statusCode) {
                case 503:
                    Intent maintenance = new Intent(sApp, MaintenanceActivity.class);
                    startActivity(maintenance);
                    finish();
                    break;
                case 403:
                    Intent forbidden = new Intent(sApp, ForbiddenActivity.class);
                    startActivity(forbidden);
                    finish();
                    break;
            }

            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
            }

            sApp.getLog().e("Failure to Api call by Get Likes", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete() {
            // Null when the reply comes after onDestroy.
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }

            hideProgress();
        }
    }

    private class LikesSendLikeResponse implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            if (adapter == null) {
                sApp.getLog().e("Failure to Api call by Send Like", "Display View is Null");
                return;
            }
            // Removes the row saved by likeUser without reading the reply, then notifies the whole
            // data set as changed.
            adapter.removeUser(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(AbstractCallPojo result) {
            // Same routing as in GetLikesResponse.onError, without the refresh reset.
            switch (result.statusCode) {
                case 503:
                    Intent maintenance = new Intent(sApp, MaintenanceActivity.class);
                    startActivity(maintenance);
                    finish();
                    break;
                case 403:
                    Intent forbidden = new Intent(sApp, ForbiddenActivity.class);
                    startActivity(forbidden);
                    finish();
                    break;
            }

            sApp.getLog().e("Failure to Api call by Send Like", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure2, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete() {
            // Re-enables the clicks blocked by likeUser.
            clickable = true;
            hideProgress();
        }
    }
}
