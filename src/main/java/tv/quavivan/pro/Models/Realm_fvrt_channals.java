/*
 * Realm model of a favourite live channel with the same field names as ChannelsSearchModel, so a
 * list entry can be copied field for field; reads go through getters, writes through the public
 * fields.
 */
package tv.quavivan.pro.Models;

import io.realm.RealmObject;

/**
 * A favourite live channel as stored in Realm: the fields of ChannelsSearchModel. Queries find it
 * by "stream_id" (streamId), the key under which storing it again replaces it.
 */
public class Realm_fvrt_channals extends RealmObject {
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

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * The only setter: it writes streamId under the underscored name, while every other field is
     * filled by assigning it directly.
     */
    public void setStream_id(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public String getAdded() {
        return added;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCustomSid() {
        return customSid;
    }

    public String getTvArchive() {
        return tvArchive;
    }

    public String getDirectSource() {
        return directSource;
    }

    public String getTvArchiveDuration() {
        return tvArchiveDuration;
    }
}
