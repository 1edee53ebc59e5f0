/*
 * A click listener for dialog buttons that keeps a type code fixed at construction; onClick gets
 * the dialog and the index of the pressed button.
 */
package app.melvivel.handlers;

import android.content.DialogInterface;

public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener{
   public final int type;
   public DialogButtonListener(int type) {
      this.type = type;
   }

   public final void onClick(DialogInterface dialog, int which) {
   }

   private final void handleNeutral(DialogInterface dialog, int which) {
   }

   private final void handleCancel(DialogInterface dialog, int which) {
   }

   private final void handleConfirm(DialogInterface dialog, int which) {
   }
}
