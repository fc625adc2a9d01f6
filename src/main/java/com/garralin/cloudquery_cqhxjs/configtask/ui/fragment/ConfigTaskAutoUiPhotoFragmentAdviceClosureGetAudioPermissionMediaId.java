/*
 * An AspectJ around-advice closure that runs
 * ConfigTaskAutoUiPhotoFragment.getAudioPermission_aroundBody4 with a String argument when the
 * advice proceeds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermissionMediaId extends AroundClosure {
    public ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermissionMediaId(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state holds the fragment, the String argument and the join point, in that order. run
        // returns null.
        Object[] state = this.state;
        ConfigTaskAutoUiPhotoFragment.getAudioPermission_aroundBody4((ConfigTaskAutoUiPhotoFragment)state[0], (String)state[1], (JoinPoint)state[2]);
        return null;
    }
}
