/*
 * AspectJ around-closure whose run unpacks its captured state (the fragment, an int and the join
 * point) and calls the fragment's static getAudioPermission_aroundBody0 body, returning null.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OverseeRealPhotoFragmentAdviceClosureGetAudioPermission extends AroundClosure {
    public OverseeRealPhotoFragmentAdviceClosureGetAudioPermission(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
        // The index order must match the array given to the constructor.
        Object[] state = this.state;
        OverseeRealPhotoFragment.getAudioPermission_aroundBody0((OverseeRealPhotoFragment) state[0],
                Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
