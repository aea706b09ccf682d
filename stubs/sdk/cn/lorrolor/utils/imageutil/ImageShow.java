// Stand-in for the maker's SDK image loader: the cached file, else the default image, then a
// download that is shown when it arrives.
package cn.lorrolor.utils.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;

import java.io.File;

public class ImageShow {
    private static ImageShow instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageShow getInstance(Context context) {
        if (instance == null) {
            instance = new ImageShow();
        }
        return instance;
    }

    public void DisplayImageNoPlace(final String filePath, final String url, final ImageView view,
                                    int defaultIcon, final int errorIcon, int type) {
        final File file = new File(filePath);
        Bitmap cached = file.exists() ? BitmapFactory.decodeFile(filePath) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultIcon);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = NHttpUitls.getInstance().doGetFile(url, file)
                        ? BitmapFactory.decodeFile(filePath) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else {
                            view.setImageResource(errorIcon);
                        }
                    }
                });
            }
        });
    }
}
