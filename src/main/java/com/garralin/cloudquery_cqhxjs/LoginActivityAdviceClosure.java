package com.garralin.cloudquery_cqhxjs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕通知闭包，调用 LoginActivity 中被织入的方法
 */
public
class LoginActivityAdviceClosure extends AroundClosure { public LoginActivityAdviceClosure(Object[] args) { super(args); } @Override public Object run(Object[] args) { Object[] state = this.state; LoginActivity.permissionAdvice((LoginActivity) state[0], (JoinPoint) state[1]); return null; } }
