/*
 * Builds one of three objects on demand from two stored references, chosen by kind. Kind 0 makes a
 * SettingsStore, kind 1 runs a component factory in a scoped container, and any other kind makes a
 * StoreOpenHelper. Each get() call builds a new object. The references must have the types that
 * kind expects, or the casts throw.
 */
package app.messaging;

import component.ComponentSpec;
import component.ScopedContainer;
import component.TimeSlot;

import storage.StoreOpenHelper;

import android.content.Context;

public final class ProviderFactory implements inject.ValueProvider {
   public final Object first;
   public final Object second;
   // Selects which object get() builds
   public final int kind;

   public ProviderFactory(Context context, String name) {
      kind = 2;
      this.first = context;
      second = name;
   }

   /**
    * Arguments come in the order second, then first, which is the reverse of the field order.
    */
   public ProviderFactory(Object second, Object first, int kind) {
      this.kind = kind;
      this.second = second;
      this.first = first;
   }

   @Override
   public Object get() {
      switch (kind) {
         case 0: {
            MessagingApp app = (MessagingApp) second;
            Context c = (Context) first;
            // The EventSink is fetched from the app's components each time get() runs.
            return new config.SettingsStore(c, app.getKey(), (events.EventSink) app.components.get(events.EventSink.class));
         }
         case 1: {
            TimeSlot ts = (TimeSlot) second;
            ComponentSpec c = (ComponentSpec) first;
            return c.factory.create(new ScopedContainer(c, ts));
         }
         default:
            Context c = (Context) first;
            String s = (String) second;
            return new StoreOpenHelper(c, s);
         }
      }
   }
