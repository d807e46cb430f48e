// Stand-in for the Fast framework's photo picker (served by no registry): offers the camera or the
// gallery and turns the picked picture into a local file (in the cache dir) for the listener.
package Fast.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoHelper {
    public interface OnPhotoListener { void onSelected(String filePath); }

    private static final int CAMERA = 0x7101, GALLERY = 0x7102;
    private final Context context;
    private OnPhotoListener listener;

    public PhotoHelper(Context context) { this.context = context; }

    public void doPhotoDialog(OnPhotoListener listener) {
        this.listener = listener;
        new AlertDialog.Builder(context).setItems(new String[] {"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                } else {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    ((Activity) context).startActivityForResult(pick, GALLERY);
                }
            }
        }).show();
    }

    /** Hands the picked picture (the camera's picture or the gallery's Uri) on as a local file path. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || listener == null) return;
        if (requestCode != CAMERA && requestCode != GALLERY) return;
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == CAMERA) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                }
            }
        } catch (IOException e) {
            return;
        }
        listener.onSelected(file.getPath());
    }
}
