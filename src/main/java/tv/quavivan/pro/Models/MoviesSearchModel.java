/*
 * Plain data for one movie: lists read the public fields directly, the detail screen uses two
 * getters, and compareTo orders movies by the text of added.
 */
package tv.quavivan.pro.Models;

/**
 * One movie, from get_vod_streams (one field per key of the reply; rating and rating_5based are
 * keys of the reply that no list reads yet). num is the 1-based position in the reply.
 * Realm_Fvrt_Movies stores the same fields. The natural order is by added, so that
 * Collections.reverseOrder() lists the newest first, as the other sorts of these lists do.
 */
public class MoviesSearchModel implements Comparable<MoviesSearchModel> {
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

    public void setAdded(String added) {
        this.added = added;
    }

    /** stream_id, as the movie detail screen names it. */
    public String getStreamId() {
        return stream_id;
    }

    /** container_extension, as the movie detail screen names it. */
    public String getContainerExtension() {
        return container_extension;
    }

    @Override
    public int compareTo(MoviesSearchModel other) {
        // A null added counts as empty text and so sorts before all others; the comparison is by
        // text, so "99" sorts after "100", and numeric order holds only when all values have the
        // same number of digits.
        return (added == null ? "" : added).compareTo(other.added == null ? "" : other.added);
    }
}
