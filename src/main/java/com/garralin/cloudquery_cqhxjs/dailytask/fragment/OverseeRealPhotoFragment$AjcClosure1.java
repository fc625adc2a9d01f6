package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OverseeRealPhotoFragment$AjcClosure1 extends AroundClosure {
    public OverseeRealPhotoFragment$AjcClosure1(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        OverseeRealPhotoFragment.getAudioPermission_aroundBody0((OverseeRealPhotoFragment) state[0],
                Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
