/*
 * Holds media events as a list and keeps belongs, a separate list of their names used for
 * membership checks. Adding through put or add leaves belongs unchanged, so has reflects only the
 * names present at the last updateBelongs or removeEvent call.
 */
package com.jalreza.nativead.video;

import java.util.ArrayList;
import java.util.Iterator;

public class AdstirMediaEventList extends ArrayList<AdstirMediaEvent> {

    public ArrayList<String> belongs = new ArrayList<>();

    /**
     * Returns a new list, which is empty when no event has this name.
     */
    public ArrayList<AdstirMediaEvent> get(String name) {
        ArrayList<AdstirMediaEvent> result = new ArrayList<>();

        for (AdstirMediaEvent e : this) {
            if (e.getName().equals(name)) {
                result.add(e);
            }
        }
        return result;
    }

    public boolean has(String key) {
        if (belongs == null) {
            return false;
        }
        return belongs.contains(key);
    }

    public boolean put(AdstirMediaEvent AdstirMediaEvent) {
        return add(AdstirMediaEvent);
    }

    /**
     * Compares each event's name field with equals against the argument, then rebuilds belongs
     * from the events that remain.
     */
    public void removeEvent(Object name) {
        Iterator it = iterator();
        belongs = new ArrayList<>();
        while (it.hasNext()) {
            if (((AdstirMediaEvent) it.next()).name.equals(name)) {
                it.remove();
            }
        }
        updateBelongs();
    }

    public void updateBelongs() {
        belongs = new ArrayList<String>();
        for (AdstirMediaEvent e : this) {
            belongs.add(e.getName());
        }
    }
}
