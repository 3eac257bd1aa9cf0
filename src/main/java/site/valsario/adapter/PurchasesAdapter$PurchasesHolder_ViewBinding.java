/*
 * Copies the main point text, bonus text and payment button of one purchase row into the public
 * fields of its PurchasesAdapter.PurchasesHolder, each found by resource id and cast through
 * ButterKnife's Utils.findRequiredViewAsType.
 */
package site.valsario.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class PurchasesAdapter$PurchasesHolder_ViewBinding implements Unbinder {
  /**
   * Each lookup throws if the inflated purchase row lacks the id, naming the quoted field.
   */
  public PurchasesAdapter$PurchasesHolder_ViewBinding(PurchasesAdapter.PurchasesHolder holder,
      View view) {
    holder.mMainPoint = Utils.findRequiredViewAsType(view, R.id.main_point, "field 'mMainPoint'", TextView.class);
    holder.mSubPoint = Utils.findRequiredViewAsType(view, R.id.sub_point, "field 'mSubPoint'", TextView.class);
    holder.mBtnPayment = Utils.findRequiredViewAsType(view, R.id.btn_payment, "field 'mBtnPayment'", Button.class);
  }

  /**
   * Clears nothing, so the holder keeps its views after unbind.
   */
  @Override
  public void unbind() {}
}
