/*
 * Holds the metadata of a local playlist: title, cover, uploader, description, track count,
 * external playlist id, type and owning user. Several constructors turn other sources into this
 * one shape: an online playlist, a slide-show item, a playlist item from the NewPipe extractor, or
 * another entity. All but the plain ones also stamp the current user id. The object is also
 * Parcelable, and writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.model.ListItem;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.utils.AppUtils;

import java.util.Date;

import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;

/**
 * 本地播放列表的元数据和基本信息
 */
public class PlaylistEntity extends BaseEntity implements ListItem {
    /**
     * Table and column names as plain strings; no field in this class refers to them, so renaming
     * a field does not change them.
     */
    public static final String TABLE_NAME = "created_playlist";
    public static final String JOIN_INDEX = "join_index";
    public static final String YT_PLAYLIST_ID = "playlist_id";
    public static final String TITLE = "title"; // 列表标题
    public static final String THUMBNAIL_URL = "thumbnail_url"; // 列表封面
    public static final String UPLOADER = "uploader"; // 上传者
    public static final String DESCRIBE = "describe"; // 关于
    public static final String STREAM_COUNT = "stream_count"; // 流数量
    public static final String PLAYLIST_TYPE = "playlist_type";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_HEAD_URL = "user_head_url";

    private String title;
    private String thumbnailURL;
    private String uploader;
    private String describe;
    /**
     * Track count; the constructors fill it from the online song number or set it to 0 when the
     * source has no count.
     */
    private long stream_count;
    private String playlist_id;
    private String playlist_type; // 播放列表类型
    private String user_id; // 列表所属用户的ID
    private String user_name; // 列表所属用户的昵称
    private String user_head_url; // 列表所属用户的头像地址
    /**
     * Set only through setIndex; it is carried through the parcel but no constructor fills it.
     */
    private int index;

    /**
     * Display flag carried through the parcel as a single byte.
     */
    private boolean isShowMore;

    /**
     * Sets only the date; every playlist field keeps its Java default (null, 0 or false).
     */
    public PlaylistEntity(final Date date) {
        super(date);
    }

    public PlaylistEntity(final Date date, final String title,
                          final String thumbnailURL, final String uploader,
                          final String describe, final long stream_count,
                          final String playlist_id, final String playlist_type) {
        super(date);
        this.title = title;
        this.thumbnailURL = thumbnailURL;
        this.uploader = uploader;
        this.describe = describe;
        this.stream_count = stream_count;
        this.playlist_id = playlist_id;
        this.playlist_type = playlist_type;
    }

    /**
     * 在线歌单转换为本地播放列表对象
     *
     * @param yyPlaylist 在线歌单对象
     * @param type       修改为本地歌单的类型
     */
    public PlaylistEntity(final YYPlaylistInfo yyPlaylist, final String type) {
        // Unlike the single-argument online constructor, this keeps the playlist's own creation
        // time as the date and takes the type from the caller; uploader is left as an empty
        // string.
        this(new Date(yyPlaylist.getCreateTime()), yyPlaylist.getName(), yyPlaylist.getCoverUrl(),
                "", yyPlaylist.getDescription(), yyPlaylist.getSongNum(),
                yyPlaylist.getId(), type);
        // The delegated constructor never sets user_id, so ownership is assigned to the current
        // user here.
        setUser_id(MyApplication.getInstance().getCurrentUserId());
    }

    /**
     * Copies only the eight fields the main constructor takes and uses the current time as the
     * date; user_id, user_name, user_head_url, index and isShowMore stay unset.
     */
    public PlaylistEntity(final PlaylistEntity other) {
        this(new Date(), other.getTitle(), other.getThumbnailURL(), other.getUploader(),
                other.getDescribe(), other.getStream_count(),
                other.getPlaylist_id(), other.getPlaylist_type());
    }

    public PlaylistEntity(final YYPlaylistInfo yyPlaylist) {
        this(new Date(), yyPlaylist.getName(),
                yyPlaylist.getCoverUrl(), "", yyPlaylist.getDescription(), yyPlaylist.getSongNum(),
                yyPlaylist.getId(),
                yyPlaylist.getSource() == 1 ? "2" : "3");
        setUser_id(MyApplication.getInstance().getCurrentUserId());
    }

    public PlaylistEntity(final OtherPlaylistModel.SlideShowVO vo) {
        // The slide-show item's extra data becomes the external playlist id; description is empty,
        // the count is 0 and the type is fixed to "2".
        this(new Date(), vo.getTitle(), vo.getImgUrl(), "", "", 0, vo.getExtraData(),
                "2");
        setUser_id(MyApplication.getInstance().getCurrentUserId());
    }

    public PlaylistEntity(final PlaylistInfoItem item) {
        // The external playlist id is not read directly but taken from the item's URL through
        // AppUtils.getPlaylistIdFromUrl.
        this(new Date(), item.getName(), item.getThumbnailUrl(), "", "", 0,
                AppUtils.getPlaylistIdFromUrl(item.getUrl()),
                "2");
        setUser_id(MyApplication.getInstance().getCurrentUserId());
    }

    protected PlaylistEntity(Parcel in) {
        // Base-class state is read first, then each field in exactly the order writeToParcel
        // writes it; adding a field means changing both methods the same way.
        super(in);
        title = in.readString();
        thumbnailURL = in.readString();
        uploader = in.readString();
        describe = in.readString();
        stream_count = in.readLong();
        playlist_id = in.readString();
        playlist_type = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        user_head_url = in.readString();
        index = in.readInt();
        // Any nonzero byte is read back as true, matching the 1 or 0 written for the flag.
        isShowMore = in.readByte() != 0;
    }

    public PlaylistEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(thumbnailURL);
        dest.writeString(uploader);
        dest.writeString(describe);
        dest.writeLong(stream_count);
        dest.writeString(playlist_id);
        dest.writeString(playlist_type);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(user_head_url);
        dest.writeInt(index);
        dest.writeByte((byte) (isShowMore ? 1 : 0));
    }

    /**
     * Android uses this to rebuild entities from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<PlaylistEntity> CREATOR = new Parcelable.Creator<PlaylistEntity>() {
        @Override
        public PlaylistEntity createFromParcel(Parcel in) {
            return new PlaylistEntity(in);
        }

        @Override
        public PlaylistEntity[] newArray(int size) {
            return new PlaylistEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getStream_count() {
        return stream_count;
    }

    public void setStream_count(long stream_count) {
        this.stream_count = stream_count;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getPlaylist_type() {
        return playlist_type;
    }

    public void setPlaylist_type(String playlist_type) {
        this.playlist_type = playlist_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public void setUser_head_url(String user_head_url) {
        this.user_head_url = user_head_url;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    @Override
    public ItemType getItemType() {
        // Always reports the playlist item type, so any code that branches on ListItem types
        // treats every instance as a playlist.
        return ItemType.ITEM_TYPE_PLAYLIST;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
