package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskPhotoFragment$AjcClosure3 extends AroundClosure {
    public ConfigTaskPhotoFragment$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfigTaskPhotoFragment.getAudioPermission_aroundBody2((ConfigTaskPhotoFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
