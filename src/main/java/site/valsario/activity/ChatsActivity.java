/*
 * Shows a paged list of the user's chats, or forwards straight to MessageActivity when launched
 * with a ChatId extra. loadInitialData builds the request, wires the recycler and the pull layout,
 * and sends the first getChats call. ChatsCallback appends each page to ChatAdapter and stores the
 * returned request key in the shared searchChatsRequest, so the next pull asks for the following
 * page. onDestroy nulls the views and adapter, which is why the callbacks check them before
 * touching the screen.
 */
package site.valsario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.ChatsCallPojo;
import dev.mirazo.library.pojo.request.SearchChatsRequestPojo;
import dev.mirazo.library.system.Constants;

import site.valsario.R;
import site.valsario.adapter.ChatAdapter;

public class ChatsActivity extends AbstractActivity {

    /**
     * Set once the first load has started, so later resumes do not rebuild the list.
     */
    private boolean initialized = false;
    /**
     * Set in onPause and never cleared, so onResume only loads after the screen has been left
     * once, which covers the forwarded launch where onCreate skipped loading.
     */
    private boolean paused = false;
    private String chatId;
    private ChatAdapter chatAdapter;
    /**
     * Reused for every page request; ChatsCallback writes the server's request key into it between
     * calls.
     */
    private SearchChatsRequestPojo searchChatsRequest;
    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;
    @BindView(R.id.swipe_layout)
    protected SwipyRefreshLayout mSwipeLayout;

    private void loadInitialData() {
        if (initialized) {
            return;
        }
        blockTouches();
        setTitle("");
        searchChatsRequest = new SearchChatsRequestPojo();
        sApp.getLog().acs("Chats");
        setupMainToolbar(true);
        setupRecycler();
        fetchChats();
        initialized = true;
    }

    private void setupRecycler() {
        showProgress();
        mRecycler.setHasFixedSize(true);
        chatAdapter = new ChatAdapter(sApp, this);
        mRecycler.setAdapter(chatAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(sApp));
        // Pulling stays off until ChatsCallback sees a full page, so an empty or short first
        // result never offers a further load.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull while the initial progress bar is still shown would send a second request
                // alongside the first, so the spinner is dropped and nothing is fetched.
                if (mProgressbar.getVisibility() == View.VISIBLE) {
                    mSwipeLayout.setRefreshing(false);
                    return;
                }
                // Any pull direction fetches the next page using the stored request key.
                fetchChats();
            }
        });
    }

    private void fetchChats() {
        // With no network no request goes out, so the progress bar from setupRecycler and a pull's
        // spinner are stopped here.
        if (sApp.isNetwork()) {
            mApiManager.getChats(searchChatsRequest, new ChatsCallback());
        } else {
            Toast.makeText(sApp, R.string.label_error_network, Toast.LENGTH_LONG).show();
            mSwipeLayout.setRefreshing(false);
            hideProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chats);
        super.onCreate(savedInstanceState);
        chatId = getIntent().getStringExtra("ChatId");
        // With a ChatId the list is not loaded here; this activity stays beneath MessageActivity
        // and loads its list on the first resume after being paused.
        if (chatId != null) {
            Intent intent = new Intent(sApp, MessageActivity.class);
            intent.putExtra("ChatId", chatId);
            startActivity(intent);
            return;
        }
        loadInitialData();
    }

    @Override
    public void onDestroy() {
        chatId = null;
        searchChatsRequest = null;
        chatAdapter = null;
        mRecycler = null;
        mSwipeLayout = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            loadInitialData();
        }
    }

    private class ChatsCallback implements ApiResponse {
        @Override
        public void onSuccess(AbstractCallPojo result) {
            // The fields are nulled in onDestroy, and a response can still arrive after that.
            if (chatAdapter == null || mSwipeLayout == null) {
                sApp.getLog().e("Failure to Api call by Get Chats", "Display View is Null");
                return;
            }
            ChatsCallPojo chats = (ChatsCallPojo) result;
            // A null key leaves the previous one in place for the next request.
            if (chats.rquestKey != null) {
                searchChatsRequest.setRequestKey(chats.rquestKey);
            }
            chatAdapter.addChats(chats.chats);
            // A full page of 30 means more chats may follow
            boolean hasMore = chats.chats.size() == Constants.REQUEST_LIMIT_CHAT;
            mSwipeLayout.setEnabled(hasMore);
        }

        @Override
        public void onError(AbstractCallPojo result) {
            Intent intent;
            // Only 403 and 503 leave this screen; any other code just disables pulling and is
            // logged.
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
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
            }
            sApp.getLog().e("Failure to Api call by Get Chats", String.format("[ Status Code - %s : Message - %s ]", result.statusCode, result.message));
        }

        @Override
        public void onFailure() {
            Toast.makeText(sApp, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete() {
            // Both the pull spinner and the progress bar are cleared here rather than in each
            // outcome method.
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
            hideProgress();
        }
    }
}
