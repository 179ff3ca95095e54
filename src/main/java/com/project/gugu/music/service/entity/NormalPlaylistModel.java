package com.project.gugu.music.service.entity;

/**
 * One page of a YouTube Data API v3 playlistItems reply.
 */
public class NormalPlaylistModel {
}
