package com.lorvinex.gestoraudio;

/**
 * Marker class for the Hilt component tree rooted at the application.
 */
public final class GestorAudioApplication_ComponentTreeDeps {
}
