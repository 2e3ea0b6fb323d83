package smart.cabs;

import android.content.Context;

// Kept by LazyAdapter; no image is loaded through it
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
