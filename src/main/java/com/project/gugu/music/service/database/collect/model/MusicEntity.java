/*
 * Models a playlist track that can be built from several sources: a finished download, another
 * track copied into a playlist, a remote playlist song, a stream search item, a slideshow entry or
 * a local media file. Every constructor except the parcel one funnels into the ten-argument
 * constructor, then sets the type, download URL or download state its source supplies. The parcel
 * layout is the parent's id and date, then the twelve own fields in a fixed order that the Parcel
 * constructor and writeToParcel must share. As a ListItem it always reports the stream item type,
 * whatever its track type.
 */
package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.arialyy.aria.core.inf.IEntity;
import com.project.gugu.music.mvvm.data.model.ListItem;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.yuyakaido.android.rxmedialoader.entity.Media;

import java.util.Date;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * One track of a playlist. type: 0 local file, 1/3 video, 2/4 free audio with a download URL.
 * downloadState holds Aria's task state (1 = done).
 */
public class MusicEntity extends BaseEntity implements ListItem {
    private String title;
    private String channelTitle;
    private String videoId;
    private String thumbnailURL;
    private long duration;
    private String filePath;
    private long fileSize;
    /**
     * Only the copying, playlist-song and ten-argument constructors set a nonzero index; the
     * download, song, stream, slideshow and local-media paths pass 0.
     */
    private int index;
    /**
     * 0 when the track is not attached to a playlist: the download constructor maps a null id to
     * 0, and the song, stream, slideshow and local-media paths pass 0.
     */
    private long playlistId;
    /**
     * Left at 0 by the ten-argument constructor and fromLocalMedia; the other constructors set it
     * from their source.
     */
    private int type;
    private String downloadUrl;
    private int downloadState;

    public MusicEntity() {
    }

    /**
     * Leaves type, downloadUrl and downloadState at 0, null and 0; callers that need them set them
     * afterwards, as the other constructors do.
     */
    public MusicEntity(Date date, String title, String channelTitle, String videoId,
                       String thumbnailURL, long duration, String filePath, long fileSize,
                       int index, long playlistId) {
        super(date);
        this.title = title;
        this.channelTitle = channelTitle;
        this.videoId = videoId;
        this.thumbnailURL = thumbnailURL;
        this.duration = duration;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.index = index;
        this.playlistId = playlistId;
    }

    /**
     * The model's local URL becomes filePath and index is 0. downloadState is set to Aria's
     * complete state whatever the model holds.
     */
    public MusicEntity(DownloadInfoModel model, long fileSize, Long playlistId) {
        this(new Date(), model.getTitle(), model.getChannelTitle(), model.getVideoId(),
                model.getThumbnailURL(), model.getDuration(), model.getLocalUrl(), fileSize, 0,
                playlistId == null ? 0 : playlistId);
        this.type = model.getMusicType();
        this.downloadState = IEntity.STATE_COMPLETE;
    }

    /**
     * Copies another track into playlist playlistId at position index with a fresh creation date;
     * the id is not copied, so it stays 0 until set.
     */
    public MusicEntity(MusicEntity other, long playlistId, int index) {
        this(new Date(), other.title, other.channelTitle, other.videoId, other.thumbnailURL,
                other.duration, other.filePath, other.fileSize, index, playlistId);
        this.type = other.type;
        this.downloadUrl = other.downloadUrl;
        this.downloadState = other.downloadState;
    }

    /**
     * Singer becomes channelTitle, sid becomes videoId and cover becomes the thumbnail; there is
     * no local file, and the song URL is kept as downloadUrl.
     */
    public MusicEntity(YYPlaylist.SongsBean song) {
        this(new Date(), song.getTitle(), song.getSinger(), song.getSid(), song.getCover(),
                song.getDuration(), null, 0, 0, 0);
        this.downloadUrl = song.getUrl();
        this.type = 3;
    }

    /**
     * Runs the single-song constructor first, then overrides the playlist id and index it left at
     * 0.
     */
    public MusicEntity(YYPlaylist.SongsBean song, long playlistId, int index) {
        this(song);
        this.playlistId = playlistId;
        this.index = index;
    }

    /**
     * videoId comes from the caller rather than from the item; no local file is set.
     */
    public MusicEntity(StreamInfoItem item, String videoId) {
        this(new Date(), item.getName(), item.getUploaderName(), videoId, item.getThumbnailUrl(),
                item.getDuration(), null, 0, 0, 0);
        this.type = 1;
    }

    /**
     * Slideshow entries carry no channel or duration, so channelTitle is empty and duration 0, and
     * the entry's extra data is used as videoId.
     */
    public MusicEntity(OtherPlaylistModel.SlideShowVO vo) {
        this(new Date(), vo.getTitle(), "", vo.getExtraData(), vo.getImgUrl(), 0, null, 0, 0, 0);
        this.type = 1;
    }

    /**
     * Returns null for a null song instead of letting the constructor dereference it.
     */
    public static MusicEntity fromSongsBean(YYPlaylist.SongsBean song) {
        return song == null ? null : new MusicEntity(song);
    }

    /**
     * The media path serves as both thumbnail and file path, the media id becomes videoId, and the
     * modified time becomes the creation date.
     */
    public static MusicEntity fromLocalMedia(Media media) {
        String title = media.displayName;
        // Strips the last extension only when the dot is not the first character: "song.mp3" gives
        // "song", "a.b.c" gives "a.b", and ".hidden" stays as is.
        if (title != null && title.lastIndexOf('.') > 0) {
            title = title.substring(0, title.lastIndexOf('.'));
        }
        return new MusicEntity(new Date(media.modified), title, media.artist,
                String.valueOf(media.id), media.path, media.duration, media.path, media.size, 0, 0);
    }

    /**
     * Must read in exactly the order writeToParcel writes; super(in) consumes the id and date
     * first.
     */
    protected MusicEntity(Parcel in) {
        super(in);
        title = in.readString();
        channelTitle = in.readString();
        videoId = in.readString();
        thumbnailURL = in.readString();
        duration = in.readLong();
        filePath = in.readString();
        fileSize = in.readLong();
        index = in.readInt();
        playlistId = in.readLong();
        type = in.readInt();
        downloadUrl = in.readString();
        downloadState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that super(in) in the Parcel constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(channelTitle);
        dest.writeString(videoId);
        dest.writeString(thumbnailURL);
        dest.writeLong(duration);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeInt(index);
        dest.writeLong(playlistId);
        dest.writeInt(type);
        dest.writeString(downloadUrl);
        dest.writeInt(downloadState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field to rebuild a MusicEntity from a parcel; it goes through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<MusicEntity> CREATOR = new Parcelable.Creator<MusicEntity>() {
        @Override
        public MusicEntity createFromParcel(Parcel in) {
            return new MusicEntity(in);
        }

        @Override
        public MusicEntity[] newArray(int size) {
            return new MusicEntity[size];
        }
    };

    /**
     * Constant, so local, video and audio tracks all render as the same list row type.
     */
    @Override
    public ItemType getItemType() {
        return ItemType.ITEM_TYPE_STREAM;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
