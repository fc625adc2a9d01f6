/*
 * Adds to that base the duties of writing form values into a TaskPrj and setting the baseline for
 * change checks.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.fragment.base;

import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;

public abstract class BaseJbxxFragment extends BaseFragment {
    public abstract void save(TaskPrj prj);

    public abstract void setOriginPrj(TaskPrj prj);
}
