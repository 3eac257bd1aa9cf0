/*
 * Picasso transformation that crops an image to its centred square and draws that square as an
 * anti-aliased circle on a new bitmap. It releases the intermediate bitmaps and returns the
 * circle.
 */
package dev.mirazo.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets centre the square crop: a 300x200 source gives size 200, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // 元画像は下で解放されるので、先に設定を取っておく
        Bitmap.Config config = source.getConfig();
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers the whole image. The
        // source is recycled only when a new bitmap was made, because otherwise the shader below
        // still needs it.
        if (squaredBitmap != source) {
            source.recycle();
        }

        // getConfig can return null, so ARGB_8888 is the fallback.
        Bitmap roundedBitmap = Bitmap.createBitmap(size, size, config != null ? config : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = (float) size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        squaredBitmap.recycle();
        return roundedBitmap;
    }

    @Override
    public String key() {
        // The key is fixed, so every instance counts as the same transformation in Picasso's cache
        // keys.
        return "circle";
    }
}
