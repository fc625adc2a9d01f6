package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
	/**
	 * 读取Assets文件
	 * @param context
	 * @param name 文件名称
	 * @return 输入流，打开失败时为null
	 */
	public static InputStream OpenAsset(Context context, String name){
		// Returns null when context or its AssetManager is null, or when open fails; the exception
		// is only printed.
		InputStream input = null;
		if(context != null){
			AssetManager manager = context.getAssets();
			if(manager != null){
				try {
					InputStream stream = manager.open(name);
					if(stream != null) input = stream;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return input;
	}


	/**
	 * 拷贝文件到指定文件夹
	 * @param surPath String 文件路径
	 * @param nameContent String 文件名称,包含"/"
	 */
	public static void exportAssetFile(Context context,String surPath,String nameContent){
		// The target path is plain concatenation, so surPath must end with a separator, e.g.
		// "/sdcard/app/" + "a.db". nameContent is both the asset name and the relative target. An
		// existing target is never overwritten by this overload.
		File destDir = new File(surPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		} 
		String sFileName = surPath+nameContent;
		File file = new File(sFileName);
		if(!file.exists()){
			exportAssetFile(context, nameContent, surPath + nameContent, true);
		}
	}


	/**  
	 * 拷贝文件  
	 * @param context 程序上下文  
	 * @param srcname 源文件  
	 * @param dstname 目标文件  
	 * @param overwrite 当目标文件夹中已经存在同名文件是否覆盖  
	 */  
	public static void exportAssetFile(Context context, String srcname, String dstname, boolean overwrite)  
	{  
		File f = new File(dstname);  
		if (f.exists() != true || overwrite == true)  
		{  
			// An existing target is deleted before the asset is opened, so if opening fails no
			// file is left behind.
			f.delete();       

			InputStream is = OpenAsset(context, srcname);  
			if (is != null)  
			{  
				FileOutputStream fos = null;
				try 
				{  
					f.createNewFile();
					fos = new FileOutputStream(f);  
					// The asset is copied in chunks until the end of the stream is reached.
					byte[] buffer = new byte[8192];  
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} catch (IOException e) {  
					e.printStackTrace();  
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(fos);
				}  
			}   
		}  
	} 

	/**
	 * 加载assets中的文件
	 * @param context 上下文
	 * @param fileName 文件
	 * @return 文件流
	 */
	public static InputStream getFile(Context context,String fileName){
		// context must be non-null. Returns null when open fails.
		AssetManager asset = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = asset.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 获取assets下的文件列表
	 * @param context 上下文
	 * @param path 路径
	 * @return 文件列表
	 */
	public static String[] getFiles(Context context,String path){
		// Returns null on IOException.
		AssetManager asset = context.getAssets();
		String[] fileNames = null;
		try {
			fileNames = asset.list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileNames;
	}
}
