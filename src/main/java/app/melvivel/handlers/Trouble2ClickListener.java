/*
 * Handles the buttons of Trouble2Activity by action code. Code 0 returns to TroubleActivity by
 * starting it and finishing this screen, 1 and 2 only close, and any other code calls the
 * activity's submit.
 */
package app.melvivel.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import caldavex.melvivel.Trouble2Activity;
import caldavex.melvivel.TroubleActivity;

public final class Trouble2ClickListener implements View.OnClickListener {
   public final int action;
   public final Trouble2Activity activity;

   public Trouble2ClickListener(Trouble2Activity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch(this.action) {
         case 0:
            Context context = this.activity.getApplicationContext();
            this.activity.startActivity(new Intent(context, TroubleActivity.class));
            // Finishing after the start leaves TroubleActivity on top, so back does not come here
            // again.
            this.activity.finish();
            break;
         case 1:
            this.activity.finish();
            break;
         case 2:
            this.activity.finish();
            break;
         default:
            this.activity.submit();
      }

   }
}
