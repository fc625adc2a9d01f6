/*
 * Adds audio handling to the base fragment: appending a Media clip, checking changes apart from
 * audio, saving into a Gallery with a success flag, and setting the original gallery.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.base;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;

public abstract class BaseWithAudioFragment extends BaseFragment {
    public abstract boolean checkChangeWithoutAudio();

    public abstract void addAudio(Media item);

    public abstract boolean save(Gallery gallery);

    public abstract void setOrginGallery(Gallery gallery);
}
