package com.garralin.cloudquery_cqhxjs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕通知闭包，调用 MainActivity 中被织入的方法
 */
public
class MainActivityAdviceClosureB extends AroundClosure { public MainActivityAdviceClosureB(Object[] args) { super(args); } @Override public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException { Object[] state = this.state; MainActivity.handleCameraPermission((MainActivity) state[0], (JoinPoint) state[1]); return null; } }
