/*
 * Mutable holder for one episode, filled one field at a time through its setters; each field stays
 * null until its setter runs, so readers must allow for an episode whose reply lacked a key.
 */
package tv.quavivan.pro.Models;

/**
 * One episode of a season, from get_series_info's "episodes": its id (the stream id of the
 * episode's URL), title, container_extension, and from its "info" the movie_image, plot and rating.
 */
public class SeasonEpisodeModel {
    public String id;
    public String title;
    public String containerExtension;
    public String movieImage;
    public String plot;
    public String rating;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
