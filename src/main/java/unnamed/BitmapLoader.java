/*
 * Turns an icon path into a bitmap by decoding that file directly with BitmapFactory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.minimap.ajx3.context.IAjxContext;

public class BitmapLoader {
    /** The icon is a file path; null where it can't be loaded. */
    public static Bitmap load(IAjxContext context, String icon) {
        return BitmapFactory.decodeFile(icon);
    }
}
