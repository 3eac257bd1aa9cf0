/*
 * Shows one of several fixed text pages, chosen by the "page_name" extra. The title and layout are
 * chosen before setContentView, and the body text is then built from string resources with
 * formatting arguments; the "version" page has its own layout and gets no text.
 */
package site.valsario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import dev.mirazo.library.activity.MirazoActivity;

import site.valsario.R;

public class StaticActivity extends MirazoActivity {

    @BindView(R.id.text_static)
    protected TextView mTextViewStatic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final String pageName = getIntent().getStringExtra("page_name");

        String titleText = null;
        // Default layout; only "version" switches to its own.
        int contentId = R.layout.activity_static;

        switch (pageName) {
            case "sct":
                titleText = getString(R.string.static_title_sct);
                break;
            case "tos":
                titleText = getString(R.string.static_title_tos);
                break;
            case "version":
                titleText = getString(R.string.static_title_version);
                contentId = R.layout.activity_static_version;
                break;
            case "privacy_policy":
                titleText = getString(R.string.static_title_privacy_policy);
                break;
        }

        setContentView(contentId);

        // Layout first, then super.onCreate, so the base onCreate runs with the chosen layout in
        // place.
        super.onCreate(savedInstanceState);

        setTitle(titleText);

        showPageContent(pageName);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.simple);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showPageContent(String pageName) {

        // Stays null for "version" and any unknown page, which leaves the layout's own text as is.
        String text = null;

        switch (pageName) {
            case "sct":
                text = getString(R.string.static_label_sct,
                        getString(R.string.company_name),
                        getString(R.string.company_address),
                        getString(R.string.organizer_name));
                break;
            case "tos":
                text = getString(R.string.static_label_tos,
                        getString(R.string.company_name),
                        getString(R.string.app_name));
                break;
            case "privacy_policy":
                // The company name is passed twice because the format string takes it in two
                // places.
                text = getString(R.string.static_label_privacy_policy,
                        getString(R.string.company_name),
                        getString(R.string.app_name),
                        getString(R.string.company_zip),
                        getString(R.string.company_address),
                        getString(R.string.company_name),
                        getString(R.string.company_mail));
                break;
        }

        if (text != null) {
            mTextViewStatic.setText(text);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Cleared after super.onDestroy.
        mTextViewStatic = null;
    }

}
