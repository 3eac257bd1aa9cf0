/*
 * Binds the message screen's views: the base binding runs first, then each required view is found
 * in the source view by resource id, cast to its widget type and stored in the matching activity
 * field. The quoted field name appears in Butterknife's error if a view is missing or of another
 * type.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import site.valsario.R;

public class MessageActivity_ViewBinding extends AbstractActivity_ViewBinding {
    public MessageActivity_ViewBinding(MessageActivity aTarget, View aSource) {
        super(aTarget, aSource);
        aTarget.mSetupAlert = Utils.findRequiredViewAsType(aSource, R.id.setup_alert, "field 'mSetupAlert'",
                RelativeLayout.class);
        aTarget.mEditMessage = Utils.findRequiredViewAsType(aSource, R.id.edit_message, "field 'mEditMessage'",
                EditText.class);
        aTarget.mBtnSend = Utils.findRequiredViewAsType(aSource, R.id.btn_send, "field 'mBtnSend'", Button.class);
        aTarget.mBtnPicture = Utils
            .findRequiredViewAsType(aSource, R.id.btn_picture, "field 'mBtnPicture'", Button.class);
        // The recycler and the swipe layout use the same ids as on the likes screen.
        aTarget.mRecycler = Utils.findRequiredViewAsType(aSource, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        aTarget.mSwipeLayout = Utils
            .findRequiredViewAsType(aSource, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    }
}
