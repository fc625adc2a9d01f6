/*
 * An AspectJ around-closure for ConfigZjdWy3Fragment. When advice proceeds, it runs the fragment's
 * getAudioPermission body with the fragment, int and JoinPoint from its state array.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConfigZjdWy3FragmentAdviceClosureGetAudioPermission extends AroundClosure {
    public ConfigZjdWy3FragmentAdviceClosureGetAudioPermission(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots are unpacked in a fixed order: fragment, boxed int unboxed by Conversions,
        // join point. The result is null.
        ConfigZjdWy3Fragment.getAudioPermission_aroundBody2((ConfigZjdWy3Fragment) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
