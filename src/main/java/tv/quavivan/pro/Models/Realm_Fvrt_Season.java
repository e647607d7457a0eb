/*
 * Realm model of a stored favourite series: the columns of SeasoSearchModel plus year, mpaa,
 * extraInfo and extraData. Besides the plain getters it has getter and setter pairs under the
 * detail screen's names; these read and write existing columns, so no extra column lies behind
 * them.
 */
package tv.quavivan.pro.Models;

import io.realm.RealmObject;

/**
 * A favourite series as stored in Realm: the fields of SeasoSearchModel. Queries find it by
 * "seriesId", the key under which storing it again replaces it. The series detail screen writes
 * some keys under other names (the accessors below), and year, mpaa, extraInfo and extraData,
 * which no key of get_series gives, as it shows them; nothing reads those back.
 */
public class Realm_Fvrt_Season extends RealmObject {
    public int num;
    public String name;
    /**
     * An int, unlike the text ids of the movie and channel models, so queries on seriesId compare
     * numbers.
     */
    public int seriesId;
    public String cover;
    public String plot;
    public String cast;
    public String director;
    public String genre;
    public String releaseDate;
    public String lastModified;
    public String rating;
    public String rating5Based;
    public String youtubeTrailer;
    public String episodeRunTime;
    public String categoryId;
    public String backdropPath;
    /**
     * These four have no getters and are only assigned, so they are reached only through their
     * fields.
     */
    public String year;
    public String mpaa;
    public String extraInfo;
    public String extraData;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getCover() {
        return cover;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getRating() {
        return rating;
    }

    public String getRating5Based() {
        return rating5Based;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public String getEpisodeRunTime() {
        return episodeRunTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    /**
     * getTitle and setTitle use the same column as name, so a write through either is seen by the
     * other; the same holds for poster and cover, actors and cast, backdropUrl and backdropPath,
     * and trailer and youtubeTrailer.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        name = title;
    }

    public String getPoster() {
        return cover;
    }

    public void setPoster(String poster) {
        cover = poster;
    }

    public String getActors() {
        return cast;
    }

    public void setActors(String actors) {
        cast = actors;
    }

    public String getBackdropUrl() {
        return backdropPath;
    }

    public void setBackdropUrl(String backdropUrl) {
        backdropPath = backdropUrl;
    }

    public String getTrailer() {
        return youtubeTrailer;
    }

    public void setTrailer(String trailer) {
        youtubeTrailer = trailer;
    }
}
