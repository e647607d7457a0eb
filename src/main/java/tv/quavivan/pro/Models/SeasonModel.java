/*
 * Mutable holder for one season, filled through setters; setEpisodes keeps the list it is given by
 * reference, so later changes to that list show here.
 */
package tv.quavivan.pro.Models;

import java.util.ArrayList;

/**
 * One season of a series, from get_series_info: its name and cover, and its episodes. episodes
 * stays null for a season the reply lists without any.
 */
public class SeasonModel {
    public String name;
    public String cover;
    public ArrayList<SeasonEpisodeModel> episodes;

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEpisodes(ArrayList<SeasonEpisodeModel> episodes) {
        this.episodes = episodes;
    }
}
