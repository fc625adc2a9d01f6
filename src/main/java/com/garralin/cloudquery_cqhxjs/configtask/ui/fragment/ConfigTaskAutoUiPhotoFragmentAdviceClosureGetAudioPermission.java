/*
 * An AspectJ around-advice closure that runs
 * ConfigTaskAutoUiPhotoFragment.getAudioPermission_aroundBody6 when the advice proceeds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermission extends AroundClosure {
    public ConfigTaskAutoUiPhotoFragmentAdviceClosureGetAudioPermission(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state[0] is the fragment and state[1] the join point, both from the constructor's args.
        // The result is discarded, so run returns null.
        Object[] state = this.state;
        ConfigTaskAutoUiPhotoFragment.getAudioPermission_aroundBody6((ConfigTaskAutoUiPhotoFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
