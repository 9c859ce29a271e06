/*
 * Runs the owner's lazily supplied handler when completion reports a foreground state rather than
 * background.
 */
package app.messaging;

public final class ReadyCallback implements MessagingApp.Callback {
   public final MessagingApp owner;

   public ReadyCallback(MessagingApp owner) {
      this.owner = owner;
   }

   @Override
   public final void onComplete(boolean background) {
      if (!background) {
         owner.lazyHandler.get().handle();
      }
   }
}
