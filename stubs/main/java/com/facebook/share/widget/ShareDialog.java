// Stand-in for the Facebook share library: no sign-in service here; show opens the link's web
// share page in a browser intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(content.getContentUrl().toString()));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
