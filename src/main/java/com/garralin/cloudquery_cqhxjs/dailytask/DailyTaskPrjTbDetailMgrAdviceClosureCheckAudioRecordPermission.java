/*
 * An AspectJ around-advice closure: run calls
 * DailyTaskPrjTbDetailMgr.checkAudioRecordPermission_aroundBody0 with the target in state[0] and
 * the join point in state[1], and always returns null.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyTaskPrjTbDetailMgrAdviceClosureCheckAudioRecordPermission extends AroundClosure {
    public DailyTaskPrjTbDetailMgrAdviceClosureCheckAudioRecordPermission(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DailyTaskPrjTbDetailMgr.checkAudioRecordPermission_aroundBody0((DailyTaskPrjTbDetailMgr) state[0], (JoinPoint) state[1]);
        return null;
    }
}
