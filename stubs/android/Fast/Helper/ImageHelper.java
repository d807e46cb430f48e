// Stand-in for the Fast framework's image loader (served by no registry): shows the placeholder, then
// the picture fetched over HTTP on a background thread, decoded to about the set size.
package Fast.Helper;

import Fast.Http.Connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {
    private int placeHolder;
    private int width, height;

    public void setImagePlaceHolder(int resId) { placeHolder = resId; }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setImageViewTask(final ImageView view, final String url) {
        if (placeHolder != 0) view.setImageResource(placeHolder);
        final int w = width, h = height;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, w, h);
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() { view.setImageBitmap(bitmap); }
                    });
                }
            }
        }).start();
    }

    private static Bitmap load(String url, int w, int h) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Connect.encodeUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) return null;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            byte[] data = buf.toByteArray();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            int sample = 1;
            while (w > 0 && h > 0 && opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) sample *= 2;
            opt = new BitmapFactory.Options();
            opt.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        } catch (Exception e) {
            return null; // the placeholder stays
        }
    }
}
