/*
 * Lets AspectJ around advice proceed into takeMedia: run unpacks the state array as the target
 * CloudServiceDetailMgr, the Gallery argument and the join point, passes them to
 * takeMedia_aroundBody0 and returns null.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CloudServiceDetailMgrAdviceClosureTakeMedia extends AroundClosure {
    public CloudServiceDetailMgrAdviceClosureTakeMedia(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CloudServiceDetailMgr.takeMedia_aroundBody0((CloudServiceDetailMgr) state[0], (Gallery) state[1], (JoinPoint) state[2]);
        return null;
    }
}
