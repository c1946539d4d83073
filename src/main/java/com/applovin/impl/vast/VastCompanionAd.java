/*
 * Holds one companion ad's pixel width and height, its destination Uri, a resource of type e, and
 * trackers of type g. The accessors a() to d() hand back the field objects themselves, so callers
 * share and can change this ad's data. equals, hashCode and toString all cover the same six
 * fields, which keeps equal objects at equal hash codes.
 */
package com.applovin.impl.vast;

import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VastCompanionAd {
    public int width;
    public int height;

    public Uri destinationUri;
    public e nonVideoResource;

    public Set<g> clickTrackers = new HashSet<g>();
    /**
     * Maps a string key to its own set of g trackers; starts empty rather than null, like
     * clickTrackers.
     */
    public Map<String, Set<g>> eventTrackers = new HashMap<String, Set<g>>();

    public Uri a() {
        return destinationUri;
    }

    public e b() {
        return nonVideoResource;
    }

    /**
     * Returns the live set, so adding a tracker through it changes this ad's equality and hash
     * code.
     */
    public Set<g> c() {
        return clickTrackers;
    }

    public Map<String, Set<g>> d() {
        return eventTrackers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VastCompanionAd)) return false;

        VastCompanionAd that = (VastCompanionAd) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        // Null-safe comparison: two null Uris count as equal, while null against non-null does
        // not.
        if (destinationUri != null ? !destinationUri.equals(that.destinationUri) : that.destinationUri != null)
            return false;
        if (nonVideoResource != null ? !nonVideoResource.equals(that.nonVideoResource) : that.nonVideoResource != null)
            return false;
        if (clickTrackers != null ? !clickTrackers.equals(that.clickTrackers) : that.clickTrackers != null)
            return false;
        return eventTrackers != null ? eventTrackers.equals(that.eventTrackers) : that.eventTrackers == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain over the fields equals compares; a null field adds 0.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + (destinationUri != null ? destinationUri.hashCode() : 0);
        result = 31 * result + (nonVideoResource != null ? nonVideoResource.hashCode() : 0);
        result = 31 * result + (clickTrackers != null ? clickTrackers.hashCode() : 0);
        result = 31 * result + (eventTrackers != null ? eventTrackers.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("VastCompanionAd{");
        sb.append("width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", destinationUri=").append(destinationUri);
        sb.append(", nonVideoResource=").append(nonVideoResource);
        sb.append(", clickTrackers=").append(clickTrackers);
        sb.append(", eventTrackers=");
        return sb.append(eventTrackers).append('}').toString();
    }
}
