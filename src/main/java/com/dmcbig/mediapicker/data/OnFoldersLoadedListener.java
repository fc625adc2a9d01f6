/*
 * Declares the callback that hands over the list of folders once loading is done.
 */
package com.dmcbig.mediapicker.data;

import com.dmcbig.mediapicker.entity.Folder;

import java.util.ArrayList;

/**
 * 文件夹加载完成监听器接口
 * 
 * <p>用于处理文件夹数据加载完成后的回调
 */
public interface OnFoldersLoadedListener {

    public void onFoldersLoaded(ArrayList<Folder> folders);

}
