package com.quaradex;

import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.nativeads.StaticNativeAd;

import java.util.HashSet;

class QuaraDexController$2$1$1 implements VideoDownloadTask.OnVideoCachingCompleteListener {
    final QuaraDexController$2$1 outer;
    final StaticNativeAd staticNativeAd;
    final HashSet<String> clickTrackers;

    QuaraDexController$2$1$1(QuaraDexController$2$1 outer, StaticNativeAd staticNativeAd, HashSet<String> clickTrackers) {
        this.outer = outer;
        this.staticNativeAd = staticNativeAd;
        this.clickTrackers = clickTrackers;
    }

    public void onComplete(String filePath) {
        // Checked again because a hide may have arrived during the download.
        if (this.outer.outer.this$0.isHideCalled) {
            this.outer.outer.this$0.isHideCalled = false;
            return;
        }
        // Null or empty means nothing was cached, so no card is shown.
        if (TextUtils.isEmpty(filePath))
            return;
        ShapeDrawable shapeDrawable = this.outer.outer.this$0.setUpVideoPlayer(filePath);
        TextView textView = this.outer.outer.this$0.setUpTitle(this.staticNativeAd);
        FrameLayout frameLayout = this.outer.outer.this$0.setUpCtaButton(this.staticNativeAd);
        this.outer.outer.this$0.setUpOverlay(shapeDrawable, textView, frameLayout, (int)this.outer.outer.val$originalX, this.outer.outer.val$originalY, this.outer.outer.val$modelScreenWidth, this.outer.outer.val$modelScreenHeight, this.staticNativeAd, this.clickTrackers);
    }
}
