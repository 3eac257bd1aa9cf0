/*
 * Shows a maintenance screen that sets its layout, binds its views and keeps the back key from
 * leaving it, so the user stays here once it has started.
 */
package site.valsario.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import site.valsario.R;

/**
 * Service for Maintenance Page Screen
 */
public class MaintenanceActivity extends AppCompatActivity {

    // --- Activity Methods ---- //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        ButterKnife.bind(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed on to the superclass, so the default back handling never starts from
        // this key; every other key goes through the superclass as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // ---- Disable Back Button
                break;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }

        return false;
    }

}
