/*
 * An AspectJ around-advice closure that runs
 * ConfigTaskAutoUiPhotoFragment.takeConfigMedias_aroundBody2 when the advice proceeds.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeConfigMedias extends AroundClosure {
    public ConfigTaskAutoUiPhotoFragmentAdviceClosureTakeConfigMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        // The fragment, the String argument and the join point are taken from state in that order.
        // The call's result is dropped and run returns null.
        Object[] state = this.state;
        ConfigTaskAutoUiPhotoFragment.takeConfigMedias_aroundBody2((ConfigTaskAutoUiPhotoFragment)state[0], (String)state[1], (JoinPoint)state[2]);
        return null;
    }
}
