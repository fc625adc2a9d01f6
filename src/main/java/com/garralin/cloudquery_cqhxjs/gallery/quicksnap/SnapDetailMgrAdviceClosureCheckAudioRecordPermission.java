/*
 * Wraps SnapDetailMgr's checkAudioRecordPermission body as an AspectJ around-closure, storing the
 * receiver and join point in state for advice to run later.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SnapDetailMgrAdviceClosureCheckAudioRecordPermission extends AroundClosure {
   public SnapDetailMgrAdviceClosureCheckAudioRecordPermission(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Arguments passed to run are ignored; state[0] must be the SnapDetailMgr and state[1] the
      // JoinPoint.
      SnapDetailMgr.checkAudioRecordPermission_aroundBody0((SnapDetailMgr)closureState[0], (JoinPoint)closureState[1]);
      return null;
   }
}
