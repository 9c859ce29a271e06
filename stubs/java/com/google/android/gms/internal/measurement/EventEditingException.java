// Stand-in for the bundled measurement SDK's event-editing failure.
package com.google.android.gms.internal.measurement;

public class EventEditingException extends Exception {
}
