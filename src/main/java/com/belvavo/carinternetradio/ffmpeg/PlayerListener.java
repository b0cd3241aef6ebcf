/*
 * Callbacks through which a player reports stream events, each tagged with the stream id.
 * FFMpegPlayer posts its calls through a Handler.
 */
package com.belvavo.carinternetradio.ffmpeg;

public interface PlayerListener
{
  void playerBufferingCompleted( int streamId );

  void playerBufferingProgress( int streamId, int second );

  void playerBufferIsEmpty( int streamId );

  void playerBufferingStarted( int streamId );

  void playerClosed( int streamId );

  void playerConnected( int streamId );

  void playerConnectingError( int streamId, String message );

  void playerConnectingStarted( int streamId );

  void playerPlayingError( int streamId, String message );
}
