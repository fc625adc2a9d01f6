/*
 * Around-advice closure for ConfigTaskTubanNewDetailMgr's checkAudioRecordPermission. run ignores
 * its own arguments, passes the saved instance at state[0] and the JoinPoint at state[1] to
 * checkAudioRecordPermission_aroundBody2, and returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskTubanNewDetailMgrAdviceClosureCheckAudioRecordPermission extends AroundClosure
{
  public ConfigTaskTubanNewDetailMgrAdviceClosureCheckAudioRecordPermission(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    ConfigTaskTubanNewDetailMgr.checkAudioRecordPermission_aroundBody2((ConfigTaskTubanNewDetailMgr)arrayOfObject[0], (JoinPoint)arrayOfObject[1]);
    return null;
  }
}
