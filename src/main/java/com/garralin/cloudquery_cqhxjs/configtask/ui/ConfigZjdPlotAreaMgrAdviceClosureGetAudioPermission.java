/*
 * Around-advice closure for ConfigZjdPlotAreaMgr's getAudioPermission. run calls
 * getAudioPermission_aroundBody2 with the saved instance at state[0], the boxed int at state[1]
 * unwrapped by Conversions.intValue, and the JoinPoint at state[2], then returns null.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConfigZjdPlotAreaMgrAdviceClosureGetAudioPermission extends AroundClosure
{
  public ConfigZjdPlotAreaMgrAdviceClosureGetAudioPermission(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject)
  {
    Object[] arrayOfObject = this.state;
    ConfigZjdPlotAreaMgr.getAudioPermission_aroundBody2((ConfigZjdPlotAreaMgr)arrayOfObject[0], Conversions.intValue(arrayOfObject[1]), (JoinPoint)arrayOfObject[2]);
    return null;
  }
}
