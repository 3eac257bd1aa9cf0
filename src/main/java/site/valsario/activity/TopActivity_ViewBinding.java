/*
 * Binds TopActivity's root view and step flipper from the given source view by id, failing if
 * either is missing or the flipper has another type; unbind releases nothing.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class TopActivity_ViewBinding implements Unbinder {

    public TopActivity_ViewBinding(TopActivity target, View source) {
        target.mRootView = Utils.findRequiredView(source, R.id.root, "field 'mRootView'");
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.top_step_flipper, "field 'viewFlipper'", ViewFlipper.class);
    }

    @Override
    public void unbind() {}
}
