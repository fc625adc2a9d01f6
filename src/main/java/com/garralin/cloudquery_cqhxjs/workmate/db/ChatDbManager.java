/*
 * Keeps a per-user SQLite chat store: a basic table with one row per conversation, and a Message
 * table whose rows point to their conversation through basicId. getInstance hands out one shared
 * object over a single static connection. Building that object opens the chat.db file, or asks for
 * it to be exported first, adds any missing columns to both tables, and then sets empty pin times
 * to '0'. The public methods read rows into ChatBasic and ChatMessage objects or write updates,
 * usually reporting failure through a caller-supplied StringBuffer plus a flag or a default value.
 * Unread counts rest on isNew being 0, while read state and pin state live in isRead and topTime.
 */
package com.garralin.cloudquery_cqhxjs.workmate.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.util.DbUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_cqhxjs.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every method works on the static m_DbChat, so callers must get this object from getInstance,
 * which opens the connection. An old reference must not be used after clearInstance has closed it.
 */
public class ChatDbManager {
    /**
     * Rows per page in getMessageListFromDb; page n skips n times this many rows, so page 2 starts
     * at the 21st newest message.
     */
    public static final int PageSize = 10;
    /**
     * Column name to SQL type for the Message-table migration, filled on each construction; as a
     * HashMap its iteration order, and so the order columns are added in, is not fixed.
     */
    Map<String , String> columnMap = new HashMap< String , String>();
    /**
     * Same mapping for the basic table, consumed by initDbBasicTableColumn.
     */
    private  Map<String  ,String> basicColumnMap = new HashMap< String , String>();
    private Context m_context;
    /**
     * The singleton and its connection are static and are replaced together; getInstance rebuilds
     * the object when either of them is null.
     */
    private static ChatDbManager chatDbManager;
    /**
     * One connection for the whole process, opened read-write on the file at
     * SurveyApp.CHAT_DB_PATH.
     */
    private static SQLiteDatabase m_DbChat;
    private static final String Table_basic = "basic";
    private static final String Table_Message = "Message";

    private static final String COLUMN_INT = "INT";
    private static final String COLUMN_DOUBLE = "DOUBLE";
    private static final String COLUMN_NVARCHAR2 = "NVARCHAR2";

    /**
     * Order matters here: the connection must be open before the column checks run, and the
     * topTime column must exist before updateBasicTopTimeIsNullToDb normalises it. All four steps
     * share one error buffer, and each step clears it first, so only the text of the latest
     * failure survives.
     */
    private ChatDbManager(Context context) {
        this.m_context = context;
        StringBuffer errorInfo = new StringBuffer();

        if (!initDb(context, SurveyApp.CHAT_DB_PATH, errorInfo)) {
            chatDbManager = null;
        }

        if(!initDbMessageTableColumn(errorInfo)){
            chatDbManager = null;
        }

        if(!initDbBasicTableColumn(errorInfo)){
            chatDbManager = null;
        }

        // Rows that existed before the topTime column was added hold NULL there; writing '0'
        // leaves every row with either '0' or a pin timestamp, the only two values the pin code
        // writes.
        updateBasicTopTimeIsNullToDb(errorInfo);
    }

    /**
     * A new instance is also built after clearInstance has closed and dropped the shared
     * connection, which reopens the file, and when CHAT_DB_PATH names another user's file.
     */
    public static ChatDbManager getInstance(Context context){
        // Comparing the open file's path with the current CHAT_DB_PATH detects that the path has
        // changed; closing and nulling the connection forces the rebuild below.
        if (m_DbChat != null && !m_DbChat.getPath().equals(SurveyApp.CHAT_DB_PATH)) {
            m_DbChat.close(); // another user logged in: open his chat.db
            m_DbChat = null;
        }
        // A rebuild reruns initDb and both column migrations. These steps are idempotent because
        // columns that already exist are skipped.
        if(chatDbManager == null || m_DbChat ==null){
            chatDbManager = new ChatDbManager(context);
        }
        return chatDbManager;
    }

    /**
     * Closes and drops both the shared connection and the singleton. The next getInstance reopens
     * the file and runs the migrations again.
     */
    public void clearInstance() {
        if(m_DbChat != null) {
            m_DbChat.close();
            m_DbChat = null;
        }
        if(chatDbManager != null){
            chatDbManager = null;
        }
    }

    /**
     * Opens the file only when no connection is shared yet; with one already open it returns true
     * without looking at m_DbString. A missing file is first requested from PubDef.exportAssetFile
     * into CHAT_DB_DIR_PATH and then checked again. Only an open failure is logged and written to
     * errorInfo; a null path or a file that still does not exist just returns false.
     */
    private boolean initDb(Context context,String m_DbString, StringBuffer errorInfo) {
        errorInfo.setLength(0);
        if (m_DbChat == null) {
            if (m_DbString == null)
                return false;

            File dbFile = new File(m_DbString);
            if (!dbFile.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.CHAT_DB_DIR_PATH, "chat.db");
            }
            if (!dbFile.exists())
                return false;

            try {
                // OPEN_READWRITE without the create flag requires the file to exist already, which
                // is why the two exists checks come before this call.
                m_DbChat = SQLiteDatabase.openDatabase(m_DbString, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
                String errMsg = "initDb: " + ex.getMessage();
                errorInfo.append(errMsg);
                LogWriter.writeErrorLog(context, errMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Adds each Message column that is still missing. The first failure stops the loop and returns
     * false, and the columns after it stay unadded until the next construction.
     */
    private boolean initDbMessageTableColumn(StringBuffer strError)
    {
        columnMap.put("f_shareId","NVARCHAR2");
        columnMap.put("isSaveShare","INT");
        columnMap.put("shareAcceptedId","NVARCHAR2");
        columnMap.put("f_contentType","INT");
        columnMap.put("f_imageUrl","NVARCHAR2");
        columnMap.put("f_timeLength","NVARCHAR2");
        columnMap.put("f_localPath","NVARCHAR2");
        columnMap.put("f_fileMD5","NVARCHAR2");
        columnMap.put("widthHeight","NVARCHAR2");
        columnMap.put("iconUrl","NVARCHAR2");
        columnMap.put("isRead","INT");

        for (Map.Entry<String, String> entry : columnMap.entrySet()) {
            //添加消息表的列
            if(!addMessageTableColumn(entry.getKey(),entry.getValue(),strError)){
                return false;
            }
        }
        return true;
    }


    /**
     *
     * 功能或方法名称：添加会话消息表的列，用于更新软件增添字段后做数据库的迁移工作<br>
     * 说明：<br>
     * @param columnName  列名
     * @param typeName 列的数据类型
     * @return 真假
     */
    private boolean addMessageTableColumn(String columnName ,String typeName , StringBuffer strErr){
        boolean bRet = true;
        strErr.setLength(0);
        boolean isColumnExist = DbUtil.checkColumnExists2(m_DbChat , Table_Message , columnName , strErr);
        if(!isColumnExist){
            try{
                // Names and types come from columnMap, never from callers, so they are formatted
                // straight into the DDL, because SQLite cannot bind identifiers. The new column
                // holds NULL in every existing row.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_Message , columnName , typeName);
                m_DbChat.execSQL(sql);
            }catch (Exception ex){
                strErr.append("addBasicTableColumn error: " + ex.toString());
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Adds the missing basic-table columns. As with the Message table, the first failure ends the
     * loop with false.
     */
    private boolean initDbBasicTableColumn(StringBuffer strError)
    {
        basicColumnMap.put("topTime","NVARCHAR2");
        basicColumnMap.put("isIgnoreNotify","INT");
        basicColumnMap.put("iconUrl","NVARCHAR2");

        for (Map.Entry<String, String> entry : basicColumnMap.entrySet()) {
            //添加基本信息表的列
            if(!addBasicTableColumn(entry.getKey(),entry.getValue(),strError)){
                return false;
            }
        }
        return true;
    }


    /**
     *
     * 功能或方法名称：添加基本信息表的列，用于更新软件增添字段后做数据库的迁移工作<br>
     * 说明：<br>
     * @param columnName  列名
     * @param typeName 列的数据类型
     * @return 真假
     */
    private boolean addBasicTableColumn(String columnName ,String typeName , StringBuffer strErr){
        boolean bRet = true;
        strErr.setLength(0);
        boolean isColumnExist = DbUtil.checkColumnExists2(m_DbChat , Table_basic , columnName , strErr);
        // Like addMessageTableColumn, except the whole body is inside the try. Existing rows get
        // NULL in the new column, which updateBasicTopTimeIsNullToDb later turns into '0' for
        // topTime.
        try{
            if(!isColumnExist){
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_basic , columnName , typeName);
                m_DbChat.execSQL(sql);
            }
        }catch (Exception ex){
            strErr.append("addBasicTableColumn error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新数据库对应数据ID的回执状态及接收人ID
    public boolean updateMessageIsSaveShareByID(int nIsSaveShare, String workgroupReceiveUserId , String id , StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(), "update %s set isSaveShare=%d, shareAcceptedId = ? where id = ?", Table_Message , nIsSaveShare);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(workgroupReceiveUserId), String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("updateMessageIsSaveShareByID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新数据库指定会话所有信息为已读状态
    public boolean updateMessageIsNewByBasicID( String id , StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("update %s set isNew=1 where basicId = ?", Table_Message);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("updateMessageIsNewByBasicID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新数据库所有信息为已读状态
    public boolean updateAllMessageIsNew(StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("update %s set isNew=1 where 1=1", Table_Message);
            m_DbChat.execSQL(sql);
        }catch (Exception ex){
            errorInfo.append("updateMessageIsNewByBasicID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //删除数据库对应数据ID的消息
    public boolean deleteMessageByID(String id , StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("delete from %s where id = ?", Table_Message);

            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("deleteMessageByID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //删除数据库对应会话ID的所有消息
    public boolean deleteAllMessageByID(String id , StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("delete from %s where basicId = ?", Table_Message);

            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("deleteAllMessageByID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
    //删除数据库对应会话及其所有消息
    public boolean deleteBasicByID(String id , StringBuffer errorInfo){
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("delete from %s where id = ?", Table_basic);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
            sql = String.format("delete from %s where basicId = ?", Table_Message);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("deleteBasicByID error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
    //删除对应会话ID的所有消息本地缓存文件
    public boolean deleteMediaLocalPath(String id , StringBuffer errorInfo){
        boolean bRet = true;
        Cursor cursor = null;
        List<String> pathList = new ArrayList<>();
        errorInfo.setLength(0);
        String sql = String.format("select f_localPath from %s where basicId = ?", Table_Message);

        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                String localPath = StringUtil.getString(cursor.getString(0),"null","");
                if(!TextUtils.isEmpty(localPath)){
                    pathList.add(localPath);
                }
            }
            if(pathList.size() > 0){
                for (String fileLocalPath : pathList) {
                    File file = new File(fileLocalPath);
                    if(file.exists()){
                        file.delete();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            errorInfo.append("deleteMediaLocalPath error: " + e.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }
    //更新数据库对应数据localPath
    public boolean updateMessageLocalPath(ChatMessage msg, StringBuffer errorInfo) {
        boolean bRet = true;
        errorInfo.setLength(0);
        try {
            String sql = String.format("update %s set f_localPath = ? where id = ?", Table_Message);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(msg.getLocalPath()), String.valueOf(msg.getId())});
        } catch (Exception ex) {
            errorInfo.append("updateMessageLocalPath error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新数据库对应数据localPath ContentType
    public boolean updateMessageLocalPathAndContentType(ChatMessage msg, StringBuffer errorInfo) {
        boolean bRet = true;
        errorInfo.setLength(0);
        try {
            String sql = String.format("update %s set f_localPath = ?, f_contentType = ? where id = ?", Table_Message);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(msg.getLocalPath()), String.valueOf(msg.getMsgContentType()), String.valueOf(msg.getId())});
        } catch (Exception ex) {
            errorInfo.append("updateMessageLocalPath error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
    //更新数据库对应数据ID的已读
    public boolean updateIsReadToDb(String id , StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        try{
            String sql = String.format("update %s set isRead = 1 where id = ? ", Table_Message);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(id)});
        }catch (Exception ex){
            errorInfo.append("updateIsReadToDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
    //更新包含指定公告ID的公告消息为已读
    public boolean updateIsReadByNoticeId(String noticeId , StringBuffer errorInfo)
    {
        boolean bRet = false;
        errorInfo.setLength(0);
        try{
            String sql = "update Message set isRead = 1 where shareType = 8 and shareJson like ?";
            m_DbChat.execSQL(sql, new Object[]{"%" + noticeId + "%"});
            bRet = true;
        }catch (Exception ex){
            errorInfo.append("updateIsReadToDb error: " + ex.toString());
        }
        return bRet;
    }
    //更新消息表指定用户对应头像iconUrl
    public boolean updateAllMessageIconByUserId(String iconUrl , int userType , String userId, StringBuffer errorInfo)
    {
        boolean bRet = true;
        String sql = "";
        errorInfo.setLength(0);
        try{
            Object[] bindArgs = new Object[0];
            if(userType == 0){
                sql = String.format("update %s set iconUrl = ? where userid = ? and usertype = 0", Table_Message);
                bindArgs = new Object[]{String.valueOf(iconUrl), String.valueOf(userId)};
            }else if(userType == 1){
                sql = String.format("update %s set iconUrl = ? where usertype = 1", Table_Message);
                bindArgs = new Object[]{String.valueOf(iconUrl)};
            }
            m_DbChat.execSQL(sql, bindArgs);
        }catch (Exception ex){
            errorInfo.append("updateAllMessageIconByUserId error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
    //获取所有会话列表

    public boolean getBasicListFromDb(List<ChatBasic> list, StringBuffer errorInfo)
    {
        boolean bRet = false;
        Cursor cursor = null;
        errorInfo.setLength(0);
        list.clear();
        String sql = String.format("select id, chatid, name, time, type, topTime, isIgnoreNotify, iconUrl from %s order by  topTime desc, time desc ", Table_basic);
        try{
            cursor = m_DbChat.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                ChatBasic basic = new ChatBasic();
                basic.setId(cursor.getString(0));
                basic.setChatid(cursor.getString(1));
                basic.setName(cursor.getString(2));
                basic.setTime(cursor.getString(3));
                basic.setType(cursor.getInt(4));

                String topTime = cursor.getString(5);
                // getLong with default 0 turns a missing or unparsable topTime into 0, which every
                // pin check reads as not pinned.
                basic.setTopTime(StringUtil.getLong(topTime,0L));

                basic.setIsIgnoreNotify(cursor.getInt(6));

                basic.setIconUrl(StringUtil.getString(cursor.getString(7),"null",""));

                ChatMessage lastMsg = new ChatMessage();
                if (!getLastMessageFromDb(lastMsg, basic.getId(), errorInfo))
                {
                    cursor.close();
                    return bRet;
                }
                basic.setLastChatMessage(lastMsg);

                // getMessageNumFromDb swallows its own errors, so a failed count shows as 0
                // instead of failing the whole list.
                int redNum = getMessageNumFromDb(basic.getId());
                basic.setRedNum(redNum);

                list.add(basic);
            }

            cursor.close();
            bRet = true;
        }catch (Exception ex)
        {
            errorInfo.append("getBasicListFromDb error: " + ex.toString());
            if (cursor != null)
                cursor.close();
        }
        return bRet;
    }


    //获取所有未读消息数
    public int getAllMessageNumFromDb()
    {
        Cursor cursor = null;
        int nCount = 0;
        String sql;
        try
        {
            sql = String.format(Locale.getDefault(), "select count(*) from %s where isNew=0 and basicId not in " +
                    "(select id from %s where isIgnoreNotify = 2)", Table_Message, Table_basic);

            cursor = m_DbChat.rawQuery(sql, null);
            // count(*) always returns exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            nCount += cursor.getInt(0);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return nCount;
    }

    //获取指定数据ID未读消息数
    public int getMessageNumFromDb(String id)
    {
        Cursor cursor = null;
        int nRet = 0;
        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where isNew=0 AND basicId = ?", Table_Message);

            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(id)});
            cursor.moveToFirst();
            nRet += cursor.getInt(0);
        }
        catch (Exception ex)
        {

        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return nRet;
    }

    //查询数据库中最后一条置顶且未读的公告
    public boolean getLastNoticeIsTopAndNotRead(ChatMessage msg, String basicId , StringBuffer errorInfo){
        boolean bRet = true;
        Cursor cursor = null;
        errorInfo.setLength(0);
        String sql = "";

        sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead  from %s where basicId = ? and shareType = 8 and isRead = 2 and shareJson like '%%\"isTop\":true%%' order by  time desc ", Table_Message);

        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
            if (cursor.moveToNext()) {
                msg.setId(cursor.getString(0));
                msg.setSessionId(cursor.getString(1));
                msg.setUserid(cursor.getString(2));
                msg.setUsername(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setUserType(cursor.getInt(5));
                msg.setType(cursor.getInt(6));
                // time is stored as text and parsed here; a null or non-numeric value throws, and
                // the method then returns false.
                msg.setTime(Long.parseLong(cursor.getString(7)));

                int isShowTime = cursor.getInt(8);
                msg.setShowTime(isShowTime == 1);

                msg.setShareType(cursor.getInt(9));

                msg.setShareJson(cursor.getString(10));

                msg.setIsSaveShare(cursor.getInt(11));
                msg.setShareId(cursor.getString(12));
                msg.setShareAcceptedId(cursor.getString(13));

                msg.setMsgContentType(cursor.getInt(14));
                msg.setImageUrl(cursor.getString(15));

                // A NULL f_timeLength, which is what the migration leaves in older rows, is read
                // as 0 before parsing.
                String timeLength = cursor.getString(16);
                if(timeLength == null){
                    timeLength = "0";
                }
                msg.setTimeLength(Long.parseLong(timeLength));
                msg.setLocalPath(cursor.getString(17));
                msg.setFileMD5(cursor.getString(18));
                // widthHeight is read as a double; saveMessageFromDb writes it with %f.
                msg.setWidthHeight(cursor.getDouble(19));


                msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                msg.setIsRead(cursor.getInt(21));
            }
            cursor.close();
        } catch (Exception ex) {
            errorInfo.append("getLastTopNoticeMessageFromDb error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //获取指定数据ID对应数据库表最后一条数据
    public boolean getLastMessageFromDb(ChatMessage msg, String basicId , StringBuffer errorInfo)
    {
        boolean bRet = true;
        Cursor cursor = null;
        errorInfo.setLength(0);
        String sql;

        sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead  from %s where basicId = ? order by  time desc ", Table_Message);

        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
            if (cursor.moveToNext()) {
                msg.setId(cursor.getString(0));
                msg.setSessionId(cursor.getString(1));
                msg.setUserid(cursor.getString(2));
                msg.setUsername(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setUserType(cursor.getInt(5));
                msg.setType(cursor.getInt(6));
                msg.setTime(Long.parseLong(cursor.getString(7)));

                int isShowTime = cursor.getInt(8);
                msg.setShowTime(isShowTime == 1);

                msg.setShareType(cursor.getInt(9));

                msg.setShareJson(cursor.getString(10));

                msg.setIsSaveShare(cursor.getInt(11));
                msg.setShareId(cursor.getString(12));
                msg.setShareAcceptedId(cursor.getString(13));

                msg.setMsgContentType(cursor.getInt(14));
                msg.setImageUrl(cursor.getString(15));

                String timeLength = cursor.getString(16);
                if(timeLength == null){
                    timeLength = "0";
                }
                msg.setTimeLength(Long.parseLong(timeLength));
                msg.setLocalPath(cursor.getString(17));
                msg.setFileMD5(cursor.getString(18));
                msg.setWidthHeight(cursor.getDouble(19));


                msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                msg.setIsRead(cursor.getInt(21));
            }
            cursor.close();
        } catch (Exception ex) {
            errorInfo.append("getLastMessageFromDb error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //获取指定数据ID对应数据消息列表
    public boolean getMessageListFromDb(List<ChatMessage> list, String basicId , int nPageIndex,StringBuffer errorInfo )
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        list.clear();
        String sql;
        sql = String.format("select id, basicId, userid,username, content, usertype, type, time, isshowtime,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl, isRead   from %s where basicId = ? order by  time desc ", Table_Message );
        if (nPageIndex >= 0)
            sql += "  Limit " + String.valueOf(PageSize) + " Offset " + String.valueOf(nPageIndex * PageSize);

        Cursor cursor = null;
            try {
                cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
                while (cursor.moveToNext()) {
                    ChatMessage msg = new ChatMessage();
                    msg.setId(cursor.getString(0));
                    msg.setSessionId(cursor.getString(1));
                    msg.setUserid(cursor.getString(2));
                    msg.setUsername(cursor.getString(3));
                    msg.setContent(cursor.getString(4));
                    msg.setUserType(cursor.getInt(5));
                    msg.setType(cursor.getInt(6));
                    msg.setTime(Long.parseLong(cursor.getString(7)));

                    int isShowTime = cursor.getInt(8);
                    msg.setShowTime(isShowTime == 1);

                    msg.setShareType(cursor.getInt(9));

                    msg.setShareJson(cursor.getString(10));

                    msg.setIsSaveShare(cursor.getInt(11));
                    msg.setShareId(cursor.getString(12));
                    msg.setShareAcceptedId(cursor.getString(13));

                    msg.setMsgContentType(cursor.getInt(14));
                    msg.setImageUrl(cursor.getString(15));
                    String timeLength = cursor.getString(16);
                    if(timeLength == null){
                        timeLength = "0";
                    }
                    msg.setTimeLength(Long.parseLong(timeLength));
                    msg.setLocalPath(cursor.getString(17));
                    msg.setFileMD5(cursor.getString(18));
                    msg.setWidthHeight(cursor.getDouble(19));

                    msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                    msg.setIsRead(cursor.getInt(21));

                    list.add(msg);
                }
                cursor.close();

            } catch (Exception ex) {
                errorInfo.append("getMessageListFromDb error: " + ex.toString());
                if (cursor != null) cursor.close();
                bRet = false;
            }
        return bRet;
    }

    //获取指定会话的所有媒体消息列表
    public boolean getAllMediaMessageByBasicId( String basicId, List<ChatMessage> list, StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        list.clear();
        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId = ? and (f_contentType = 1 or f_contentType = 3) order by  time asc ", Table_Message );
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage msg = new ChatMessage();
                msg.setId(cursor.getString(0));
                msg.setSessionId(cursor.getString(1));
                msg.setUserid(cursor.getString(2));
                msg.setUsername(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setUserType(cursor.getInt(5));
                msg.setType(cursor.getInt(6));
                msg.setTime(Long.parseLong(cursor.getString(7)));

                int isShowTime = cursor.getInt(8);
                msg.setShowTime(isShowTime == 1);

                msg.setShareType(cursor.getInt(9));

                msg.setShareJson(cursor.getString(10));

                msg.setIsSaveShare(cursor.getInt(11));
                msg.setShareId(cursor.getString(12));
                msg.setShareAcceptedId(cursor.getString(13));

                msg.setMsgContentType(cursor.getInt(14));
                msg.setImageUrl(cursor.getString(15));
                String timeLength = cursor.getString(16);
                if(timeLength == null){
                    timeLength = "0";
                }
                msg.setTimeLength(Long.parseLong(timeLength));
                msg.setLocalPath(cursor.getString(17));
                msg.setFileMD5(cursor.getString(18));
                msg.setWidthHeight(cursor.getDouble(19));

                msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                list.add(msg);
            }
            cursor.close();

        } catch (Exception ex) {
            errorInfo.append("getAllMediaMessageByBasicId error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //获取指定会话中shareType为1的分享消息列表
    public boolean getAllSnapMessageByBasicId( String basicId, List<ChatMessage> list, StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        list.clear();
        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId = ? and shareType = 1  order by  time asc ", Table_Message);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage msg = new ChatMessage();
                msg.setId(cursor.getString(0));
                msg.setSessionId(cursor.getString(1));
                msg.setUserid(cursor.getString(2));
                msg.setUsername(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setUserType(cursor.getInt(5));
                msg.setType(cursor.getInt(6));
                msg.setTime(Long.parseLong(cursor.getString(7)));

                int isShowTime = cursor.getInt(8);
                msg.setShowTime(isShowTime == 1);

                msg.setShareType(cursor.getInt(9));

                msg.setShareJson(cursor.getString(10));

                msg.setIsSaveShare(cursor.getInt(11));
                msg.setShareId(cursor.getString(12));
                msg.setShareAcceptedId(cursor.getString(13));

                msg.setMsgContentType(cursor.getInt(14));
                msg.setImageUrl(cursor.getString(15));
                String timeLength = cursor.getString(16);
                if(timeLength == null){
                    timeLength = "0";
                }
                msg.setTimeLength(Long.parseLong(timeLength));
                msg.setLocalPath(cursor.getString(17));
                msg.setFileMD5(cursor.getString(18));
                msg.setWidthHeight(cursor.getDouble(19));

                msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                list.add(msg);
            }
            cursor.close();

        } catch (Exception ex) {
            errorInfo.append("getAllSnapMessageByBasicId error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //获取指定数据ID对应数据云查询消息列表
    public boolean getAllCloudServiceMessageByBasicId(String basicId, List<ChatMessage> list, CloudFilterBean bean, int nPageIndex,int  pageSize, StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        list.clear();
        String sql = String.format("select id, basicId,userid, username, content, usertype, type, time, isshowtime ,shareType,shareJson ,isSaveShare,f_shareId, shareAcceptedId, f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, widthHeight, iconUrl  from %s where basicId = ? and shareType = 2 ", Table_Message);

        if (bean.getUserType() == 1 || bean.getUserType() == 0){
            sql += " and usertype = " + String.valueOf(bean.getUserType()) + " ";
        }

        // The receipt filter is added only when at least one flag is set; with none set, every
        // isSaveShare value is kept.
        if (bean.isNonw() || bean.isSaved() || bean.isCaceled())
        {
            StringBuilder huizhiSql = new StringBuilder();
            huizhiSql.append(" and ").append(" ( ");
            if (bean.isNonw()){ // 待回执
                huizhiSql.append(" isSaveShare = 0 ").append("or");
            }
            if (bean.isSaved()){ // 已归档
                huizhiSql.append(" isSaveShare = 1 ").append("or");
            }
            if (bean.isCaceled()){ // 已撤消
                huizhiSql.append(" isSaveShare = 2 ").append("or");
            }
            // 去掉末尾多余的 "or"
            huizhiSql.delete(huizhiSql.length()-2 , huizhiSql.length());

            sql += huizhiSql.append(" ) ").toString();
        }

        //排序
        if(bean.getTimeSort() == SortType.Desc) {
            sql += " order by  time desc ";
        }else{
            sql += " order by  time asc ";
        }

        if (nPageIndex >= 0) {
            sql += "  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(nPageIndex * pageSize);
        }

        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basicId)});
            while (cursor.moveToNext()) {
                ChatMessage msg = new ChatMessage();
                msg.setId(cursor.getString(0));
                msg.setSessionId(cursor.getString(1));
                msg.setUserid(cursor.getString(2));
                msg.setUsername(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setUserType(cursor.getInt(5));
                msg.setType(cursor.getInt(6));
                msg.setTime(Long.parseLong(cursor.getString(7)));

                int isShowTime = cursor.getInt(8);
                msg.setShowTime(isShowTime == 1);

                msg.setShareType(cursor.getInt(9));

                msg.setShareJson(cursor.getString(10));

                msg.setIsSaveShare(cursor.getInt(11));
                msg.setShareId(cursor.getString(12));
                msg.setShareAcceptedId(cursor.getString(13));

                msg.setMsgContentType(cursor.getInt(14));
                msg.setImageUrl(cursor.getString(15));
                String timeLength = cursor.getString(16);
                if(timeLength == null){
                    timeLength = "0";
                }
                msg.setTimeLength(Long.parseLong(timeLength));
                msg.setLocalPath(cursor.getString(17));
                msg.setFileMD5(cursor.getString(18));
                msg.setWidthHeight(cursor.getDouble(19));

                msg.setIconUrl(StringUtil.getString(cursor.getString(20),"null",""));

                list.add(msg);
            }
            cursor.close();

        } catch (Exception ex) {
            errorInfo.append("getAllCloudQueryMessageByBasicId error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //添加消息数据到数据库
    public boolean saveMessageFromDb(ChatMessage msg , StringBuffer errorInfo)
    {
        boolean bRet = false;
        //处理消息是否显示时间问题
        ChatMessage lastMsg = new ChatMessage();
        if (!getLastMessageFromDb(lastMsg, msg.getSessionId(), errorInfo))
            return bRet;

        if (TextUtils.isEmpty(lastMsg.getId()))
        {
            //第一条消息
            msg.setShowTime(true);
        }
        else
        {
            // The time is shown only when the gap is strictly larger than TIME_SHOW. A previous
            // message at t and msg at t + TIME_SHOW + 1 shows the time; a gap of exactly TIME_SHOW
            // hides it.
            if((msg.getTime() - lastMsg.getTime()) > ChatActivity.TIME_SHOW)
                msg.setShowTime(true);
            else
                msg.setShowTime(false);
        }
        //处理消息是否显示时间问题-end
        errorInfo.setLength(0);
        // Locale.US makes %f write widthHeight with a dot as the decimal separator, which a
        // comma-decimal default locale would change. The formatted slots fill, in order, isNew and
        // usertype (both from getUserType), type, isshowtime as 1 or 0, shareType, isSaveShare,
        // f_contentType, widthHeight and isRead. The time and all the text columns go to the 13
        // bound slots.
        try
        {
            // 文本字段以绑定参数写入，保持与原格式化相同的文本值
            String sql = String.format(Locale.US, "insert into %s" +
                            "(id, basicId,userid, username, content, isNew,usertype," +
                            "type,time,isshowtime ,shareType,shareJson,isSaveShare,f_shareId, " +
                            "f_contentType, f_imageUrl, f_timeLength, f_localPath, f_fileMD5, " +
                            "widthHeight, iconUrl, isRead )values(?, ?, ?, ?, ?, %d" +
                            " ,%d, %d, ?, %d, %d, ?, %d, ?, '%d', ?, ?, ?, ?, " +
                            "'%f', ?, '%d' ) ",
                    Table_Message, msg.getUserType(), msg.getUserType(),msg.getType(),msg.isShowTime() ? 1:0, msg.getShareType(), msg.getIsSaveShare(), msg.getMsgContentType(), msg.getWidthHeight(), msg.getIsRead());

            // String.valueOf writes a null field as the text null, not SQL NULL. The numeric time
            // is bound as its decimal text, which the readers parse back with Long.parseLong.
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(msg.getId()), String.valueOf(msg.getSessionId()), String.valueOf(msg.getUserid()), String.valueOf(msg.getUsername()), String.valueOf(msg.getContent()), String.valueOf(msg.getTime()), String.valueOf(msg.getShareJson()), String.valueOf(msg.getShareId()), String.valueOf(msg.getImageUrl()), String.valueOf(msg.getTimeLength()), String.valueOf(msg.getLocalPath()), String.valueOf(msg.getFileMD5()), String.valueOf(msg.getIconUrl())});
            bRet = true;
        }
        catch (Exception ex)
        {
            errorInfo.append("saveMessageFromDb error: " + ex.toString());
        }
        return bRet;
    }

    //添加会话基本信息及其最后一条消息到数据库
    public boolean saveAndUpdateBasicFromDb(ChatBasic basic , StringBuffer errorInfo)
    {
        boolean bRet = false;
        errorInfo.setLength(0);
        Cursor cursor = null;
        try
        {
            //1.判断是否存在
            String sql;
            int count = 0;
            sql = String.format("select * from %s where id = ?", Table_basic);
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(basic.getId())});

            // Rows are counted by walking the cursor; any count above zero takes the update
            // branch.
            while (cursor.moveToNext()) {
                count ++;
            }
            cursor.close();

            if(count == 0) {
                sql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(?, ?, ?, ?, %d, ?, '0' ) ", Table_basic, basic.getType());
                m_DbChat.execSQL(sql, new Object[]{String.valueOf(basic.getId()), String.valueOf(basic.getChatid()), String.valueOf(basic.getName()), String.valueOf(basic.getTime()), String.valueOf(basic.getIconUrl())});
            }else{
                //更新换新时间
                sql = String.format(Locale.getDefault(), "update %s set  time=?, name = ? , iconUrl=? where  id = ? ", Table_basic);

                m_DbChat.execSQL(sql, new Object[]{String.valueOf(basic.getTime()), String.valueOf(basic.getName()), String.valueOf(basic.getIconUrl()), String.valueOf(basic.getId())});
            }
            //2.保存最后一条消息
            if (saveMessageFromDb(basic.getLastChatMessage(), errorInfo))
            {
                bRet = true;
            }
        }
        catch (Exception ex)
        {
            if (cursor != null) cursor.close();
            errorInfo.append("saveAndUpdateBasicFromDb error: " + ex.toString());
        }
        return bRet;
    }

    //更新会话头像到数据库
    public boolean updateBasicIconToDb(ChatBasic basic , StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        try
        {
            String sql = String.format("update %s set iconUrl = ? where chatid = ?", Table_basic);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(basic.getIconUrl()), String.valueOf(basic.getChatid())});
        }
        catch (Exception ex)
        {
            errorInfo.append("updateBasicIconToDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //将为空的置顶时间置为0
    public boolean updateBasicTopTimeIsNullToDb(StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        try
        {
            String sql = String.format("update %s set topTime = '0' where topTime is NULL or topTime = ''", Table_basic);
            m_DbChat.execSQL(sql);
        }
        catch (Exception ex)
        {
            errorInfo.append("updateBasicTopTimeIsNullToDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新BasicTop到数据库
    public boolean updateBasicTopToDb(WorkGroup group , boolean isTop , StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        try
        {
            int count = 0;

            //判断是否存在
            String sql = String.format("select * from %s where id = ?", Table_basic);
            Cursor cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(group.getAccid())});

            while (cursor.moveToNext()) {
                count ++;
            }
            cursor.close();

            if(count == 0) {
                sql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(?, ?, ?, ?, %d, '', '0' ) ", Table_basic, 2);

                m_DbChat.execSQL(sql, new Object[]{String.valueOf(group.getAccid()), String.valueOf(group.getWorkId()), String.valueOf(group.getName()), String.valueOf(System.currentTimeMillis())});
            }

            sql = String.format("update %s set topTime = ? where id = ?", Table_basic);
            m_DbChat.execSQL(sql, new Object[]{isTop ? String.valueOf(System.currentTimeMillis()) : "0", String.valueOf(group.getAccid())});
        }
        catch (Exception ex)
        {
            errorInfo.append("updateBasicTopToDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }

    //更新IsIgnoreNotify到数据库
    public boolean updateIsIgnoreNotifyToDb(WorkGroup group , int isIgnoreNotify, StringBuffer errorInfo)
    {
        boolean bRet = true;
        errorInfo.setLength(0);
        try {
            int count = 0;

            //判断是否存在
            String sql = String.format("select * from %s where id = ?", Table_basic);
            Cursor cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(group.getAccid())});

            while (cursor.moveToNext()) {
                count++;
            }
            cursor.close();

            if (count == 0) {
                sql = String.format(Locale.getDefault(), "insert into %s(id, chatid, name, time, type, iconUrl, topTime )values(?, ?, ?, ?, %d, '', '0' ) ", Table_basic, 2);

                m_DbChat.execSQL(sql, new Object[]{String.valueOf(group.getAccid()), String.valueOf(group.getWorkId()), String.valueOf(group.getName()), String.valueOf(System.currentTimeMillis())});
            }

            sql = String.format("update %s set isIgnoreNotify = %s where id = ?", Table_basic, isIgnoreNotify);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(group.getAccid())});
        } catch (Exception ex) {
            errorInfo.append("updateIsIgnoreNotifyToDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;

    }

    //查询数据库对应数据ChatID的消息免打扰信息
    public int isIgnoreNotifyFromDb(String chatID , StringBuffer errorInfo)
    {
        Cursor cursor = null;
        errorInfo.setLength(0);
        int isIgnoreNotify = 0;
        String sql = String.format("select isIgnoreNotify from %s where id = ? ", Table_basic);
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(chatID)});
            if (cursor.moveToNext())
            {
                String ignore = cursor.getString(0);
                isIgnoreNotify = StringUtil.getInt(ignore, 0);
            }
            cursor.close();
        } catch (Exception ex) {
            errorInfo.append("isIgnoreNotifyFromDb error: " + ex.toString());
            if (cursor != null) cursor.close();
        }
        return isIgnoreNotify;
    }

    //查询数据库对应数据ChatID是否置顶
    public boolean isBasicTopFromDb(String chatID , StringBuffer errorInfo)
    {
        boolean bRet = true;
        Cursor cursor = null;
        errorInfo.setLength(0);
        long topTime = 0;
        String sql = String.format("select topTime from %s where id = ? ", Table_basic);
        try {
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(chatID)});
            while (cursor.moveToNext())
            {
                String top = cursor.getString(0);
                topTime = StringUtil.getLong(top, 0L);

                if(topTime != 0){
                    break;
                }
            }
            cursor.close();
            bRet = topTime != 0;
        } catch (Exception ex) {
            errorInfo.append("isBasicTopFromDb error: " + ex.toString());
            if (cursor != null) cursor.close();
            bRet = false;
        }
        return bRet;
    }

    //查询数据库对应消息ID的会话类型
    public int getChatTypeByMsgId(String msgId , StringBuffer errorInfo) {
        Cursor cursor = null;
        errorInfo.setLength(0);
        int chatType = 0;
        try {
            String sql = String.format(Locale.getDefault(), "select type from %s where id = ?", Table_Message);
            cursor = m_DbChat.rawQuery(sql, new String[]{String.valueOf(msgId)});
            if (cursor.moveToNext()) {
                chatType = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorInfo.append("getChatTypeByMsgId error: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return chatType;
    }

    //更新数据库对应数据name
    public boolean updateBasicNameFromDb(String id, String name, StringBuffer errorInfo) {
        boolean bRet = true;
        errorInfo.setLength(0);
        try {
            String sql = String.format("update %s set name = ? where id = ?", Table_basic);
            m_DbChat.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(id)});
        } catch (Exception ex) {
            errorInfo.append("updateBasicNameFromDb error: " + ex.toString());
            bRet = false;
        }
        return bRet;
    }
}
