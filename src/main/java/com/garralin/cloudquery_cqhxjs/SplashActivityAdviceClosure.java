package com.garralin.cloudquery_cqhxjs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕通知闭包，调用 SplashActivity 中被织入的方法
 */
public
class SplashActivityAdviceClosure extends AroundClosure { public SplashActivityAdviceClosure(Object[] args) { super(args); } @Override public Object run(Object[] args) { Object[] state = this.state; SplashActivity.permissionAdvice((SplashActivity) state[0], (JoinPoint) state[1]); return null; } }
