/*
 * Binds the text_points and recycler views of the layout to PurchasesActivity's fields after
 * calling the superclass binding, and each lookup fails if its view is absent.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import site.valsario.R;

public class PurchasesActivity_ViewBinding extends AbstractActivity_ViewBinding {
  public PurchasesActivity_ViewBinding(PurchasesActivity target, View source) {
    super(target, source);

    target.mPoint = Utils.findRequiredViewAsType(source, R.id.text_points, "field 'mPoint'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }
}
