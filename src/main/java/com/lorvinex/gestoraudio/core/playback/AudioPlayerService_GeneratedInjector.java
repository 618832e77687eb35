/*
 * Declares the single method used to inject dependencies into an AudioPlayerService instance.
 */
package com.lorvinex.gestoraudio.core.playback;

public interface AudioPlayerService_GeneratedInjector {
  void injectAudioPlayerService(AudioPlayerService audioPlayerService);
}
