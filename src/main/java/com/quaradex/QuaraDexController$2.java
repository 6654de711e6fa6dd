package com.quaradex;

import com.mopub.nativeads.MoPubNative;

/**
 * Posted by showCrossPromo: requests an ad for the creative; its listener builds the card from what
 * is held here.
 */
class QuaraDexController$2 implements Runnable {
    final QuaraDexController this$0;
    final float val$originalX;
    final float val$originalY;
    final int val$modelScreenWidth;
    final int val$modelScreenHeight;
    final String val$creativeName;
    final int val$cacheSize;

    QuaraDexController$2(QuaraDexController this$0, float originalX, float originalY, int modelScreenWidth, int modelScreenHeight, String creativeName, int cacheSize) {
        this.this$0 = this$0;
        this.val$originalX = originalX;
        this.val$originalY = originalY;
        this.val$modelScreenWidth = modelScreenWidth;
        this.val$modelScreenHeight = modelScreenHeight;
        this.val$creativeName = creativeName;
        this.val$cacheSize = cacheSize;
    }

    public void run() {
        // The creative's name is the ad unit id.
        MoPubNative moPubNative = new MoPubNative(this.this$0.ctx, this.val$creativeName, new QuaraDexController$2$1(this));
        moPubNative.makeRequest();
    }
}
