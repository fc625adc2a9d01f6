/*
 * Gives a BaseJbxxFragment whose every hook does nothing: the project passed in is ignored, save
 * writes nothing, no keyboard listener is kept, and checkChange always reports no unsaved change.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.emptyfrag;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseJbxxFragment;

/**
 * 空的基本信息fragment
 *
 */
public class EmptyJbxxFragment extends BaseJbxxFragment{

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister keyBoardListener) {

    }

    @Override
    public void save(TaskPrj taskPrj) {

    }

    @Override
    public boolean checkChange() {
        return false;
    }
}
