/*
 * Plain data with public fields and no behaviour: every field is null (num 0) until the reply's
 * reader fills it, and the names match Realm_fvrt_channals field for field.
 */
package tv.quavivan.pro.Models;

/**
 * One live channel, from get_live_streams (one field per key of the reply). num is the 1-based
 * position in the reply, not a key of it. Realm_fvrt_channals stores the same fields.
 */
public class ChannelsSearchModel {
    public int num;
    public String name;
    public String streamType;
    public String streamId;
    public String streamIcon;
    public String epgChannelId;
    public String added;
    public String categoryId;
    public String customSid;
    public String tvArchive;
    public String directSource;
    public String tvArchiveDuration;
}
