/*
 * Lets around advice proceed into takeMedias_aroundBody0 by passing the fragment and join point
 * held in state at indexes 0 and 1. run ignores its own arguments, returns null and declares two
 * reflection exceptions.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeMedias extends AroundClosure {
    public ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] state = this.state;
        ConfigTaskGdzldjPhotoFragment.takeMedias_aroundBody0((ConfigTaskGdzldjPhotoFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
