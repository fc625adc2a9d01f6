package com.garralin.cloudquery_cqhxjs.video.bean;

/**
 * A video call request for a parcel (图斑) of a task: sent to the server (/video/callVideo.json),
 * kept in video.db until the call comes or times out.
 * Some values go by two names because the screens that fill or read them name them so:
 * id / requestBody / roomId (the code the server returns, which is the call's room),
 * tubanId / galleryId / tbId (the parcel), prjId / projId (the project), tbbh / number / code
 * (the parcel number) and bizName / taskName (the task). VideoDatabase stores each once and fills
 * all names on reading.
 */
public class VideoRequest {
    public String id;
    public String requestBody;
    public String roomId;
    public String tubanId;
    public String galleryId;
    public String tbId;
    public String prjId;
    public String projId;
    public String tbbh;
    public String number;
    public String code;
    public String bizId;
    public String bizName;
    public String taskName;
    public String name;
    public String xzqdm;
    /**
     * Milliseconds since 1970, as text.
     */
    public String requestTime;
    public int requestType;
    /**
     * 1: sent and waiting for the call, 2: the call came.
     */
    public int status;
}
