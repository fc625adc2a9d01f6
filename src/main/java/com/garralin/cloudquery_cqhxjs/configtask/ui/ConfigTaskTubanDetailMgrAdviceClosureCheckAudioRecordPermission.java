/*
 * Around-advice closure for ConfigTaskTubanDetailMgr's checkAudioRecordPermission. run ignores its
 * arguments, passes the saved instance at state[0] and the JoinPoint at state[1] to
 * checkAudioRecordPermission_aroundBody2, and returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskTubanDetailMgrAdviceClosureCheckAudioRecordPermission extends AroundClosure
{
  public ConfigTaskTubanDetailMgrAdviceClosureCheckAudioRecordPermission(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    ConfigTaskTubanDetailMgr.checkAudioRecordPermission_aroundBody2((ConfigTaskTubanDetailMgr)arrayOfObject[0], (JoinPoint)arrayOfObject[1]);
    return null;
  }
}
