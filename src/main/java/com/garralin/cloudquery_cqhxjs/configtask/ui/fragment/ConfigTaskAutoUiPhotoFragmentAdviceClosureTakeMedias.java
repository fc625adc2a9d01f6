/*
 * An AspectJ around-advice closure that runs ConfigTaskAutoUiPhotoFragment.takeMedias_aroundBody0
 * when the advice proceeds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeMedias extends AroundClosure {
    public ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        // state[0] is the target fragment and state[1] the join point, both stored by the
        // constructor. run returns null.
        Object[] state = this.state;
        ConfigTaskAutoUiPhotoFragment.takeMedias_aroundBody0((ConfigTaskAutoUiPhotoFragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
