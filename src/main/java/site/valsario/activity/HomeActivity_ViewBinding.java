package site.valsario.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import site.valsario.R;

/**
 * Binds the views of HomeActivity to the fields of its parent view; lookups go through Utils.findRequiredViewAsType with
 * a field label.
 */
public class HomeActivity_ViewBinding extends site.valsario.activity.AbstractActivity_ViewBinding {
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    // The label names the field that this view is bound to.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    target.mSubFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab_sub, "field 'mSubFloatingActionButton'", FloatingActionButton.class);
  }
}
