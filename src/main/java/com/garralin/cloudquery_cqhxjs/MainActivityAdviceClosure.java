package com.garralin.cloudquery_cqhxjs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕通知闭包，调用 MainActivity 中被织入的方法
 */
public
class MainActivityAdviceClosure extends AroundClosure { public MainActivityAdviceClosure(Object[] args) { super(args); } @Override public Object run(Object[] args) { Object[] state = this.state; MainActivity.initLocation((MainActivity) state[0], (JoinPoint) state[1]); return null; } }
