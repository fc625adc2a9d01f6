/*
 * AspectJ around-closure for the takeMedias join point: run casts state slot 0 to
 * RealPhotoFragment and slot 1 to JoinPoint, calls takeMedias_aroundBody0 with them, and returns
 * null to the advice.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RealPhotoFragmentAdviceClosureTakeMedias extends AroundClosure {
	   public RealPhotoFragmentAdviceClosureTakeMedias(Object[] args) {
	      super(args);
	   }

	   @Override
	   public Object run(Object[] args) throws IllegalAccessException, NoSuchMethodException {
	      Object[] state = this.state;
	      RealPhotoFragment.takeMedias_aroundBody0((RealPhotoFragment)state[0], (JoinPoint)state[1]);
	      return null;
	   }
	}
