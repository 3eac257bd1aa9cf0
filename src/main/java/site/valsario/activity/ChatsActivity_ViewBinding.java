/*
 * Fills ChatsActivity's recycler and pull-layout fields from the inflated view once the superclass
 * binding has run.
 */
package site.valsario.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import site.valsario.R;

public class ChatsActivity_ViewBinding extends AbstractActivity_ViewBinding {
    public ChatsActivity_ViewBinding(ChatsActivity target, View source) {
        super(target, source);
        // Fails when the id is absent from the layout or has the wrong view type.
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    }
}
