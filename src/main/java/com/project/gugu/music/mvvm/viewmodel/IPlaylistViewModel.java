package com.project.gugu.music.mvvm.viewmodel;

/**
 * Marks a view model that shows one stored playlist.
 */
public interface IPlaylistViewModel {
}
