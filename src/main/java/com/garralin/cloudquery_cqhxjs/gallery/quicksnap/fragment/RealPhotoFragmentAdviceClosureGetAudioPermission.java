/*
 * AspectJ around-closure: when advice proceeds, run takes the RealPhotoFragment and JoinPoint held
 * in state slots 0 and 1, passes them to getAudioPermission_aroundBody2, and returns null.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RealPhotoFragmentAdviceClosureGetAudioPermission extends AroundClosure {
	   public RealPhotoFragmentAdviceClosureGetAudioPermission(Object[] args) {
	      super(args);
	   }

	   @Override
	   public Object run(Object[] args) {
	      Object[] state = this.state;
	      RealPhotoFragment.getAudioPermission_aroundBody2((RealPhotoFragment)state[0], (JoinPoint)state[1]);
	      return null;
	   }
	}
