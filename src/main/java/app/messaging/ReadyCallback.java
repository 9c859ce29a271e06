package app.messaging;

public final class ReadyCallback implements SeatAdapter4.Callback {
   public final SeatAdapter4 owner;

   public ReadyCallback(SeatAdapter4 owner) {
      this.owner = owner;
   }

   @Override
   public final void onComplete(boolean background) {
      // Only a foreground completion runs the handler; a background one does nothing.
      if (!background) {
         owner.lazyHandler.get().handle();
      }
   }
}
