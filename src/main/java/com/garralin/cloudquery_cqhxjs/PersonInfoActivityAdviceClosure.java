package com.garralin.cloudquery_cqhxjs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕通知闭包，调用 PersonInfoActivity 中被织入的方法
 */
public
class PersonInfoActivityAdviceClosure extends AroundClosure { public PersonInfoActivityAdviceClosure(Object[] args) { super(args); } @Override public Object run(Object[] args) { Object[] state = this.state; PersonInfoActivity.permissionAdvice((PersonInfoActivity) state[0], (JoinPoint) state[1]); return null; } }
