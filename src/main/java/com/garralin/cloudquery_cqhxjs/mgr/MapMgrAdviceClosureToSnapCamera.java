/*
 * AspectJ around-advice closure whose run calls MapMgr's toSnapCamera body with the MapMgr and
 * join point held in state slots 0 and 1, passes up its reflection exceptions and returns null.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MapMgrAdviceClosureToSnapCamera extends AroundClosure {
    public MapMgrAdviceClosureToSnapCamera(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
        Object[] closureState = this.state;
        MapMgr.toSnapCamera_aroundBody2((MapMgr) closureState[0], (JoinPoint) closureState[1]);
        return null;
    }
}
