/*
 * Lets around advice proceed into ConfigTaskPhotoFragment.takeMedias_aroundBody0 by passing the
 * fragment and join point stored in state. run ignores its own arguments, returns null, and
 * declares IllegalAccessException and NoSuchMethodException.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskPhotoFragmentAdviceClosureTakeMedias extends AroundClosure {
    public ConfigTaskPhotoFragmentAdviceClosureTakeMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] state = this.state;
        ConfigTaskPhotoFragment.takeMedias_aroundBody0((ConfigTaskPhotoFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
