/*
 * Lets around advice proceed into ConfigTaskGdzldjPhotoFragment.getAudioPermission_aroundBody4 by
 * passing the fragment, a String and the join point stored in state, in that order. The arguments
 * given to run are ignored, and run returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermissionMediaId extends AroundClosure {
    public ConfigTaskGdzldjPhotoFragmentAdviceClosureGetAudioPermissionMediaId(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfigTaskGdzldjPhotoFragment.getAudioPermission_aroundBody4((ConfigTaskGdzldjPhotoFragment) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
