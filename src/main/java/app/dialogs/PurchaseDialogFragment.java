/*
 * Asks whether the user wants to buy, and reports the answer to the hosting activity through
 * onPurchaseChoice, so the host must be an AbstractActivity. Confirming also opens
 * PurchasesActivity. The dialog is dismissed whenever the fragment pauses, so it never stays up
 * after the screen is left or recreated.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import site.valsario.R;
import site.valsario.activity.AbstractActivity;
import site.valsario.activity.PurchasesActivity;

public class PurchaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_purchases);
        builder.setMessage(R.string.dialog_label_purchases);
        builder.setPositiveButton(R.string.btn_purchase, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AbstractActivity) getActivity()).onPurchaseChoice(true);
                // The choice is reported before the purchases screen starts, so the host can act
                // on it first.
                Intent intent = new Intent(getActivity(), PurchasesActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AbstractActivity) getActivity()).onPurchaseChoice(false);
            }
        });
        return builder.show();
    }

    /**
     * Dismissing on pause closes the dialog when PurchasesActivity opens over it, and on any other
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
