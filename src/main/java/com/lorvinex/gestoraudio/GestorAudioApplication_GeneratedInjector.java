package com.lorvinex.gestoraudio;

/**
 * Injects the members of {@link GestorAudioApplication}.
 */
public interface GestorAudioApplication_GeneratedInjector {
  /**
   * Implemented by SingletonC, so the application is injected from that graph.
   */
  void injectGestorAudioApplication(GestorAudioApplication gestorAudioApplication);
}
