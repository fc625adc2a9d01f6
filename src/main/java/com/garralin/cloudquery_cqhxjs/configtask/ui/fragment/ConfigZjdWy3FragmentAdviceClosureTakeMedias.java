/*
 * An AspectJ around-closure for ConfigZjdWy3Fragment. When advice proceeds, it runs the takeMedias
 * body with the stored fragment, int and JoinPoint.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConfigZjdWy3FragmentAdviceClosureTakeMedias extends AroundClosure {
    public ConfigZjdWy3FragmentAdviceClosureTakeMedias(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] state = this.state;
        // The state order is fragment, boxed int, join point. Reflection exceptions from the body
        // propagate, and null is returned.
        ConfigZjdWy3Fragment.takeMedias_aroundBody0((ConfigZjdWy3Fragment) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
