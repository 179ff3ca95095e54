/*
 * A contract with a single operation: updating a stored playlist, reported as a Completable.
 */
package com.project.gugu.music.mvvm.data.source;

import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import io.reactivex.Completable;

public interface MyMusicDataSource {
    Completable updatePlaylist(PlaylistEntity playlist);
}
