/*
 * Around-advice closure for ConfigZjdPlotAreaMgr's takeMedias. run calls takeMedias_aroundBody0
 * with the saved instance at state[0], the boxed int at state[1] unwrapped by
 * Conversions.intValue, and the JoinPoint at state[2], then returns null. run also declares
 * IllegalAccessException and NoSuchMethodException as thrown.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConfigZjdPlotAreaMgrAdviceClosureTakeMedias extends AroundClosure
{
  public ConfigZjdPlotAreaMgrAdviceClosureTakeMedias(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }

  public Object run(Object[] paramArrayOfObject) throws IllegalAccessException, NoSuchMethodException
  {
    Object[] arrayOfObject = this.state;
    ConfigZjdPlotAreaMgr.takeMedias_aroundBody0((ConfigZjdPlotAreaMgr)arrayOfObject[0], Conversions.intValue(arrayOfObject[1]), (JoinPoint)arrayOfObject[2]);
    return null;
  }
}
