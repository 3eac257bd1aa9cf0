/*
 * Fills the bound view fields of an AbstractActivity from a source view. The root is looked up
 * without a check, while the progress bar and the floating button are optional and stay null when
 * absent. unbind clears nothing; AbstractActivity.onDestroy nulls these fields instead.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import site.valsario.R;

public class AbstractActivity_ViewBinding implements Unbinder {

    public AbstractActivity_ViewBinding(AbstractActivity target, View source) {
        target.mRootView = source.findViewById(R.id.root);
        target.mProgressbar = Utils.findOptionalViewAsType(source, R.id.progress_bar,
                "field 'mProgressbar'", RelativeLayout.class);
        target.mFloatingActionButton = Utils.findOptionalViewAsType(source, R.id.fab,
                "field 'mFloatingActionButton'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {}
}
