/*
 * Realm model of a stored favourite movie with the same field names as MoviesSearchModel, so an
 * entry can be copied field by field. It offers getters only: whatever fills it assigns the public
 * fields directly, and rating and rating_5based have no getter, so they are reached only through
 * their fields.
 */
package tv.quavivan.pro.Models;

import io.realm.RealmObject;

/**
 * A favourite movie as stored in Realm: the fields of MoviesSearchModel. Queries find it by
 * "stream_id", the key under which storing it again replaces it.
 */
public class Realm_Fvrt_Movies extends RealmObject {
    public int num;
    public String name;
    public String stream_type;
    public String stream_id;
    public String stream_icon;
    public String rating;
    public String rating_5based;
    public String added;
    public String category_id;
    public String custom_sid;
    public String seriesNo;
    public String direct_source;
    public String container_extension;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getAdded() {
        return added;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCustom_sid() {
        return custom_sid;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    public String getDirect_source() {
        return direct_source;
    }

    public String getContainer_extension() {
        return container_extension;
    }
}
