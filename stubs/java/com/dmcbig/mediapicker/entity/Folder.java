// Stand-in for the MediaPicker library (com.dmcbig.mediapicker.entity.Folder, JitPack only): a folder of
// the device's media, by name, with its files.
package com.dmcbig.mediapicker.entity;

import java.util.ArrayList;

public class Folder {
    public String name;
    private final ArrayList<Media> medias = new ArrayList<Media>();

    public Folder(String name) {
        this.name = name;
    }

    public void addMedias(Media media) {
        medias.add(media);
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }
}
