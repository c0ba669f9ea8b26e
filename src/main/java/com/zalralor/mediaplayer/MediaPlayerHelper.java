/*
 * Wraps the MediaPlayerService that MediaPlayerTask exposes, so UI code can drive playback without
 * holding the service itself. Most calls first run updateMediaPlayerService, which looks the
 * service up while none is cached and then keeps the first non-null one. When no service is
 * available, those commands do nothing and queries return null, 0, false, "" or IDLE. Observer
 * registration goes straight to the service's static methods, so it works even before a service
 * exists.
 */
package com.zalralor.mediaplayer;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.SeekBar;

import com.blackhole.app_122540.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerHelper {
	public static final String TAG = MediaPlayerHelper.class.getName();
	
	/**
	 * Cached once found and never cleared, so a helper keeps using the first service it obtained.
	 */
	private MediaPlayerService mediaPlayerService; 
	
	public MediaSessionCompat.Token getMediaSessionToken() {
		if(mediaPlayerService != null)
			return mediaPlayerService.getMediaSessionToken();
		return null;
	}
	
	public MediaPlayerHelper() {
		updateMediaPlayerService();
	}

	public void registerObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.registerObserver(observer);
	}

	public void unRegisterObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}
	
	/**
	 * Returns whether a service is available; a null result from getMediaStreamer is retried on
	 * the next call.
	 */
	private boolean updateMediaPlayerService() {
		if( mediaPlayerService == null  )
			mediaPlayerService = MediaPlayerTask.getMediaStreamer();
		
		return mediaPlayerService != null;
	}
	
	void addPlaylist(List<DataRow> playlist) {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.addPlaylist(playlist);
		}
	}
	
	void startStreaming() {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.startStreaming();
		}
	}
	
	public void startStreaming(DataRow item) {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.startStreaming(item);
		}
	}
	
	void pause() {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.pause();
		}
	}
	
	void next() {
		Log.i(TAG, "--play next");
		if( updateMediaPlayerService() ) {
			Log.i(TAG, "--play next - playNextItem");
			mediaPlayerService.playNextItem();
		}
	}
	
	public DataRow getCurrentPlayingItem() {
		if( updateMediaPlayerService() ) {
			return mediaPlayerService.getCurrentPlayingItem();
		}
		return null;
	}
	
	public int getPlaylistCount() {
		if( updateMediaPlayerService() ) {
			List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist();
			if(playlist!=null)
				return playlist.size();
		}
		
		return 0;
	}
	
	String getCurrentTitle() {
		try{
			if( !updateMediaPlayerService() ) 
				return ""; 
				
			// For an MPEG stream with a non-empty ShoutCast title, that title is returned;
			// otherwise the current item's K_TITLE is used. Any exception, such as there being no
			// current item, yields "".
			if( mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty() ) {
				return mediaPlayerService.getShoutCastSongTitle();
			} else {
				return mediaPlayerService.getCurrentPlayingItem().getValue(R.string.K_TITLE);
			}
		}catch(Exception e) {
			Log.w(TAG, "", e);
		}
		return "";
	}
	
	/**
	 * MPEG streams report 0 progress; otherwise the given percent passes through, including when
	 * no service is found.
	 */
	int getProgress(int progressPercent) {
		if( updateMediaPlayerService() && mediaPlayerService.getMpegStream() )
			return 0;
		
		return progressPercent;
	}
	
	public boolean isPlaying() {
		if( updateMediaPlayerService() )
			return mediaPlayerService.isPlaying();
		
		return false;
	}
	
	public boolean isPaused() {
		if( updateMediaPlayerService() )
			return mediaPlayerService.isPaused();
		
		return false;
	}
	
	public void playNextItem() {
		if( updateMediaPlayerService() )
			mediaPlayerService.playNextItem();
	}
	
	void seek(int millis) {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.seekTo(millis);
		}
	}
	
	public void seek(SeekBar seekBar) {
		// Seeks only while playing, and a seek-bar position of 0 is ignored.
		if( updateMediaPlayerService() && mediaPlayerService.isPlaying() ) {
			int seekPosition = seekBar.getProgress();
			if( seekPosition > 0 ) {
				mediaPlayerService.seekTo( seekPosition );
			}
		}
	}

	MediaPlayerStates getPlayerState() {
		if( updateMediaPlayerService() ) {
			return mediaPlayerService.getPlayerState();
		} else {
			return MediaPlayerStates.IDLE;
		}
	}
	
	public void togglePlay() {
		if( updateMediaPlayerService() ) {
			// If not playing and PAUSED, it resumes; if not playing and IDLE, it starts streaming;
			// if playing, it pauses. Any other non-playing state is left unchanged.
			if( !mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED ) {
				mediaPlayerService.resume();
			} else if(!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE ) {
				mediaPlayerService.startStreaming();
			} else if( mediaPlayerService.isPlaying() ) {
				mediaPlayerService.pause();
			}
		}
	}

	String getElapsedTime() {
		return mediaPlayerService.getElapsedTime();
	}
	
	int getProgress() {
		return mediaPlayerService.getProgress();
	}

	/**
	 * True only when the current item has a non-null K_GUID equal to guid, so a null guid always
	 * gives false.
	 */
	public boolean isStreamAlreadyPlaying(String guid) {
		DataRow item = getCurrentPlayingItem();
		if( item != null && 
			item.getValue(R.string.K_GUID) != null &&
			item.getValue(R.string.K_GUID).equals(guid)
			) {
				return true;
		}
		return false;
	}
	public void startStreamingList(List<DataRow> list) {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.startStreamingList(list);
		}
	}
	public void rewindPlus() {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.rewindPlus();
		}
		
	}
	public void rewindMinus() {
		if( updateMediaPlayerService() ) {
			mediaPlayerService.rewindMinus();
		}
	}
}
