/*
 * Binds the likes screen's views: after the base binding has filled the shared fields, each
 * required view is looked up in the source view by resource id and assigned, cast to its widget
 * type, to the matching field of the activity. The quoted field name is what Butterknife puts in
 * the error it throws when a view is missing or of another type.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import site.valsario.R;

public class LikesActivity_ViewBinding extends AbstractActivity_ViewBinding {
    public LikesActivity_ViewBinding(LikesActivity aTarget, View aSource) {
        super(aTarget, aSource);
        aTarget.mTab = Utils.findRequiredViewAsType(aSource, R.id.tab, "field 'mTab'", RadioGroup.class);
        aTarget.mBtnLike = Utils.findRequiredViewAsType(aSource, R.id.btn_like, "field 'mBtnLike'", RadioButton.class);
        aTarget.mBtnLiked = Utils.findRequiredViewAsType(aSource, R.id.btn_liked, "field 'mBtnLiked'", RadioButton.class);
        aTarget.mBtnLiker = Utils.findRequiredViewAsType(aSource, R.id.btn_liker, "field 'mBtnLiker'", RadioButton.class);
        aTarget.mRecycler = Utils.findRequiredViewAsType(aSource, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        aTarget.mSwipeLayout = Utils.findRequiredViewAsType(aSource, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    }
}
