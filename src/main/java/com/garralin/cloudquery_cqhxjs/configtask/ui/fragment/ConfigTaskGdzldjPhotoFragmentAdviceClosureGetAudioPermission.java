/*
 * Lets around advice proceed into ConfigTaskGdzldjPhotoFragment.getAudioPermission_aroundBody6 by
 * passing the fragment and join point kept in state. The arguments given to run are ignored, and
 * run returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermission extends AroundClosure {
    /**
     * The array becomes state, so its order must match the casts in run.
     */
    public ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermission(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfigTaskGdzldjPhotoFragment.getAudioPermission_aroundBody6((ConfigTaskGdzldjPhotoFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
