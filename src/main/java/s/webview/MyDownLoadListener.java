package s.webview;

import android.content.Intent;
import android.net.Uri;

import com.rallevel.travel.service.GlobalObject;
import com.tencent.smtt.sdk.DownloadListener;

/**
 * Passes every download URL to whatever app views it and ignores type, size and headers. It starts
 * the activity from the Application, hence FLAG_ACTIVITY_NEW_TASK, so GlobalObject's onCreate must
 * already have run.
 */
public class MyDownLoadListener implements DownloadListener {
    //交给系统下载
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalObject.getInstance().startActivity(intent);
    }
}
