/*
 * Lets around advice proceed into takeConfigMedias_aroundBody2 by passing the fragment, a String
 * and the join point held in state, in that order. run ignores its own arguments, returns null,
 * and declares IllegalAccessException and NoSuchMethodException.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeConfigMedias extends AroundClosure {
    public ConfigTaskGdzldjPhotoFragmentAdviceClosureTakeConfigMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] state = this.state;
        ConfigTaskGdzldjPhotoFragment.takeConfigMedias_aroundBody2((ConfigTaskGdzldjPhotoFragment) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
