package site.valsario.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.b.a_2;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import site.valsario.R;

public class ChatsActivity_ViewBinding extends AbstractActivity_ViewBinding {
    public ChatsActivity_ViewBinding(ChatsActivity target, View source) {
        super(target, source);
        // Each call looks up the view by id, checks it against the given class and assigns it to
        // the activity field; the quoted text names the field in the library's error messages.
        target.mRecycler = a_2.d(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mSwipeLayout = a_2.d(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    }
}
