/*
 * Realm model of one server link and its on/off flag; setEnabled and setValid write the same
 * field, and enabled is a Boolean, so it is null until one of them runs.
 */
package tv.quavivan.pro.Models;

import io.realm.RealmObject;

/**
 * A server link of the activation reply's list, as stored in Realm: the link, its key (storing it
 * again replaces it), and whether it is enabled, the flag that queries filter on.
 */
public class Realm_Valid_Link extends RealmObject {
    public String link;
    public Boolean enabled;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /** enabled, as Setting_Fragment names it. */
    public void setValid(Boolean valid) {
        enabled = valid;
    }
}
