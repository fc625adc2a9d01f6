/*
 * Exports field-survey patch records and their media into an Excel workbook through jxl, and
 * copies each media file into a folder next to the workbook. writeMissionAttachments first calls
 * openBookAndWrite, which creates the workbook with two sheets if none is open, writes header rows
 * once, then appends one patch row and one attachment row per media. It then calls
 * writeMediaFiles, which makes the folder parent/xzqdm/tbCode and writes each media item through
 * saveMediaFile. The singleton keeps the open workbook and sheets between calls, so several
 * patches can be appended to one book. Nothing reaches disk until closeBook writes and closes the
 * workbook.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import android.content.Context;

import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.util.DencryptUtil;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class MissionExcelWriter {
    /**
     * Created once by getInstance, so the Context passed on the first call is the one kept; later
     * contexts are ignored.
     */
    private static MissionExcelWriter instance = null;

    public static MissionExcelWriter getInstance(Context context) {
        if (MissionExcelWriter.instance == null) {
            MissionExcelWriter.instance = new MissionExcelWriter(context);
        }
        return MissionExcelWriter.instance;
    }

    /**
     * Used to reach MissionDbManager and the "user" SharedPreferences that supply the photographer
     * name.
     */
    private Context context = null;
    /**
     * Sixteen columns, indices 0 to 15; buildBasicRow fills 0 to 14, and column 15 receives the
     * folder hyperlink formula written by writeBasicIntoSheet.
     */
    private String[] basicHeaders = {"唯一ID", "任务代码", "任务名称", "图斑编号",
            "县级行政区代码", "县级行政区名称", "图斑面积(亩)", "图斑类型", "备注说明", "外业结果", "外业类型",
            "外业记录", "是否新增", "X坐标", "Y坐标", "查看附件"};

    /**
     * Fourteen columns, indices 0 to 13; writeMediaIntoSheet fills 0 to 12, and column 13 gets the
     * per-file hyperlink formula.
     */
    String[] attachmentHeaders = {"附件唯一ID", "图斑唯一ID", "行政区代码", "附件名称",
            "附件类型", "拍摄时间", "拍摄位置X", "拍摄位置Y", "拍摄角度", "拍摄人员",
            "多媒体类型", "多媒体子类型", "MediaIndex", "操作"};

    /**
     * Non-null means a book is open and rows keep being appended to it; closeBook sets it back to
     * null so the next openBookAndWrite starts a new file.
     */
    public WritableWorkbook workbook = null;
    private WritableSheet basicSheet = null;
    private WritableSheet attachmentSheet = null;

    private MissionExcelWriter(Context context) {
        this.context = context;
    }

    public boolean writeMissionAttachments(Mission mission, File file, String password, StringBuffer errorinfo) {
        //打开workbook，新建表
        if (!openBookAndWrite(file, mission, password, errorinfo)) {
            return false;
        }

        if (mission == null) {
            return false;
        }

        // 2、写多媒体文件
        if (!writeMediaFiles(file, mission, password, errorinfo)) {
            return false;
        }

        return true;
    }


    public boolean openBookAndWrite(File file, Mission mission, String password, StringBuffer errorinfo) {
        boolean bOk = false;
        // errorinfo is cleared on entry, so only the message from this call is reported;
        // exceptions from creating the file or adding cells are caught and appended below.
        errorinfo.setLength(0);
        try {
            // 1、打开表格或新建表格
            if (workbook == null) {
                // The file argument is used only when no book is open; while a book is open, rows
                // go into the existing sheets whatever file is passed.
                workbook = Workbook.createWorkbook(file);
                basicSheet = workbook.createSheet("图斑信息", 0);
                attachmentSheet = workbook.createSheet("附件表", 1);
            }
            //2、创建sheet表头
            if (!createSheetHeader(errorinfo)) {
                return false;
            }
            //4、写入基本信息
            if (!writeBasicIntoSheet(mission, errorinfo)) {
                return false;
            }
            //5、构造表格，写入多媒体信息
            if (!writeMediaIntoSheet(mission, password, errorinfo)) {
                return false;
            }
            bOk = true;
        } catch (Exception e) {
            errorinfo.append("writeMissionAttToFile error: ");
            errorinfo.append(e.toString());
            bOk = false;
        }
        return bOk;
    }

    /**
     * Loads one media record by id, picks a type letter and extension, builds the same file name
     * that writeMediaIntoSheet puts in the sheet, and writes the file into missionDir. For
     * example, a survey patch with taskCode T1, xzqdm 500101, tbbh 12 and a type 1, subType 2,
     * index 3 photo gives T1_500101_12_J3.jpg. A self-created patch with ylTbbh Z5 and a type 3
     * video at index 1 gives Z5_V1.mp4. An unlisted type leaves the letter empty and the extension
     * .jpg.
     */
    public boolean saveMediaFile(String missionDir, String mediaId, Mission mission, String password, StringBuffer errorinfo) {
        errorinfo.setLength(0);
        MissionMedia missionMedia = new MissionMedia();
        if (MissionDbManager.getInstance(context) != null
                && MissionDbManager.getInstance(context).loadMissionMedia(mediaId,
                missionMedia, password, errorinfo)) {
            // 2、保存多媒体二进制文件到图斑文件夹下
            String fileExt = ".jpg";
            String typeName = "";
            switch (missionMedia.type) {
                case 3: // 3视频
                    typeName = "V";
                    fileExt = ".mp4";
                    break;
                case 1: // 1拍照
                    switch (missionMedia.subType) {
                        case 1: // 1影像图
                            typeName = "Y";
                            break;
                        case 2: // 2局部图
                            typeName = "J";
                            break;
                        default: // 其他子类型
                            typeName = "T";
                            break;
                    }
                    break;
                case 2: // 2手写
                    typeName = "S";
                    break;
            }

            // Creating the directory here lets this method be called directly, without
            // writeMediaFiles having prepared the folder.
            FileUtil.mkDirs(missionDir);

            //判断是自建图斑还是外业图斑，编号两种图斑生成机制不同
            String tbCode = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
            String fileName;
            if (mission.isMyCreate) {
                fileName = mission.ylTbbh + "_" + typeName +
                        missionMedia.index + fileExt;
            } else {
                fileName = StringUtil.getString(mission.taskCode, "") + "_" +
                        StringUtil.getString(mission.xzqdm, "") + "_" +
                        StringUtil.getString(tbCode, "") + "_" + typeName +
                        missionMedia.index + fileExt;
            }

            // Photos and handwriting carry their bytes in missionMedia.data; videos are stored as
            // encrypted files at videoPath and are decrypted into missionDir under fileName.
            if (missionMedia.type != 3) // 1.拍照 2.手写
            {
                String resultPath = String.format(Locale.getDefault(), "%s/%s", missionDir, fileName);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(resultPath);
                    out.write(missionMedia.data);
                    out.close();
                } catch (Exception e) {
                    // out is non-null only once the stream was opened, so the partly written file
                    // is closed and deleted and no truncated image is left behind.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                        new File(resultPath).delete();
                    }
                    errorinfo.append(e.toString());
                    return false;
                }
            } else {    //3视频
                if (!DencryptUtil.decryptFile(missionMedia.videoPath, missionDir,
                        fileName, password, errorinfo)) {
                    return false;
                }
            }
        } else {
            // Reached when the database manager is missing or loading fails; errorinfo then holds
            // whatever loadMissionMedia reported.
            return false;
        }
        return true;
    }

    /**
     * Returns true when no book is open, so calling it twice does no harm to the result.
     */
    public boolean closeBook(StringBuffer errorinfo) {
        boolean bOk = false;
        errorinfo.setLength(0);
        try {
            if (workbook != null) {
                WritableWorkbook book = workbook;
                // The field is cleared before writing, so even if write or close throws, the next
                // export starts a new workbook instead of reusing a broken one.
                workbook = null;
                try {
                    book.write();
                } finally {
                    book.close();
                }
            }
            bOk = true;
        } catch (Exception e) {
            errorinfo.append("writeAndInitBook error: ").append(e.getMessage());
        }
        return bOk;
    }

    /**
     * Loads all media of the patch with the password and appends one attachment row per item. Each
     * row index is the sheet's current row count, so items stack under the header: with only the
     * header present getRows is 1, so the first item goes to row 1 and the next to row 2. The file
     * name is built exactly as in saveMediaFile, so the sheet names match the files on disk.
     */
    private boolean writeMediaIntoSheet(Mission mission, String password, StringBuffer errorinfo) {
        boolean bOk = false;
        List<MissionMedia> listMedias = new ArrayList<>();
        if (MissionDbManager.getInstance(context) != null) {
            bOk = MissionDbManager.getInstance(context).loadMissionMedias(mission.id,
                    listMedias, password, errorinfo);
        }

        if (bOk) {
            try {
                //依次添加该图斑的多媒体信息
                for (int j = 0; j < listMedias.size(); ++j) {
                    //判断表格中是否有内容,没有返回的行数默认为0
                    int row = attachmentSheet.getRows();
                    // An empty sheet means the header is missing; every item is then skipped and
                    // the method still returns true.
                    if (row <= 0) {
                        continue;
                    }

                    //附件名称
                    String fileExt = ".jpg";
                    String typeName = "";
                    switch (listMedias.get(j).type) {
                        case 3: // 3视频
                            typeName = "V";
                            fileExt = ".mp4";
                            break;
                        case 1: // 1拍照
                            switch (listMedias.get(j).subType) {
                                case 1: // 1影像图
                                    typeName = "Y";
                                    fileExt = ".jpg";
                                    break;
                                case 2: // 2局部图
                                    typeName = "J";
                                    fileExt = ".jpg";
                                    break;
                                default: // 其他子类型
                                    typeName = "T";
                                    fileExt = ".jpg";
                                    break;
                            }
                            break;
                        case 2: // 2手写
                            typeName = "S";
                            fileExt = ".jpg";
                            break;
                    }

                    //判断是自建图斑还是外业图斑，编号两种图斑生成机制不同
                    String tbCode = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
                    String fileName;
                    if (mission.isMyCreate) {
                        fileName = mission.ylTbbh + "_" + typeName + listMedias.get(j).index + fileExt;
                    } else {
                        fileName = StringUtil.getString(mission.taskCode, "") + "_" +
                                StringUtil.getString(mission.xzqdm, "") + "_" +
                                StringUtil.getString(tbCode, "") + "_" + typeName + listMedias.get(j).index + fileExt;
                    }

                    String data[] = new String[attachmentHeaders.length];
                    data[0] = StringUtil.getString(listMedias.get(j).id, " ");   //唯一ID
                    data[1] = StringUtil.getString(mission.id, " "); //图斑唯一ID
                    data[2] = StringUtil.getString(mission.xzqdm, " ");    //行政区代码
                    data[3] = fileName;       //附件名称
                    data[4] = typeName;        //附件类型
                    data[5] = StringUtil.getString(listMedias.get(j).updateTime, " "); //拍摄时间
                    // Negative longitude or latitude values are written as 0.0.
                    data[6] = String.valueOf(listMedias.get(j).pos.dLon >= 0 ? listMedias.get(j).pos.dLon : 0.0); //X坐标
                    data[7] = String.valueOf(listMedias.get(j).pos.dLat >= 0 ? listMedias.get(j).pos.dLat : 0.0); //Y坐标
                    data[8] = String.valueOf(listMedias.get(j).angle);        //角度
                    // The photographer is the user name saved in preferences, not a field of the
                    // media record; if none is saved, the cell is empty.
                    data[9] = context.getSharedPreferences("user", Context.MODE_PRIVATE)
                            .getString("username", "");    //拍摄人员
                    data[10] = String.valueOf(listMedias.get(j).type);       //多媒体类型
                    data[11] = String.valueOf(listMedias.get(j).subType);    //多媒体子类型
                    data[12] = String.valueOf(listMedias.get(j).index);      //多媒体MediaIndex
                    for (int i = 0; i < data.length; ++i) {
                        Label label = new Label(i, row, data[i]);
                        attachmentSheet.addCell(label);
                    }
                    //超链接路径需要用"\"符号分隔

                    String filePath = mission.xzqdm + "\\" + tbCode + "\\" + fileName;
                    String cmd2 = "HYPERLINK(\"" + filePath + "\",\"查看\")";

                    // Placed in the last column, index 13, which the data array leaves unset.
                    jxl.write.Formula formula = new jxl.write.Formula(data.length - 1, row, cmd2);
                    attachmentSheet.addCell(formula);
                }
            } catch (Exception e) {
                errorinfo.append("writeMediaIntoSheet : " + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * loadMissionDetail fills the passed mission object in place before the row is built, so
     * fields like taskCode, xzqdm and center come from the database. When the sheet has no header
     * row, nothing is written, yet the result stays true.
     */
    private boolean writeBasicIntoSheet(Mission mission, StringBuffer errorinfo) {
        boolean bOk = false;
        //加载图斑详细信息
        if (MissionDbManager.getInstance(context) != null) {
            bOk = MissionDbManager.getInstance(context).loadMissionDetail(mission.id,
                    mission, errorinfo);
        }

        //加载成功后
        if (bOk) {
            try {
                //判断表格中是否有内容,没有返回的行数默认为0
                int row = basicSheet.getRows();
                //已有表头时写入新的一行
                if (row > 0) {
                    String data[] = buildBasicRow(basicHeaders, mission);
                    for (int i = 0; i < data.length; ++i) {
                        Label label = new Label(i, row, data[i]);
                        basicSheet.addCell(label);
                    }
                    //附件目录为 行政区代码\图斑编号
                    String tbCode = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
                    // Links to the patch folder rather than to a file, for example 500101\12 for
                    // xzqdm 500101 and tbbh 12.
                    String tmpPath = mission.xzqdm + "\\" + tbCode;
                    String cmd2 = "HYPERLINK(\"" + tmpPath + "\",\"查看附件\")";

                    jxl.write.Formula formula = new jxl.write.Formula(data.length - 1, row, cmd2);
                    basicSheet.addCell(formula);
                }
            } catch (Exception e) {
                errorinfo.append("writeBasicAndJzIntoSheet : " + e.getMessage());
                bOk = false;
            }
        }

        return bOk;
    }

    /**
     * Returns a row the length of headers, with its last cell left null so writeBasicIntoSheet can
     * put the hyperlink formula there.
     */
    private String[] buildBasicRow(String headers[], Mission mission) {
        if (headers == null || mission == null) {
            return null;
        }
        String[] row = new String[headers.length];
        row[0] = StringUtil.getString(mission.id, " ");    //唯一ID，取自图斑信息中的唯一ID
        row[1] = StringUtil.getString(mission.taskCode, " ");  //任务代码
        StringBuffer taskName = new StringBuffer();
        // The task name lookup gets a throwaway error buffer, so a failed lookup is not reported
        // and leaves taskName empty.
        MissionDbManager.getInstance(context).loadTaskName(row[1],
                taskName, new StringBuffer());
        row[2] = StringUtil.getString(taskName.toString(), " ");    //任务名称
        row[3] = StringUtil.getString(MissionUtils.getDisplayTbbh(mission), " ");  //图斑编号
        row[4] = StringUtil.getString(mission.xzqdm, " ");      //县级行政区代码
        row[5] = StringUtil.getString(mission.xzqmc, " ");     //县级行政区名称
        row[6] = String.valueOf(Common.df.format(mission.tbmj));    //图斑面积
        row[7] = StringUtil.getString(mission.tblx, " ");        //图斑类型
        row[8] = StringUtil.getString(mission.bzsm, " ");        //备注说明
        // Only wyjg equal to 1 reads as correct; every other value, including unset ones, is
        // written as incorrect.
        row[9] = (mission.wyjg == 1) ? "正确" : "不正确";     //外业结果
        row[10] = StringUtil.getString(mission.wylx, " ");        //外业类型
        row[11] = StringUtil.getString(mission.wyjl, " ");       //外业记录
        row[12] = mission.isMyCreate ? "是" : "否";                //是否新增
        row[13] = String.valueOf(mission.center.dLon >= 0 ? mission.center.dLon : 0.0); //X坐标
        row[14] = String.valueOf(mission.center.dLat >= 0 ? mission.center.dLat : 0.0); //Y坐标
        return row;
    }

    /**
     * Builds the patch folder under the workbook's parent directory, loads the media list, and
     * saves each item. A failed item does not stop the loop; the result is false if any item
     * failed.
     */
    public boolean writeMediaFiles(File file, Mission mission, String password, StringBuffer errorinfo) {
        boolean bOk = false;
        errorinfo.setLength(0);

        // 1、创建图斑文件夹,行政区代码/图斑编号格式存储
        //判断是自建图斑还是外业图斑，编号两种图斑生成机制不同
        String tbCode = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
        // The path on the device uses forward slashes, while the sheet hyperlinks use backslashes
        // over the same xzqdm/tbCode layout.
        String missionDir = file.getParent() + "/" + mission.xzqdm + "/" + tbCode;

        FileUtil.mkDirs(missionDir);

        List<MissionMedia> listMedias = new ArrayList<>();
        // 2、加载多媒体列表并写多媒体文件
        bOk = MissionDbManager.getInstance(context).loadMissionMedias(mission.id,
                listMedias, password, errorinfo);
        if (!bOk) {
            return false;
        }

        bOk = true;
        for (int j = 0; j < listMedias.size(); ++j) {
            // saveMediaFile clears errorinfo on entry, so a later successful item wipes the
            // message of an earlier failure; only the last item's message can survive.
            if (!saveMediaFile(missionDir, listMedias.get(j).id, mission, password, errorinfo)) {
                bOk = false;
            }
        }

        return bOk;
    }

    /**
     * Checks the two sheets independently and writes row 0 headers only into a sheet that has no
     * rows yet.
     */
    private boolean createSheetHeader(StringBuffer errorinfo) {
        boolean bOk = false;
        errorinfo.setLength(0);
        try {
            //判断表格中是否有内容,没有返回的行数默认为0
            int row = basicSheet.getRows();
            //如果没有就新建一行
            if (row == 0) {
                //构造表格
                for (int i = 0; i < basicHeaders.length; ++i) {
                    Label label = new Label(i, row, basicHeaders[i]);
                    basicSheet.addCell(label);
                }
            }
            //判断表格中是否有内容,没有返回的行数默认为0
            row = attachmentSheet.getRows();
            //如果没有就新建一行
            if (row == 0) {
                //构造表格
                for (int i = 0; i < attachmentHeaders.length; ++i) {
                    Label label = new Label(i, row, attachmentHeaders[i]);
                    attachmentSheet.addCell(label);
                }
            }
            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorinfo.append("createSheetHeader error: ").append(e.getMessage());
            bOk = false;
        }
        return bOk;
    }
}
