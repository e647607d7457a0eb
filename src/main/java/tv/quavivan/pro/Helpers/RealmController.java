/*
 * Wraps the default Realm, opened when one is constructed; instance stays null until some caller
 * assigns one.
 */
package tv.quavivan.pro.Helpers;

import io.realm.Realm;

/**
 * Holds the default Realm for the screens that reach it through {@link #instance}.
 */
public class RealmController {

    public static RealmController instance;

    public final Realm realm;

    public RealmController() {
        realm = Realm.getDefaultInstance();
    }
}
