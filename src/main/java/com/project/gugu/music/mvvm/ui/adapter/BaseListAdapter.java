/*
 * Binds a mixed list of music entries, stream and playlist search results, and AdMob or InMobi
 * native ads into one RecyclerView, choosing each row's layout from the runtime class of its item.
 * getItemViewType maps an item to one of the four HOLDER_TYPE constants, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from mItems at the same position.
 * Items of any other class fall through to onCreateDefaultViewHolder and onBindItemViewHolder,
 * which subclasses override. Taps on a content row, its download button or its more menu go to one
 * OnItemActionListener, which receives the row's position at tap time.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.inmobi.ads.InMobiNative;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.AdItemNormalListLayoutBinding;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.GlideRoundTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int HOLDER_TYPE_VIDEO = 1;
    public static final int HOLDER_TYPE_SEARCH_PLAYLIST = 2;
    public static final int HOLDER_TYPE_ADMOB = 3;
    public static final int HOLDER_TYPE_MOBI = 4;

    /**
     * Taken from the runtime class, so log lines from a subclass carry the subclass name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Every position used in this adapter indexes into this list; it starts empty, and a
     * subclass's setItems fills or replaces it.
     */
    protected List<Object> mItems;
    protected final Context mContext;
    protected LifecycleOwner mLifecycleOwner;
    /**
     * When false, the more menu and the download controls stay hidden on content rows; setShowMore
     * changes it.
     */
    private boolean showMore = true;


    public BaseListAdapter(Context context, LifecycleOwner mLifecycleOwner) {
        this.mContext = context;
        this.mLifecycleOwner = mLifecycleOwner;
        mItems = new ArrayList<>();
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * Returns null rather than throwing for a position outside the list, so the -1 that
     * getAdapterPosition gives for a row already removed yields null.
     */
    public Object getItem(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Video and search-playlist rows share one layout; only the binding differs.
        switch (viewType) {
            case HOLDER_TYPE_VIDEO:
            case HOLDER_TYPE_SEARCH_PLAYLIST:
                view = inflater.inflate(R.layout.item_normal_list_layout,
                        parent, false);
                return new BaseViewHolder(view);
            case HOLDER_TYPE_ADMOB:
                AdItemNormalListLayoutBinding adBinding = AdItemNormalListLayoutBinding.inflate(inflater, parent, false);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) adBinding.getRoot();
                // Registers the icon, headline and star views with the native ad view so the AdMob
                // SDK can link those assets to them.
                adView.setIconView(adBinding.adAppIcon);
                adView.setHeadlineView(adBinding.adHeadline);
                adView.setStarRatingView(adBinding.adStars);
                return new AdViewHolder(adBinding);
            case HOLDER_TYPE_MOBI:
                view = inflater.inflate(R.layout.list_item_inmobi_native, parent, false);
                return new InMobiViewHolder(view);
            default:
                break;
        }
        // Reached for any view type other than the four constants, including 0, the type
        // RecyclerView.Adapter reports by default for items getItemViewType does not recognise.
        return onCreateDefaultViewHolder(parent);
    }


    /**
     * Returns null here, so a subclass whose list holds other item types has to override this;
     * TopChartsAdapter does.
     */
    public BaseViewHolder onCreateDefaultViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: " + position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case HOLDER_TYPE_VIDEO:
            case HOLDER_TYPE_SEARCH_PLAYLIST:
                ImageView moreMenu = holder.getView(R.id.img_more);

                // Empty defaults keep the text and image calls below valid when the item is none
                // of the three handled classes.
                String title = "";
                String thumbnailUrl = "";
                String uploaderTitle = "";
                Object object = mItems.get(position);
                if (object instanceof MusicEntity) {
                    MusicEntity musicEntity = (MusicEntity) mItems.get(position);
                    title = musicEntity.getTitle();
                    thumbnailUrl = musicEntity.getThumbnailURL();

                    uploaderTitle = musicEntity.getChannelTitle();
                    // A downloaded file replaces the channel line with its size: the formatted
                    // byte count, then " • ", then the channel title when there is one.
                    if (musicEntity.getFilePath() != null && musicEntity.getFileSize() > 0) {
                        uploaderTitle = CommonUtil.formatBytes(musicEntity.getFileSize());
                        if (musicEntity.getChannelTitle() != null) {
                            uploaderTitle += " • " + musicEntity.getChannelTitle();
                        }
                    }

                    if(!showMore){
                        moreMenu.setVisibility(View.GONE);
                    }

                    final int downloadState = musicEntity.getDownloadState();
                    ImageView imgDownload = holder.getView(R.id.img_download);
                    ProgressBar progressDownload = holder.getView(R.id.pb_downloading);
                    // The download button is offered only when the entity has a non-empty download
                    // URL.
                    boolean isShowDownloadButton = !TextUtils.isEmpty(musicEntity.getDownloadUrl());
                    boolean isDownloading = false;
                    // state 1 shows the done icon, states 3/4/5 show the progress bar
                    if (downloadState == 1) {
                        imgDownload.setImageResource(R.mipmap.ic_done_white_24dp);
                    } else if (downloadState == 4 || downloadState == 3
                            || downloadState == 5) {
                        isDownloading = true;
                    } else {
                        imgDownload.setImageResource(R.drawable.ic_file_download_white_24dp);
                    }

                    // Example: state 4 with a URL and showMore true shows the progress bar, hides
                    // the icon as INVISIBLE so its space is kept, and hides the more menu; with
                    // showMore false, all three are gone.
                    if (isShowDownloadButton && showMore) {
                        if (isDownloading) {
                            imgDownload.setVisibility(View.INVISIBLE);
                            progressDownload.setVisibility(View.VISIBLE);
                        } else {
                            imgDownload.setVisibility(View.VISIBLE);
                            progressDownload.setVisibility(View.GONE);

                        }
                        moreMenu.setVisibility(View.GONE);
                    } else {
                        imgDownload.setVisibility(View.GONE);
                        progressDownload.setVisibility(View.GONE);
                        moreMenu.setVisibility(showMore ? View.VISIBLE : View.GONE);

                    }
                    // downloadState is captured at bind time, so a tap is ignored when it was 1;
                    // the position is read at tap time so later moves in the list are followed.
                    imgDownload.setOnClickListener(view -> {
                        if (onItemActionListener != null && downloadState != 1) {
                            onItemActionListener.onDownloadClicked(holder.getAdapterPosition());
                        }
                    });


                } else if (object instanceof StreamInfoItem) {
                    StreamInfoItem item = (StreamInfoItem) mItems.get(position);
                    title = item.getName();
                    thumbnailUrl = item.getThumbnailUrl();
                    uploaderTitle = item.getUploaderName();
                    // A recycled row may still show the download views of an entry bound before.
                    holder.getView(R.id.img_download).setVisibility(View.GONE);
                    holder.getView(R.id.pb_downloading).setVisibility(View.GONE);
                    moreMenu.setVisibility(showMore ? View.VISIBLE : View.GONE);
                } else if (object instanceof PlaylistInfoItem) {
                    PlaylistInfoItem item = (PlaylistInfoItem) mItems.get(position);
                    title = item.getName();
                    thumbnailUrl = item.getThumbnailUrl();
                    uploaderTitle = item.getUploaderName();
                    // Playlist search results get no more menu, whatever showMore is.
                    moreMenu.setVisibility(View.GONE);
                }

                holder.setText(R.id.text_title, title)
                        .setText(R.id.text_channel_title, uploaderTitle);

                // Shows the placeholder while loading and the same image on failure, with rounded
                // corners and no fade.
                Glide.with(mContext).load(thumbnailUrl).error(R.mipmap.icon_bitmap_rectangle)
                        .dontAnimate()
                        .transform(new GlideRoundTransform(5))
                        .placeholder(R.mipmap.icon_bitmap_rectangle)
                        .into((ImageView) holder.getView(R.id.img_cover));

                // Each bind sets new listeners, replacing those left on a recycled row; the
                // position passed is the one at tap time.
                holder.itemView.setOnClickListener(view -> {
                    if (onItemActionListener != null) {
                        onItemActionListener.onItemClicked(BaseListAdapter.this, holder.getAdapterPosition());
                    }
                });


                moreMenu.setOnClickListener(view -> {
                    if (onItemActionListener != null) {
                        onItemActionListener.onMoreMenuClicked(holder.getAdapterPosition());
                    }
                });
                break;
            case HOLDER_TYPE_ADMOB:

                // The cast holds because HOLDER_TYPE_ADMOB rows are always created as
                // AdViewHolder.
                AdViewHolder admobAdHolder = (AdViewHolder) holder;
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) admobAdHolder.binding.getRoot();

                // getItemViewType gave this type only to a YYNativeAd whose isInMobi is false.
                UnifiedNativeAd unifiedNativeAd = ((YYNativeAd) mItems.get(position)).getAdMobNativeAd();
                admobAdHolder.binding.setNativeAd(unifiedNativeAd);
                // A missing star rating hides the rating bar instead of showing zero stars.
                if (unifiedNativeAd.getStarRating() != null) {
                    admobAdHolder.binding.adStars.setVisibility(View.VISIBLE);
                    admobAdHolder.binding.adStars.setRating(unifiedNativeAd.getStarRating().floatValue());
                } else {
                    admobAdHolder.binding.adStars.setVisibility(View.GONE);
                }
                // Attaches the ad to its view after the assets are filled in.
                unifiedNativeAdView.setNativeAd(unifiedNativeAd);


                // Applies the data binding now instead of on the next frame, so a recycled row
                // does not briefly show the previous ad.
                admobAdHolder.binding.executePendingBindings();
                break;
            case HOLDER_TYPE_MOBI:
                InMobiViewHolder mobiViewHolder = (InMobiViewHolder) holder;

                InMobiNative nativeAd = ((YYNativeAd) mItems.get(position)).getInMobiNativeAd();


                // Picasso loads the icon asynchronously into the view cached by the holder.
                Picasso.get().load(nativeAd.getAdIconUrl()).into(mobiViewHolder.icon);
                mobiViewHolder.title.setText(nativeAd.getAdTitle());
                mobiViewHolder.description.setText(nativeAd.getAdDescription());

                // A rating of 0 counts as no rating: the bar is hidden and keeps whatever value it
                // had.
                float nativeAdRating = nativeAd.getAdRating();
                if (nativeAdRating != 0) {
                    mobiViewHolder.ratingBar.setRating(nativeAdRating);
                }
                mobiViewHolder.ratingBar.setVisibility(nativeAdRating == 0 ? View.GONE : View.VISIBLE);
                mobiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The SDK records the click and opens the ad's landing page.
                        nativeAd.reportAdClickAndOpenLandingPage();
                    }
                });

                break;
            default:
                // Rows of other item types are bound by the subclass hook.
                onBindItemViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, then MusicEntity and StreamInfoItem as video rows, then
        // PlaylistInfoItem; anything else gets the default type.
        Object item = mItems.get(position);
        if (item instanceof YYNativeAd) {
            return ((YYNativeAd) item).isInMobi() ? HOLDER_TYPE_MOBI : HOLDER_TYPE_ADMOB;
        } else if (item instanceof MusicEntity || item instanceof StreamInfoItem) {
            return HOLDER_TYPE_VIDEO;
        } else if (item instanceof PlaylistInfoItem) {
            return HOLDER_TYPE_SEARCH_PLAYLIST;
        }
        return super.getItemViewType(position);
    }

    /**
     * bind other data type
     */
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
    }

    /**
     * Does nothing in this class; BasePlaylistAdapter and TopChartsAdapter override it to load
     * mItems and notify the view.
     */
    public void setItems(List<Object> items) {
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Takes effect on rows bound after the call; it does not notify the adapter, so rows already
     * on screen keep their state until rebound.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever it moves.
        return position;
    }

    /**
     * Positions are read at tap time; onItemClicked also receives the adapter, which the receiver
     * can pass to getItem.
     */
    public interface OnItemActionListener {
        void onMoreMenuClicked(int position);

        void onItemClicked(BaseListAdapter baseListAdapter, int position);

        void onDownloadClicked(int position);
    }

    /**
     * Keeps the data binding so the bind step can set the ad variable and reach the star view.
     */
    static class AdViewHolder extends BaseViewHolder {

        final AdItemNormalListLayoutBinding binding;

        AdViewHolder(AdItemNormalListLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    /**
     * Looks up its views once when created so each bind reuses them.
     */
    private static class InMobiViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        RatingBar ratingBar;
        FrameLayout adChoices;

        InMobiViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adIcon);
            title = itemView.findViewById(R.id.adTitle);
            description = itemView.findViewById(R.id.adDescription);
            ratingBar = itemView.findViewById(R.id.adRating);
            adChoices = itemView.findViewById(R.id.adChoices);

        }
    }
}
