package com.dmcbig.mediapicker.data;

import com.dmcbig.mediapicker.entity.Folder;

import java.util.ArrayList;

/**
 * 文件夹帮助类
 * 
 * <p>提供文件夹操作的辅助方法，
 * 支持文件夹路径解析和索引查找功能
 */
public class FolderHelper {


    /**
     * 获取指定名称文件夹的索引位置
     * 
     * <p>在文件夹列表中查找指定名称的文件夹
     * 
     * @param folders 文件夹列表
     * @param name 要查找的文件夹名称
     * @return 文件夹索引位置，未找到返回-1
     */
    public int getFolderIndex(ArrayList<Folder> folders, String name) {//获得文件夹的索引位置
        // Exact, case-sensitive match; if names repeat, the first matching folder wins.
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 从文件路径中提取文件夹名称
     * 
     * <p>通过解析文件路径的倒数第二层级目录，
     * 获取包含该文件的文件夹名称
     * 
     * @param path 文件路径
     * @return 文件夹名称
     */
    public String getFolderName(String path) {// 获得文件夹的名字
        // The second-to-last segment is the folder: "/sdcard/DCIM/a.jpg" gives "DCIM". A path with
        // no "/" splits into one segment and throws ArrayIndexOutOfBoundsException.
        String[] pathArr = path.split("/");
        return pathArr[pathArr.length - 2];
    }


}
