// Stand-in for ExoMedia 4's MetadataListener (ID3 metadata; the stand-in VideoView reads none).
package com.devbrackets.android.exomedia.core.listener;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
