/*
 * Music browsing kinds: songs, albums, artists, genres, playlists, server files.
 */
package com.android.prodvd.enums;

public enum MusicTagTypes {
	MusicTagTypes_Songs,
	MusicTagTypes_Albums,
	MusicTagTypes_Artists,
	MusicTagTypes_Genres,
	MusicTagTypes_Playlists,
	ServerFiles
}
