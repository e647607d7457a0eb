/*
 * Plain data with no behaviour; Global.convertToLocalTime turns start or end into device time.
 */
package tv.quavivan.pro.Models;

/**
 * One programme of a channel's short EPG (get_short_epg): the title, already Base64-decoded, and
 * start and end as the server gives them, in the server's time zone.
 */
public class EpgModel {
    public String title;
    public String start;
    public String end;
}
