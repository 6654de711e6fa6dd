/*
 * Reacts to a click on an MBMediaView by reading its flags and player state, then calling one of
 * its private actions; any Throwable is logged rather than thrown.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.o;
import com.mbridge.msdk.widget.a;

final class MBMediaView$10 extends a {
   final MBMediaView mediaView;

   MBMediaView$10(MBMediaView view) {
      super();
      this.mediaView = view;
   }

   @Override
   protected final void a(View view) {
      try {
         if(!this.mediaView.h_3) {
            MBMediaView.access$10000(this.mediaView);
         }

         this.mediaView.t.showSoundIndicator(true);
         this.mediaView.t.showProgressView(true);
         // Execution passes this branch only when d_3 is true, h_3 is false and B is null or has
         // no parent.
         if(!this.mediaView.d_3 || this.mediaView.h_3 || this.mediaView.B != null && this.mediaView.B.getParent() != null) {
            if(this.mediaView.h_3) {
               o.b("MBMediaView", "fullScreenShowUI");
               MBMediaView.access$10200(this.mediaView);
               return;
            }

            // The stored ai takes precedence over the clicked view's context when it is set.
            if(this.mediaView.ai != null) {
               MBMediaView.access$7500(this.mediaView, this.mediaView.ai);
               return;
            }

            MBMediaView.access$7500(this.mediaView, view.getContext());
            return;
         }

         // Acts only while playback runs and the half loading view is hidden; otherwise the click
         // is only logged.
         if(!this.mediaView.t.halfLoadingViewisVisible() && this.mediaView.t.isPlaying()) {
            MBMediaView.access$10100(this.mediaView);
            return;
         }

         o.b("MBMediaView", "is loading or no playing return;");
      } catch (Throwable e) {
         o.a("MBMediaView", e.getMessage(), e);
      }

   }
}
