/*
 * Immutable holder for one playable item: a background file id and a sound file id, plus a title
 * and detail text, all fixed by the constructor.
 */
package com.caldedex.meditation.model;

public class Song {
    private String soundId,backgroundId;
    private String title,detail;
    public Song(String soundId, String backgroundId, String title, String detail) {
        this.soundId = soundId;
        this.backgroundId = backgroundId;
        this.title = title;
        this.detail = detail;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getBackgroundId() {
        return backgroundId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
