/*
 * Data for one series in a list: public fields filled from the reply, alias getters that return
 * those same fields under the detail screen's names, and getters that derive or stub values the
 * reply lacks. Nothing is cached, so getYear always reflects the current releaseDate.
 */
package tv.quavivan.pro.Models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One series, from get_series (one field per key of the reply; backdropPath is the first entry of
 * backdrop_path). num is the 1-based position in the reply. Realm_Fvrt_Season stores the same
 * fields. The series detail screen reads some keys under other names: the getters below.
 */
public class SeasoSearchModel {
    public int num;
    public String name;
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

    public String getTitle() {
        return name;
    }

    public String getPoster() {
        return cover;
    }

    public String getActors() {
        return cast;
    }

    public String getBackdropUrl() {
        return backdropPath;
    }

    public String getTrailer() {
        return youtubeTrailer;
    }

    /** The year in releaseDate ("2019-05-03" gives "2019"); empty without one. */
    public String getYear() {
        // Takes the first run of four digits anywhere in the text, so "03/05/2019" also gives
        // "2019", and a five-digit run such as "20190" gives its first four digits.
        Matcher year = Pattern.compile("\\d{4}").matcher(releaseDate == null ? "" : releaseDate);
        return year.find() ? year.group() : "";
    }

    /** No key of get_series gives these; they stay empty. */
    public String getMpaa() {
        // Constant empty text, so the detail screen shows nothing for these fields rather than
        // null.
        return "";
    }

    public String getExtraInfo() {
        return "";
    }

    public String getExtraData() {
        return "";
    }
}
