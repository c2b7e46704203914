/*
 * Maps string keys to Boolean flags that default to true: getFlag stores true for an unseen key
 * and ensureFlag adds it unread. Only setFlag notifies listeners, in registration order.
 */
package net.talleto.arabeske.prefs;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlagTable extends Hashtable {
   private Vector listeners = new Vector();

   public void ensureFlag(String key) {
      if (!containsKey(key)) {
         put(key, new Boolean(true));
      }
   }
   
   public void setFlag(String key, boolean on) {
      if (containsKey(key)) {
         remove(key);
      }
      put(key, new Boolean(on));
      // The key is the event source, telling listeners which flag changed; it fires even when the
      // value stays the same.
      ChangeEvent event = new ChangeEvent(key);
      for (int i=0; i<listeners.size(); i++) {
         ChangeListener listener = (ChangeListener)listeners.elementAt(i);
         listener.stateChanged(event);
      }
   }
   
   public boolean getFlag(String key) {
      Boolean value = (Boolean)get(key);
      if (value == null) {
         value = new Boolean(true);
         put(key, value);
      }
      return value.booleanValue();
   }
   
   public void addChangeListener(ChangeListener listener) {
      listeners.add(listener);
   }
}
