/*
 * Lets around advice proceed into ConfigTaskPhotoFragment.getAudioPermission_aroundBody2 by
 * passing the fragment and join point held in state at indexes 0 and 1. The arguments given to run
 * are ignored, and run returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskPhotoFragmentAdviceClosureGetAudioPermission extends AroundClosure {
    public ConfigTaskPhotoFragmentAdviceClosureGetAudioPermission(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfigTaskPhotoFragment.getAudioPermission_aroundBody2((ConfigTaskPhotoFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
