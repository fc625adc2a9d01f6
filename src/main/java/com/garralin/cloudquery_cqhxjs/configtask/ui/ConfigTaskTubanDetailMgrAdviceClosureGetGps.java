/*
 * Around-advice closure for ConfigTaskTubanDetailMgr's getGps. run ignores its arguments, calls
 * getGps_aroundBody0 with the saved instance at state[0] and the JoinPoint at state[1], and
 * returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskTubanDetailMgrAdviceClosureGetGps extends AroundClosure
{
  public ConfigTaskTubanDetailMgrAdviceClosureGetGps(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    ConfigTaskTubanDetailMgr.getGps_aroundBody0((ConfigTaskTubanDetailMgr)arrayOfObject[0], (JoinPoint)arrayOfObject[1]);
    return null;
  }
}
