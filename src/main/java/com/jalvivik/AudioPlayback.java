package com.jalvivik;

public class AudioPlayback {

    /** The playback states that the audio service broadcasts. */
    public enum AudioState {
        Paused
    }
}
