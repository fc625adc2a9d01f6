/*
 * AspectJ around-advice closure whose run calls MapMgr's getAudioPermission body with the MapMgr
 * and join point held in state slots 0 and 1, then returns null.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MapMgrAdviceClosureGetAudioPermission extends AroundClosure {
    public MapMgrAdviceClosureGetAudioPermission(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] closureState = this.state;
        MapMgr.getAudioPermission_aroundBody0((MapMgr) closureState[0], (JoinPoint) closureState[1]);
        return null;
    }
}
