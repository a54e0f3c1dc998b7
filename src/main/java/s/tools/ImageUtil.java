package s.tools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public final class ImageUtil {
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/travel/images/";

    //相册选图
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    //拍照，图片存入IMAGE_PATH
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(IMAGE_PATH, System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * The file path of a pick or capture result: the Uri is a capture's EXTRA_OUTPUT, else data's;
     * a file Uri gives its path, a content Uri its MediaStore DATA column.
     */
    public static String retrievePath(Context context, Intent source, Intent data) {
        Uri uri = MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction())
                ? (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
