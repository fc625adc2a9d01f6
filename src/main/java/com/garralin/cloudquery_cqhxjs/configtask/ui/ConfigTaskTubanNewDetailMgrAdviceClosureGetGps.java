/*
 * Around-advice closure for ConfigTaskTubanNewDetailMgr's getGps. run ignores its arguments, calls
 * getGps_aroundBody0 with the saved instance at state[0] and the JoinPoint at state[1], and always
 * returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfigTaskTubanNewDetailMgrAdviceClosureGetGps extends AroundClosure
{
  public ConfigTaskTubanNewDetailMgrAdviceClosureGetGps(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    ConfigTaskTubanNewDetailMgr.getGps_aroundBody0((ConfigTaskTubanNewDetailMgr)arrayOfObject[0], (JoinPoint)arrayOfObject[1]);
    return null;
  }
}
