/*
 * Runs the entry screen. The first step's terms label opens a static terms page. Its register
 * button leads to sign-up only after an agreement checkbox and an 18+ age confirmation. onCreate
 * sets the layout, logs the visit and wires the listeners through init. Without agreement a
 * Snackbar appears on the root view; answering no to the age question opens a second dialog whose
 * only button closes the screen.
 */
package site.valsario.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import dev.mirazo.library.activity.MirazoActivity;

import site.valsario.R;

public class TopActivity extends MirazoActivity {

    /**
     * Anchor view for the agreement Snackbar; cleared in onDestroy.
     */
    @BindView(R.id.root)
    protected View mRootView;

    @BindView(R.id.top_step_flipper)
    public ViewFlipper viewFlipper;

    /**
     * 18歳認証失敗したときの実装
     */
    private void showAgeAuthError() {
        // Not cancelable, so back or outside taps do nothing and the close button, which finishes
        // this activity, is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        builder.setTitle(R.string.step04_title_age_authentication)
                .setCancelable(false)
                .setMessage(getString(R.string.step04_label_age_authentication_error, 18))
                .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * 同意チェックが押されていない場合
     * Snackbar表示
     */
    private void showAgreementError() {
        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.step04_label_agreement_error), Snackbar.LENGTH_LONG);
        // With a null listener the Snackbar shows no action button, so only the message appears.
        snackbar.setAction("Action", null);
        snackbar.show();
    }

    private void init() {
        setupStepOneViews();
    }

    private void setupStepOneViews() {
        // Both controls live inside the step-one container, so they are looked up under it rather
        // than across the whole window.
        View top_step01 = findViewById(R.id.top_step01);
        TextView label_TOS = top_step01.findViewById(R.id.label_TOS);
        Button btn_register = top_step01.findViewById(R.id.btn_register);

        label_TOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(sApp, StaticActivity.class);
                intent.putExtra("page_name", "tos");
                startActivity(intent);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again on every click, so the checkbox state is read at the moment of
                // the tap.
                CheckBox check_agreement = findViewById(R.id.top_step01).findViewById(R.id.check_agreement);
                if (check_agreement.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this, R.style.AppTheme_AlertDialog);
                    // Not cancelable, so the user must answer. Yes starts sign-up and leaves this
                    // screen on the back stack; no opens the error dialog that closes it. The 18
                    // fills the age placeholder in the message.
                    builder.setTitle(R.string.step04_title_age_authentication)
                            .setCancelable(false)
                            .setMessage(getString(R.string.step04_label_age_authentication, 18))
                            .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(sApp, SignUpActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showAgeAuthError();
                                }
                            });
                    builder.create().show();
                } else {
                    showAgreementError();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so the view hierarchy already
        // exists when it does.
        setContentView(R.layout.activity_top);
        super.onCreate(savedInstanceState);
        sApp.getLog().acs("Top");
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRootView = null;
    }

}
