/*
 * Groups a list of TaskField entries with an integer type and a chosen flag, and exports the type
 * and every field as JSON. Because it is Serializable, the TaskField list must hold serializable
 * elements when an instance is written out.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTuban implements Serializable {
    private List<TaskField> taskFields;
    private int type;
    private boolean isChose;
    
    public boolean isChose() {
		return isChose;
	}

	public void setChose(boolean isChose) {
		this.isChose = isChose;
	}

	public List<TaskField> getTaskFields() {
        return this.taskFields;
    }

    public int getType() {
        return this.type;
    }

    public void setTaskFields(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Expects taskFields to be set, because iterating a null list throws. Each TaskField supplies
     * its own JSON, and a JSONException yields null rather than a partial object.
     */
    public JSONObject getShareJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("type",type);
            JSONArray jsonArray = new JSONArray();
            for(TaskField item:taskFields){
                jsonArray.put(item.getShareJson());
            }
            object.put("taskFields",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
