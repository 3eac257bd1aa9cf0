/*
 * Requests users with filter values taken from the starting intent and shows them in a grid or a
 * list, with liking from the rows. onCreate builds the search request, calls setupViews, then
 * loads the first page. Each successful reply stores its request key in the request and adds its
 * users to the adapter. Pull-to-refresh is enabled only after a full page. Two floating buttons
 * swap grid and list by rebuilding the adapter with the users it already holds. likeUser takes a
 * user id and row, blocks clicks until the reply's onComplete, and the reply flips that row's like
 * flag.
 */
package site.valsario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonObject;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.SendLikeCallPojo;
import dev.mirazo.library.pojo.call.UsersCallPojo;
import dev.mirazo.library.pojo.request.SearchUsersRequestPojo;
import dev.mirazo.library.system.Constants;

import java.util.ArrayList;

import site.valsario.R;
import site.valsario.adapter.HomeAdapter;

public class HomeActivity extends site.valsario.activity.AbstractActivity {
    /**
     * Replaced on each grid/list switch and set to null in onDestroy; the reply handlers take a
     * null adapter to mean the screen is gone.
     */
    private HomeAdapter adapter;
    // 1: grid, 2: list
    private static byte listType;
    /**
     * Filled once in onCreate; the request key from each users reply is stored here, so the next
     * getUsers call sends it back.
     */
    private SearchUsersRequestPojo searchRequest;
    /**
     * Row of the latest likeUser call, read back by SendLikeResponse when the reply arrives.
     */
    private int position;

    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;

    @BindView(R.id.swipe_layout)
    protected SwipyRefreshLayout mSwipeLayout;

    @BindView(R.id.fab_sub)
    protected FloatingActionButton mSubFloatingActionButton;

    /**
     * Sends the current searchRequest, including any stored request key, with a new
     * GetUsersResponse to handle the reply.
     */
    private void loadUsers() {
        // Offline, nothing is requested, so the progress shown by setupViews and a pull's spinner
        // are stopped here.
        if (sApp.isNetwork()) {
            mApiManager.getUsers(searchRequest, new GetUsersResponse());
        } else {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            mSwipeLayout.setRefreshing(false);
            hideProgress();
        }
    }

    private void setupViews() {
        // Progress stays visible until the first load finishes, or until the offline branch of
        // loadUsers hides it; while it shows, the refresh and both buttons do nothing.
        showProgress();

        mRecycler.setHasFixedSize(true);
        setupAdapter();

        // Pull-to-refresh stays off until a reply brings a full page.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A load is already running while progress shows, so the pull only stops its
                // spinner instead of sending a second request.
                if (mProgressbar.getVisibility() == View.VISIBLE) {
                    mSwipeLayout.setRefreshing(false);
                    return;
                }

                loadUsers();
            }
        });

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProgressbar.getVisibility() == View.VISIBLE) return;

                // Switching to list rebuilds the adapter with the loaded users, then swaps the
                // buttons so only the one leading back to grid shows.
                listType = 2;
                setupAdapter();
                mSubFloatingActionButton.setVisibility(View.VISIBLE);
                mFloatingActionButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        mSubFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProgressbar.getVisibility() == View.VISIBLE) return;

                // Reverse of the handler above: back to grid, leaving only the main button
                // visible.
                listType = 1;
                setupAdapter();
                mFloatingActionButton.setVisibility(View.VISIBLE);
                mSubFloatingActionButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        FloatingActionButton fab;

        // The starting button state follows the listType read in onCreate. In grid mode only the
        // main button shows; in any other mode only the sub button does.
        if (listType == 1) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
            fab = mSubFloatingActionButton;
        } else {
            mSubFloatingActionButton.setVisibility(View.VISIBLE);
            fab = mFloatingActionButton;
        }

        fab.setVisibility(View.GONE);
    }

    // Rebuilds the adapter for the current list type, keeping the users already loaded
    private void setupAdapter() {
        // Empty on the first call, when no adapter exists yet.
        ArrayList users = new ArrayList<>();

        if (adapter != null) {
            users = adapter.getUsers();
        }

        adapter = new HomeAdapter(sApp, this);
        // listType is static, so the view type is whatever onCreate or the last button press set.
        adapter.setViewType(listType);
        adapter.addUsers(users);

        mRecycler.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager;

        // A value of 1 gets a grid of 3 columns; any other value, including a ListType extra of 0,
        // gets a single-column list.
        if (listType == 1) {
            layoutManager = new GridLayoutManager(sApp, 3);
        } else {
            layoutManager = new LinearLayoutManager(sApp);
        }

        mRecycler.setLayoutManager(layoutManager);
    }

    private void sendLike(String targetId) {
        mApiManager.sendLike(targetId, new SendLikeResponse());
    }

    /**
     * Offline, only a toast is shown and clickable and the progress view are left unchanged.
     */
    public void likeUser(String targetId, int position) {
        if (!sApp.isNetwork()) {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            return;
        }

        // clickable is restored and progress hidden in SendLikeResponse.onComplete.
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
        super.setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        super.setupToolbar(false);
        setTitle("");

        searchRequest = new SearchUsersRequestPojo();
        Intent intent = getIntent();

        // Each missing extra defaults to 0.
        searchRequest.setMale(intent.getIntExtra("Male", 0));
        searchRequest.setFemale(intent.getIntExtra("Female", 0));
        searchRequest.setMinAge(intent.getIntExtra("MinAge", 0));
        searchRequest.setMaxAge(intent.getIntExtra("MaxAge", 0));
        searchRequest.setLivingPref(intent.getIntExtra("LivingPref", 0));
        searchRequest.setSearch(intent.getIntExtra("Search", 0));

        // Stored in the static listType, which all instances of this class share; a missing extra
        // means grid (1).
        listType = intent.getByteExtra("ListType", (byte) 1);

        sApp.getLog().acs("Home");

        super.setupMainToolbar(true);
        setupViews();
        // setupViews must run first, because the users reply adds to the adapter it creates and
        // loadUsers' offline branch hides the progress it shows.
        loadUsers();
    }

    @Override
    public void onDestroy() {
        // Clearing these lets late API callbacks see that the screen is gone: GetUsersResponse
        // checks adapter and mSwipeLayout, and SendLikeResponse checks adapter.
        searchRequest = null;
        adapter = null;
        mRecycler = null;
        mSwipeLayout = null;
        mSubFloatingActionButton = null;
        super.onDestroy();
    }

    private class GetUsersResponse implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            // A reply that arrives after onDestroy finds these null and is only logged.
            if (adapter == null || mSwipeLayout == null) {
                sApp.getLog().e("Failure to Api call by Get Users", "Display View is Null");
                return;
            }

            UsersCallPojo res = (UsersCallPojo) result;

            // A reply without a key leaves the earlier key in place for the next request.
            if (res.rquestKey != null) {
                searchRequest.setRequestKey(res.rquestKey);
            }

            adapter.addUsers(res.users);
            // A full page of 30 means more users may follow
            mSwipeLayout.setEnabled(res.users.size() == Constants.REQUEST_LIMIT_USERS);
        }

        @Override
        public void onError(AbstractCallPojo result) {
            // 503 opens the maintenance screen and 403 the forbidden screen, each finishing this
            // one; any other code is only logged.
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

            // Runs after finish() too, and after onDestroy has cleared mSwipeLayout for a late reply.
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
            }

            sApp.getLog().e("Failure to Api call by Get Users", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            // Only a toast; pull-to-refresh keeps whatever enabled state it had.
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

    private class SendLikeResponse implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            // No row is touched once onDestroy has nulled the adapter.
            if (adapter == null) {
                sApp.getLog().e("Failure to Api call by Send Like", "Display View is Null");
                return;
            }

            SendLikeCallPojo res = (SendLikeCallPojo) result;
            // The row saved by likeUser is marked liked when the reply type is "insert", and
            // unmarked for any other type.
            adapter.updateLikeFlag(position, res.type.equals("insert"));
        }

        @Override
        public void onError(AbstractCallPojo result) {
            // Same routing as in GetUsersResponse.onError; there is no refresh state to reset
            // here.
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
