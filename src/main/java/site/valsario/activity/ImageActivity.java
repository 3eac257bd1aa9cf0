/*
 * Shows one image from the "image_path" intent extra, loaded through the application's Picasso
 * instance under a back toolbar. onCreate reads the path and starts the load, and onDestroy clears
 * the path and the bound view.
 */
package site.valsario.activity;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import site.valsario.R;

public class ImageActivity extends AbstractActivity {
    private String imagePath;

    @BindView(R.id.image)
    public ImageView mImage;

    private void loadImage() {
        if (imagePath == null) {
            finish();
        }

        sApp.getPicasso().load(imagePath).into(mImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_image);
        super.onCreate(savedInstanceState);

        // Null when the intent lacks the extra.
        imagePath = getIntent().getStringExtra("image_path");
        sApp.getLog().acs(String.format("Image [ Image Path - %s ]", imagePath));

        setupBackToolbar();
        loadImage();
    }

    @Override
    public void onDestroy() {
        imagePath = null;
        mImage = null;
        super.onDestroy();
    }

}
