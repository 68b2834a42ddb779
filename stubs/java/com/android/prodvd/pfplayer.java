// Stand-in for the native media engine (DLNA client, DVD drive, decoder); see ../shared/ENGINE.md.
// Skeleton: the signatures the callers use; behaviour follows.
package com.android.prodvd;

import android.graphics.Bitmap;

public class pfplayer {
	public static pfplayer wrapper;
	public static int createPFPlayer;

	public static synchronized pfplayer getWrapperObj() {
		if (wrapper == null || createPFPlayer == 0) {
			wrapper = new pfplayer();
			createPFPlayer = 1;
		}
		return wrapper;
	}

	public int WrapperInit(int threads) { return 0; }
	public int WrapperSetDeviceInfo(int cores, int cpuMHz, int cpuType, int bgBuffering) { return 0; }
	public int WrapperSetEnvParams(String model, int maxClientVersion, String libPath) { return 0; }
	public int WrapperSanityCheck(String model, String libPath, Bitmap bmp) { return 0; }
	public int WrapperSetManufacterName(String manufacturer) { return 0; }
	public int WrapperDestroy() { return 0; }
	public int WrapperGetConnectionsCount() { return 0; }
	public int WrapperIsMediaCorrupted() { return 0; }
	public int initOpenGL() { return 0; }
	public int closeOpenGL(int mode) { return 0; }
	public int WrapperDLNALoad() { return 0; }
	public int WrapperDLNAUnload() { return 0; }
	public int WrapperDLNAExecuteCommand(int cmd, String[] params, int connType) { return 0; }
	public int WrapperDLNAGetDVDServerNames(String[] names, String[] uuids, int count) { return 0; }
	public int WrapperGetDVDServersCount(int type) { return 0; }
	public int WrapperDLNAGetServersCount() { return 0; }
	public int WrapperDLNAFillServerNames(String[] names, String[] manufacturers, String[] ips, String[] uuids, int count) { return 0; }
	public int WrapperDLNASelectServer(String uuid) { return 0; }
	public int WrapperDLNAGetDirectoryChildItemsCount(Object[] path, int depth) { return 0; }
	public int WrapperDLNAGetCurrentDirNextChildItems(String[] names, String[] ids, int[] keys, long[] durations, int[] exts, int startIndex, int total) { return 0; }
	public int WrapperDLNAGetRealPath(String[] out) { return 0; }
	public int WrapperDLNAGetSubtitlesCount() { return 0; }
	public int WrapperDLNAFillSubtitlesNames(String[] names, int count) { return 0; }
	public int WrapperDLNASelectSubtitle(int index, String name, String[] out) { return 0; }
	public int WrapperDVDInit(String path, int mode, int isOriginalMenu) { return -1; }
	public int WrapperDVDCheckRegionCode(int[] hr, int[] discRegions, int[] deviceRegions) { return 0; }
	public int WrapperDVDChangeRegionCode(int region) { return 0; }
	public int WrapperDVDGetProviderName(String[] out) { return 0; }
	public int WrapperDVDGetTitlesCount() { return 0; }
	public int WrapperDVDSelectTitle(int titleIdx) { return -1; }
	public int WrapperDVDGetCurrentTitleIndex() { return -1; }
	public int WrapperDVDGetDuration(int titleIdx) { return 0; }
	public int WrapperDVDGetChaptersCount(int titleIdx) { return 0; }
	public int WrapperDVDGetCurrentChapterIndex() { return -1; }
	public int WrapperDVDSelectChapter(int chapterIdx) { return -1; }
	public int WrapperDVDSetProgram(boolean next) { return 0; }
	public int WrapperDVDGetStreamsCount(int type) { return 0; }
	public int WrapperDVDFillStreamNames(int type, int count, String[] names) { return 0; }
	public int WrapperDVDGetActiveStreamIndex(int type) { return -1; }
	public int WrapperDVDSelectStream(int type, int idx) { return 0; }
	public int WrapperDVDIsMenuShowing() { return 0; }
	public int WrapperDVDMenuCall() { return 0; }
	public int WrapperTouchScreen(int x, int y, int viewW, int viewH) { return 0; }
	public int WrapperTouchMove(int x, int y, int viewW, int viewH) { return 0; }
	public int WrapperTouchMoveAround(int dir) { return 0; }
	public int WrapperIsBookMarkAvailable() { return 0; }
	public int WrapperGetFirstImage(int w, int h, boolean flag, Bitmap bmp, long[] timeOut) { return 0; }
	public int WrapperResumeByBookMark(boolean resume) { return 0; }
	public int WrapperGetCallbackEvent(int[] cmd) { return 0; }
	public int WrapperSetCallback(Object cb, String method, String jniSig) { return 0; }
	public int WrapperSyncMessageStatus(boolean skipFrameMode, boolean dontAskAgain) { return 0; }
	public int WrapperEnableSkipFrameMode() { return 0; }
	public int WrapperUpdatePlaybackTime(long microSec) { return 0; }
	public int WrapperSetFilePath(String path, int streamType, int softOptFlag, int isVideo, int reserved) { return -14; }
	public int WrapperGetPlaybackStatus(String model) { return 1; }
	public int WrapperPlay() { return 0; }
	public int WrapperPause() { return 0; }
	public int WrapperStop() { return 0; }
	public int WrapperSeekPosition(long microSec) { return 0; }
	public int WrapperGetCurrentPositionInfo(long[] info) { return -1; }
	public int WrapperGetVideoInfo(int[] wh) { return -1; }
	public int WrapperGetVideoAspectRatio(double[] asp) { return -1; }
	public int WrapperGetCodecTagParams(int tag, int[] v) { return 0; }
	public int WrapperAvailablePktSize(int[] pkt) { return 0; }
	public int WrapperGetStreamsInfo(int type, int[] p) { return 0; }
	public int WrapperGetMediaInfo(String[] name, int[] streamCount, int[] activeIdx, long[] fileSize) { return -1; }
	public int WrapperGetCodecInfo(int type, int idx, int[] info, String[] name) { return -1; }
	public int WrapperGetAudioTagInfo(String path, String[] infos, int[] fields, byte[] buffer, int withPicture) { return -1; }
	public int WrapperGetSubtitleBuffer(Bitmap bmp) { return -1; }
	public int WrapperCreateVobSubtitle(String idxPath, String subPath, long timeMs, int isDLNA) { return -1; }
	public int WrapperGetVobSubtitleResalution(int[] wh) { return -1; }
	public int WrapperGetVobSubtitlePicture(long timeMs, Bitmap bmp, long[] pts, int[] displayMs, int[] rect) { return -1; }
	public int WrapperCloseVobSubtitle() { return 0; }
	public int WrapperGetPlaylistsCount() { return 0; }
	public int WrapperFillPlaylistsName(String[] names, int count) { return 0; }
	public int WrapperGetPlaylistItemsCount(String name) { return 0; }
	public int WrapperFillPlaylistItemsName(String name, String[] items, int count) { return 0; }
	public int WrapperSavePlaylist(String name, String[] paths, int count) { return 0; }
	public int WrapperDeletePlaylist(String name) { return 0; }
	public int WrapperGetVideoFrame(java.nio.ByteBuffer rgb565) { return -1; }
	public int WrapperGetAudioBuffer(byte[] pcm16, int[] format) { return -1; }
}
