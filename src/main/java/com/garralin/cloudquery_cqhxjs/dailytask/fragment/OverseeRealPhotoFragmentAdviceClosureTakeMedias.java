/*
 * AspectJ around-closure for takeMedias_aroundBody2. The state holds the fragment, the boxed int
 * and the join point, in that order, and any other order makes the casts fail.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OverseeRealPhotoFragmentAdviceClosureTakeMedias extends AroundClosure {
    public OverseeRealPhotoFragmentAdviceClosureTakeMedias(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] state = this.state;
        OverseeRealPhotoFragment.takeMedias_aroundBody2((OverseeRealPhotoFragment) state[0],
                Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
